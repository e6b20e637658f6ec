// Stand-in for the BBPOS SimplyPrint Bluetooth printer SDK (a device): the controller the package's
// ResponseHandler and Packets report to; it keeps the last event so a caller can see it, and prints what it is sent
// on its paper (one printer for the process).
package com.bbpos.simplyprint;

import java.util.Hashtable;

public class SimplyPrintController {
    public enum PrinterResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT }

    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID, CRC_ERROR,
        FAIL_TO_START_BTV2, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED
    }

    public String lastEvent = "";
    /** What the printer has printed. */
    public static final java.io.ByteArrayOutputStream paper = new java.io.ByteArrayOutputStream();

    /** Prints the data (the receipt's printer commands) and reports the printer's result. */
    public PrinterResult sendPrinterData(byte[] data) {
        paper.write(data, 0, data.length);
        onPrinterResult(PrinterResult.SUCCESS);
        return PrinterResult.SUCCESS;
    }

    void onCommandEncoded() { lastEvent = "encoded"; }
    void onDeviceInfo(Hashtable<String, String> info) { lastEvent = "info " + info; }
    void onInvalidResponse(byte command) { lastEvent = "invalid " + command; }
    void onPrinterOk(boolean ok) { lastEvent = "printerOk " + ok; }
    void onPrintRate(int rate) { lastEvent = "rate " + rate; }
    void onCommandAcknowledged() { lastEvent = "ack"; }
    void onResult(int length, boolean success) { lastEvent = "result " + success; }
    void onCountMismatch() { lastEvent = "countMismatch"; }
    void onPrinterResult(PrinterResult result) { lastEvent = "printed " + result; }
    void onTransactionComplete(byte command) { lastEvent = "complete " + command; }
}
