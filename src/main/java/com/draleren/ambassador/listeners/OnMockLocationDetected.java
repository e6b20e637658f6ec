/*
 * Single no-argument callback raised when a mock location is detected.
 */
package com.draleren.ambassador.listeners;

public interface OnMockLocationDetected {
    void onMockDetected();
}
