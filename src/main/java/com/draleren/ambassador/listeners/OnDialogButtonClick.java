/*
 * Single no-argument callback for a dialog button press.
 */
package com.draleren.ambassador.listeners;

public interface OnDialogButtonClick {
    void onButtonClick();
}
