/*
 * Show and hide progress hooks; hiding also carries a message and a key.
 */
package com.draleren.ambassador.listeners;

public interface ProgressListener {

    void onShowProgress();
    void onHideProgress(String message, String key);
}
