/*
 * Wraps a BBDeviceController as a shared, static singleton that exposes only barcode scanning.
 * getSharedWiseposBarcodeController must be called first with a non-null listener: that stores the
 * listener statically and obtains the device through BBDeviceController.getInstance with a new
 * BarcodeListenerAdapter. startBarcodeReader, stopBarcodeReader and getBarcode then forward to
 * that device, and results come back asynchronously through the adapter. The adapter relays only
 * reader connect and disconnect, scanned barcodes and errors to the stored listener, and drops
 * every other device callback. Until a non-null listener has been given, barcodeDevice stays null,
 * and the three forwarding methods throw NullPointerException.
 */
package com.mivanor.wisepad.sdk.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MswipeWiseposBarcodeController {
    /**
     * The three static fields are shared by every caller in the process; the adapter reads
     * listener directly, so whichever listener was set last receives all events.
     */
    private static MswipeWiseposBarcodeController sharedInstace;
    private static BBDeviceController barcodeDevice = null;
    private static MswipeWiseposBarcodeListener listener;
    /**
     * Package-private, and overwritten on every factory call, so it holds the context from the
     * most recent call.
     */
    Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Private so instances come only from the factory method.
     */
    private MswipeWiseposBarcodeController() {
    }

    /**
     * Returns the shared controller, creating it while no device exists yet and rebinding the
     * listener and device whenever barcodeListener is non-null.
     */
    public static MswipeWiseposBarcodeController getSharedWiseposBarcodeController(
            Context appInstanceContext, MswipeWiseposBarcodeListener barcodeListener) {
        // The check is on barcodeDevice, not sharedInstace, so each call made before any listener
        // was supplied builds and returns a fresh controller. Once a device exists, the same
        // instance is reused.
        if (barcodeDevice == null) {
            sharedInstace = new MswipeWiseposBarcodeController();
        }
        // A null listener leaves the previous listener and device in place. A non-null one
        // replaces the listener, asks getInstance again and passes it a new adapter.
        if (barcodeListener != null) {
            listener = barcodeListener;
            barcodeDevice = BBDeviceController.getInstance(appInstanceContext, new BarcodeListenerAdapter());
        }

        // The last caller's context wins for the shared instance.
        sharedInstace.context = appInstanceContext;
        return sharedInstace;
    }

    /**
     * Requires an earlier factory call with a non-null listener, because barcodeDevice is null
     * until then.
     */
    public void startBarcodeReader() {
        barcodeDevice.startBarcodeReader();
    }

    public void stopBarcodeReader() {
        barcodeDevice.stopBarcodeReader();
    }

    /**
     * Returns nothing directly; any result reaches the app only when the device calls
     * onReturnBarcode on the adapter, which passes it on.
     */
    public void getBarcode() {
        barcodeDevice.getBarcode();
    }

    /**
     * Static nested class with no fields of its own; every instance forwards to the single static
     * listener. The listener is assigned before any adapter is created, so it is non-null whenever
     * an adapter exists.
     */
    static class BarcodeListenerAdapter implements BBDeviceController.BBDeviceControllerListener {

        @Override
        public void onBarcodeReaderConnected() {
            listener.onBarcodeReaderConnected();
        }

        /**
         * This empty override, like each other empty one in the adapter, silently drops the event,
         * because this controller exposes only barcode-related callbacks.
         */
        @Override
        public void onBTReturnScanResults(List<BluetoothDevice> devices) {

        }

        @Override
        public void onBTScanStopped() {

        }

        @Override
        public void onBTScanTimeout() {

        }

        @Override
        public void onBTConnected(BluetoothDevice selectedDevice) {

        }

        @Override
        public void onBTDisconnected() {

        }

        @Override
        public void onUsbConnected() {

        }

        @Override
        public void onUsbDisconnected() {

        }

        /**
         * Relayed so the app learns the scanner is gone and can stop expecting barcodes.
         */
        @Override
        public void onBarcodeReaderDisconnected() {
            listener.onBarcodeReaderDisconnected();
        }

        @Override
        public void onPrintDataCancelled() {

        }

        @Override
        public void onPrintDataEnd() {

        }

        @Override
        public void onRequestTerminalTime() {

        }

        @Override
        public void onRequestDisplayText(BBDeviceController.DisplayText displayText) {

        }

        @Override
        public void onReturnReversalData(String tlvData) {

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> appList) {

        }

        @Override
        public void onReturnAmountConfirmResult(boolean isSuccess) {

        }

        @Override
        public void onReturnAccountSelectionResult(BBDeviceController.AccountSelectionResult result, int selection) {

        }

        @Override
        public void onRequestSetAmount() {

        }

        @Override
        public void onReturnAmount(Hashtable<String, String> result) {

        }

        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {

        }

        @Override
        public void onReturnNfcDetectCardResult(BBDeviceController.NfcDetectCardResult result, Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onRequestDisplayAsterisk(int num) {

        }

        @Override
        public void onReturnEmvCardNumber(boolean isSuccess, String cardNum) {

        }

        @Override
        public void onReturnEmvReportList(Hashtable<String, String> report) {

        }

        @Override
        public void onReturnUpdateTerminalSettingResult(BBDeviceController.TerminalSettingStatus result) {

        }

        @Override
        public void onReturnReadAIDResult(Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onReturnUpdateAIDResult(Hashtable<String, BBDeviceController.TerminalSettingStatus> result) {

        }

        @Override
        public void onReturnUpdateCAPKResult(boolean isSuccess) {

        }

        @Override
        public void onReturnCAPKList(List<CAPK> list) {

        }

        @Override
        public void onReturnCAPKDetail(CAPK capk) {

        }

        @Override
        public void onReturnEnableAccountSelectionResult(boolean isSuccess) {

        }

        @Override
        public void onReturnDisableAccountSelectionResult(boolean isSuccess) {

        }

        @Override
        public void onRequestPrintData(int index, boolean isCustomerCopy) {

        }

        @Override
        public void onReturnPrintResult(BBDeviceController.PrintResult printResult) {

        }

        @Override
        public void onReturnTransactionResult(BBDeviceController.TransactionResult transactionResult) {

        }

        @Override
        public void onBatteryLow(BBDeviceController.BatteryStatus status) {

        }

        @Override
        public void onAudioDeviceUnplugged() {

        }

        @Override
        public void onSerialConnected() {

        }

        @Override
        public void onSerialDisconnected() {

        }

        @Override
        public void onReturnDisplayPromptResult(BBDeviceController.DisplayPromptResult displayPromptResult) {

        }

        @Override
        public void onRequestDisplayLEDIndicator(BBDeviceController.ContactlessStatus contactlessStatus) {

        }

        @Override
        public void onReturnControlLEDResult(boolean isSuccess, String errorMessage) {

        }

        /**
         * EMV online-processing requests are dropped; card transactions cannot be driven through
         * this controller.
         */
        @Override
        public void onRequestOnlineProcess(String tlv) {

        }

        @Override
        public void onReturnEmvReport(String result) {

        }

        @Override
        public void onReturnEnableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnReadTerminalSettingResult(Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onReturnPhoneNumber(BBDeviceController.PhoneEntryResult result, String phoneNumber) {

        }

        @Override
        public void onReturnReadGprsSettingsResult(boolean have, Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onReturnCAPKLocation(String capKlocation) {

        }

        @Override
        public void onReturnRemoveCAPKResult(boolean isSuccess) {

        }

        @Override
        public void onRequestStartEmv() {

        }

        @Override
        public void onRequestFinalConfirm() {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean result, String decodeData) {

        }

        @Override
        public void onAudioDevicePlugged() {

        }

        @Override
        public void onAudioAutoConfigProgressUpdate(double percentage) {

        }

        @Override
        public void onRequestKeypadResponse() {

        }

        @Override
        public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {

        }

        /**
         * Card-check results are dropped, so a card presented to the device produces no callback
         * to the barcode listener.
         */
        @Override
        public void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnDisableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onDeviceHere(boolean isDeviceHere) {

        }

        /**
         * Maps the library error to the listener's Error by ordinal position, not by name, so both
         * enums must list matching errors in the same order. For example, ordinal 2 becomes
         * TIMEOUT. The listener's enum has 15 constants, so only ordinals 0 to 14 map; ordinal 15
         * or above throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public void onError(BBDeviceController.Error errorState, String errorMessage) {
            if (listener != null)
                listener.onError(MswipeWiseposBarcodeListener.Error.values()[errorState.ordinal()], errorMessage);
        }

        @Override
        public void onWaitingReprintOrPrintNext() {

        }

        @Override
        public void onSessionInitialized() {

        }

        @Override
        public void onSessionError(BBDeviceController.SessionError sessionError, String s) {

        }

        @Override
        public void onRequestPinEntry(BBDeviceController.PinEntrySource pinEntrySource) {

        }

        @Override
        public void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> returnApduResult) {

        }

        @Override
        public void onEnterStandbyMode() {

        }

        @Override
        public void onReturnBatchData(String tlv) {

        }

        @Override
        public void onDeviceReset() {

        }

        @Override
        public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnVasResult(BBDeviceController.VASResult vasResult, Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onReturnReadWiFiSettingsResult(boolean have, Hashtable<String, Object> decodeData) {

        }

        @Override
        public void onDeviceDisplayingPrompt() {

        }

        @Override
        public void onRequestClearDisplay() {

        }

        /**
         * Passes the scanned text through unchanged.
         */
        @Override
        public void onReturnBarcode(String result) {
            listener.onReturnBarcode(result);
        }

        @Override
        public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onPowerDown() {

        }

        @Override
        public void onAudioAutoConfigError(BBDeviceController.AudioAutoConfigError autoConfigError) {

        }

        @Override
        public void onNoAudioDeviceDetected() {

        }

        @Override
        public void onReturnPinEntryResult(BBDeviceController.PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onPowerButtonPressed() {

        }

        @Override
        public void onRequestProduceAudioTone(BBDeviceController.ContactlessStatusTone contactlessStatusTone) {

        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String ATR, int ATRLength) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean isSuccess) {

        }

        @Override
        public void onAudioAutoConfigCompleted(boolean autoConfigSuccess, String decodeData) {

        }

        /**
         * Device info is dropped here; only the WisePad response listener declares a callback for
         * it.
         */
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, BBDeviceController.TerminalSettingStatus> result) {

        }

        /**
         * Network-setting update results are dropped like the other non-barcode events.
         */
        @Override
        public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, BBDeviceController.TerminalSettingStatus> result) {

        }
    }

}
