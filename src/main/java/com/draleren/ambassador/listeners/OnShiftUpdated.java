/*
 * Single no-argument callback signalling that a shift was updated.
 */
package com.draleren.ambassador.listeners;

public interface OnShiftUpdated {
    void onShiftUpdated();
}
