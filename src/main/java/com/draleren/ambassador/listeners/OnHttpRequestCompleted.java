/*
 * Success and failure callbacks, each carrying a message and a key string.
 */
package com.draleren.ambassador.listeners;

public interface OnHttpRequestCompleted {
    void onSuccess(String message, String key);
    void onFailure(String message, String key);
}
