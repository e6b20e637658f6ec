// Stand-in for the BBPOS card reader SDK (a device: WisePad reader with barcode scanner); only the
// members the SDK calls. The "reader" is this process: connect() makes it available, checkCard()
// reports the card the test or start class put in (insertedCard), startEmv() asks for the amount and
// the online process, and sendOnlineProcessResult() ends the transaction with the issuer's answer.
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BBDeviceController {
    public enum AccountSelectionResult { SUCCESS, CANCEL, TIMEOUT }
    public enum AudioAutoConfigError { PHONE_NOT_SUPPORTED, INTERRUPTED }
    public enum BatteryStatus { LOW, CRITICALLY_LOW }
    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }
    public enum CheckCardResult { NO_CARD, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MSR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED }
    public enum ContactlessStatus { OFF, READY_TO_READ, PROCESSING, CARD_READ_SUCCESSFULLY, PROCESSING_ERROR }
    public enum ContactlessStatusTone { NONE, SUCCESS, ALERT }
    public enum CurrencyCharacter { RUPEE, DOLLAR, EURO, POUND }
    public enum DisplayPromptResult { OPTION_1, OPTION_2, TIMEOUT, CANCEL }
    public enum DisplayText { APPROVED, DECLINED, ENTER_AMOUNT, ENTER_PIN, INSERT_CARD, PLEASE_WAIT, REMOVE_CARD, PROCESSING, PRESENT_CARD, INSERT_OR_SWIPE_CARD, CARD_INSERTED, CARD_REMOVED }
    public enum Error { UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BT, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, COMM_LINK_UNINITIALIZED }
    public enum NfcDetectCardResult { NFC_WAITING_FOR_CARD, NFC_CARD_DETECTED, NFC_CARD_REMOVED, NFC_TIMEOUT }
    public enum PhoneEntryResult { ENTERED, TIMEOUT, CANCEL }
    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT }
    public enum PinEntrySource { KEYPAD, PHONE }
    public enum PrintResult { SUCCESS, NO_PAPER_OR_COVER_OPENED, WRONG_PRINTER_COMMAND, OVERHEAT }
    public enum SessionError { FIRMWARE_NOT_SUPPORTED, INVALID_SESSION, INVALID_VENDOR_TOKEN, SESSION_NOT_INITIALIZED }
    public enum TerminalSettingStatus { SUCCESS, LENGTH_INCORRECT, TAG_NOT_FOUND, TAG_NOT_WRITABLE }
    public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED }
    public enum VASResult { SUCCESS, FAIL }

    public interface BBDeviceControllerListener {
        void onBarcodeReaderConnected();
        void onBTReturnScanResults(List<BluetoothDevice> devices);
        void onBTScanStopped();
        void onBTScanTimeout();
        void onBTConnected(BluetoothDevice selectedDevice);
        void onBTDisconnected();
        void onUsbConnected();
        void onUsbDisconnected();
        void onBarcodeReaderDisconnected();
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText);
        void onReturnReversalData(String tlvData);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnAccountSelectionResult(AccountSelectionResult result, int selection);
        void onRequestSetAmount();
        void onReturnAmount(Hashtable<String, String> result);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> decodeData);
        void onRequestDisplayAsterisk(int num);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNum);
        void onReturnEmvReportList(Hashtable<String, String> report);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus result);
        void onReturnReadAIDResult(Hashtable<String, Object> decodeData);
        void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingStatus> result);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnCAPKList(List<CAPK> list);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnEnableAccountSelectionResult(boolean isSuccess);
        void onReturnDisableAccountSelectionResult(boolean isSuccess);
        void onRequestPrintData(int index, boolean isCustomerCopy);
        void onReturnPrintResult(PrintResult printResult);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onBatteryLow(BatteryStatus status);
        void onAudioDeviceUnplugged();
        void onSerialConnected();
        void onSerialDisconnected();
        void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult);
        void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus);
        void onReturnControlLEDResult(boolean isSuccess, String errorMessage);
        void onRequestOnlineProcess(String tlv);
        void onReturnEmvReport(String result);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnReadTerminalSettingResult(Hashtable<String, Object> decodeData);
        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);
        void onReturnReadGprsSettingsResult(boolean have, Hashtable<String, Object> decodeData);
        void onReturnCAPKLocation(String capKlocation);
        void onReturnRemoveCAPKResult(boolean isSuccess);
        void onRequestStartEmv();
        void onRequestFinalConfirm();
        void onReturnEmvCardDataResult(boolean result, String decodeData);
        void onAudioDevicePlugged();
        void onAudioAutoConfigProgressUpdate(double percentage);
        void onRequestKeypadResponse();
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onDeviceHere(boolean isDeviceHere);
        void onError(Error errorState, String errorMessage);
        void onWaitingReprintOrPrintNext();
        void onSessionInitialized();
        void onSessionError(SessionError sessionError, String s);
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> returnApduResult);
        void onEnterStandbyMode();
        void onReturnBatchData(String tlv);
        void onDeviceReset();
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> decodeData);
        void onReturnReadWiFiSettingsResult(boolean have, Hashtable<String, Object> decodeData);
        void onDeviceDisplayingPrompt();
        void onRequestClearDisplay();
        void onReturnBarcode(String result);
        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onPowerDown();
        void onAudioAutoConfigError(AudioAutoConfigError autoConfigError);
        void onNoAudioDeviceDetected();
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData);
        void onPowerButtonPressed();
        void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone);
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String ATR, int ATRLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onAudioAutoConfigCompleted(boolean autoConfigSuccess, String decodeData);
        void onReturnDeviceInfo(Hashtable<String, String> decodeData);
        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> result);
        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> result);
    }

    /** The card the reader reports next (null: no card); set by whoever plays the card holder. */
    public static Hashtable<String, String> insertedCard;

    private static BBDeviceController instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BBDeviceControllerListener listener;
    private boolean connected;
    private String amount = "";

    public static BBDeviceController getInstance(Context context, BBDeviceControllerListener listener) {
        if (instance == null) instance = new BBDeviceController();
        instance.listener = listener;
        return instance;
    }

    /** A test card: an EMV chip card with the fields the reader reports. */
    public static Hashtable<String, String> testCard(String pan) {
        Hashtable<String, String> card = new Hashtable<String, String>();
        card.put("maskedPAN", pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4));
        card.put("cardholderName", "TEST CARD");
        card.put("expiryDate", "3012");
        card.put("serviceCode", "201");
        card.put("ksn", "FFFF9876543210E00001");
        card.put("encTrack2", "3B" + pan + "D3012201");
        return card;
    }

    private void post(Runnable r) { handler.post(r); }

    public void startBTScan(String[] names, int timeout) {
        post(new Runnable() { public void run() { listener.onBTReturnScanResults(new ArrayList<BluetoothDevice>()); } });
    }

    public void connectBT(BluetoothDevice device) { connect(); }

    public void connect() {
        connected = true;
        post(new Runnable() { public void run() { listener.onBTConnected(null); } });
    }

    public void disconnectBT() {
        connected = false;
        post(new Runnable() { public void run() { listener.onBTDisconnected(); } });
    }

    public boolean isConnected() { return connected; }

    public void getDeviceInfo() {
        post(new Runnable() { public void run() {
            Hashtable<String, String> info = new Hashtable<String, String>();
            info.put("emvKsn", "FFFF9876543210E00000");
            info.put("serialNumber", "WP0000000001");
            info.put("firmwareVersion", "1.00.00");
            info.put("batteryLevel", "4.1");
            listener.onReturnDeviceInfo(info);
        } });
    }

    public void checkCard(Hashtable<String, Object> data) {
        post(new Runnable() { public void run() {
            listener.onWaitingForCard(CheckCardMode.SWIPE_OR_INSERT);
            if (insertedCard == null) listener.onReturnCheckCardResult(CheckCardResult.NO_CARD, null);
            else listener.onReturnCheckCardResult(CheckCardResult.INSERTED_CARD, insertedCard);
        } });
    }

    public void startEmv(Hashtable<String, Object> data) {
        post(new Runnable() { public void run() { listener.onRequestSetAmount(); } });
    }

    public boolean setAmount(Hashtable<String, Object> data) {
        amount = String.valueOf(data.get("amount"));
        post(new Runnable() { public void run() {
            Hashtable<String, String> card = insertedCard == null ? new Hashtable<String, String>() : insertedCard;
            listener.onRequestOnlineProcess("5A08" + card.get("encTrack2") + "9F0206" + amount);
        } });
        return true;
    }

    public void sendOnlineProcessResult(final String tlv) {
        post(new Runnable() { public void run() {
            // the card takes the issuer's answer unless it was pulled out meanwhile (test card key "removeBeforeResult")
            boolean removed = insertedCard != null && "true".equals(insertedCard.get("removeBeforeResult"));
            listener.onReturnTransactionResult(removed ? TransactionResult.TERMINATED : tlv != null ? TransactionResult.APPROVED : TransactionResult.DECLINED);
        } });
    }

    public void cancelCheckCard() {
        post(new Runnable() { public void run() { listener.onReturnCancelCheckCardResult(true); } });
    }

    public void startBarcodeReader() {
        post(new Runnable() { public void run() { listener.onBarcodeReaderConnected(); } });
    }

    public void stopBarcodeReader() {
        post(new Runnable() { public void run() { listener.onBarcodeReaderDisconnected(); } });
    }

    public void getBarcode() {
        post(new Runnable() { public void run() { listener.onReturnBarcode(""); } });
    }
}
