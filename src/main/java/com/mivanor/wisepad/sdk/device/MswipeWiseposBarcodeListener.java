/*
 * Callbacks the barcode controller uses to deliver scanned barcodes, reader connection changes and
 * errors.
 */
package com.mivanor.wisepad.sdk.device;

public interface MswipeWiseposBarcodeListener {

    /**
     * Mapped by ordinal from the library's errors, so constants must keep their positions.
     */
    enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BT,
        VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
        COMM_LINK_UNINITIALIZED
    }

    void onReturnBarcode(String result);

    void onError(Error errorState, String errorMessage);

    void onBarcodeReaderConnected();

    void onBarcodeReaderDisconnected();
}
