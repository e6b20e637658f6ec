/*
 * Callback pair for an upload: the OkHttp Response on completion, or a bare failure signal.
 */
package com.draleren.ambassador.listeners;

import okhttp3.Response;

public interface FileUpload {
    void getResponse(Response response);
    void getFailure();
}
