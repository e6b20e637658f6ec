/*
 * Upload callbacks for success, for error, and for integer progress updates.
 */
package com.draleren.ambassador.listeners;

public interface S3FileUploaded {
    void success();
    void setProgress(int progress);
    void error();
}
