/*
 * Callbacks delivering either a message string or an error string.
 */
package com.draleren.ambassador.listeners;

public interface OnMessageReceived {
    void messageReceived(String message);
    void errorReceived(String error);
}
