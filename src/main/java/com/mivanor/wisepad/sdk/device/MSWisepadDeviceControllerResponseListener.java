/*
 * Defines the callbacks a WisePad device controller uses to report results to the app, plus the
 * enums those callbacks carry. The implementer receives errors, NFC card detection and data
 * exchange, device info, text to display, card-check progress, connection changes, network-setting
 * results and offline transaction outcomes. Most payloads arrive as Hashtables keyed by strings,
 * with String or Object values depending on the callback, so callers must know the keys and cast
 * Object values themselves.
 */
package com.mivanor.wisepad.sdk.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

public interface MSWisepadDeviceControllerResponseListener {


    /**
     * Tells the receiver of onReturnWispadNetwrokSettingInfo which of the four Wi-Fi or GPRS
     * read/update operations produced the accompanying data.
     */
    enum WispadNetwrokSetting {
        WISEPAD_ReadWiFiSettingsResult, WISEPAD_UpdateWiFiSettingsResult, WISEPAD_ReadGprsSettingsResult, WISEPAD_UpdateGprsSettingsResult,
    }

    /**
     * Reported through onError with a text message. BTV4_NOT_SUPPORTED is deprecated but stays in
     * place, because removing it would change values() order and the ordinal of every later
     * constant.
     */
    enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BT,
        VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
        COMM_LINK_UNINITIALIZED, @Deprecated BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL, USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED,
        HARDWARE_NOT_SUPPORTED, TAMPER, PCI_ERROR, AUDIO_PERMISSION_DENIED,
        BLUETOOTH_LOCATION_PERMISSION_DENIED, SERIAL_PERMISSION_DENIED
    }

    /**
     * The detection state delivered to onReturnNfcDetectCardResult, covering the card wait,
     * detection, removal, timeout and unsupported or multiple cards.
     */
    enum NfcDetectCardResult {
        NFC_WAITING_FOR_CARD, NFC_CARD_DETECTED, NFC_WAITING_CARD_REMOVAL, NFC_CARD_REMOVED,
        NFC_TIMEOUT, NFC_CARD_NOT_SUPPORTED, NFC_MULTIPLE_CARD_DETECTED
    }


    /**
     * Distinguishes chip cards from magnetic-stripe cards, with a separate value for one magnetic
     * card scheme.
     */
    enum CARDSCHEMERRESULTS {
        ICC_CARD, MAG_CARD, MAG_AMEXCARD
    }

    enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL,
        DEVICE_ERROR, APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED,
        CONDITION_NOT_SATISFIED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA, NO_EMV_APPS,
        AUTO_REVERSAL_TRX
    }

    /**
     * A single enum that mixes card detection, PIN entry, the online-process request and
     * transaction outcomes; it is the type passed to onReturnWisePadOfflineCardTransactionResults,
     * so one switch on it covers every stage.
     */
    enum CheckCardProcessResults {
        NO_CARD,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MSR,
        MAG_HEAD_FAIL,
        USE_ICC_CARD,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY,
        CANCEL_CHECK_CARD,

        /**
         * PIN entry outcomes, from a successful entry or bypass through cancel, timeout, wrong
         * length and incorrect PIN.
         */
        PIN_ENTERED,
        PIN_BYPASS,
        PIN_CANCEL,
        PIN_TIMEOUT,
        PIN_WRONG_PIN_LENGTH,
        PIN_INCORRECT_PIN,
        PIN_UNKNOWN_ERROR,
        PIN_Asterisk,

        ON_REQUEST_ONLINEPROCESS,

        /**
         * The TRANSACTION_ values mostly parallel TransactionResult, and add scheme mismatch and
         * separate cancel and timeout cases.
         */
        TRANSACTION_TERMINATED,
        TRANSACTION_DECLINED,
        TRANSACTION_CANCELED_OR_TIMEOUT, TRANSACTION_CAPK_FAIL, TRANSACTION_NOT_ICC,
        TRANSACTION_SELECT_APP_FAIL, TRANSACTION_DEVICE_ERROR, TRANSACTION_APPLICATION_BLOCKED,
        TRANSACTION_ICC_CARD_REMOVED, TRANSACTION_CARD_BLOCKED, TRANSACTION_CARD_NOT_SUPPORTED,
        TRANSACTION_CONDITION_NOT_SATISFIED, TRANSACTION_INVALID_ICC_DATA,
        TRANSACTION_MISSING_MANDATORY_DATA, TRANSACTION_NO_EMV_APPS, TRANSACTION_CARD_SCHEME_NOT_MATCHED, TRANSACTION_CANCELED, TRANSACTION_TIMEOUT,
        UNKNOWN_ERROR

    }

    /**
     * The step the card flow is waiting on, passed to onRequestWisePadCheckCardProcess together
     * with a list of status strings; the WAITING_FOR_ values name the card entry methods currently
     * allowed.
     */
    enum CheckCardProcess {
        CheckCardProcess_WAITING_FOR_CARD,
        CheckCardProcess_SET_AMOUNT,
        CheckCardProcess_PIN_ENTRY_ICC_CARD,
        CheckCardProcess_PIN_ENTRY_MAG_CARD,
        CheckCardProcess_SELECT_APPLICATION, CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT,
        CheckCardProcess_WAITING_FOR_SWIPE, CheckCardProcess_WAITING_FOR_INSERT, CheckCardProcess_WAITING_FOR_TAP,
        CheckCardProcess_WAITING_FOR_SWIPE_OR_TAP, CheckCardProcess_WAITING_FOR_INSERT_OR_TAP,
        CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP, CheckCardProcess_WAITING_FOR_QRCODE
    }

    /**
     * Prompts passed to onRequestDisplayWispadStatusInfo for the app to show; LOW and
     * CRITICALLY_LOW sit in the same enum as the transaction prompts.
     */
    enum DisplayText {
        APPROVED, CALL_YOUR_BANK, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD,
        NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, REMOVE_CARD, USE_MAG_STRIPE, TRY_AGAIN,
        REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, PROCESSING, LAST_PIN_TRY,
        PRESENT_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN,
        PRESENT_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED, TIMEOUT, APPLICATION_EXPIRED,
        FINAL_CONFIRM, SHOW_THANK_YOU, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD, CARD_INSERTED,
        CARD_REMOVED, NO_EMV_APPS, ENTER_PIN_BYPASS, LOW, CRITICALLY_LOW
    }

    enum TransactionType {
        GOODS,
        SERVICES,
        CASHBACK,
        INQUIRY,
        TRANSFER,
        PAYMENT,
        REFUND,
        VOID,
        REVERSAL
    }
    enum ReadNdefRecord {
        READ_1ST,
        READ_NEXT
    }

    /**
     * Every failure arrives here as an Error constant plus a free-text message.
     */
    void onError(Error error, String message);

    /**
     * The decodeData values are typed Object, so the receiver must cast each entry.
     */
    void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> decodeData);

    void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData);

    void onReturnDeviceInfo(Hashtable<String, String> decodeData);

    void onRequestDisplayWispadStatusInfo(DisplayText displayText);

    /**
     * Receives the current CheckCardProcess step together with a list of status strings.
     */
    void onRequestWisePadCheckCardProcess(CheckCardProcess cardProcess, ArrayList<String> cardStatus);

    /**
     * Connection changes arrive as a WisePadConnection state, together with a BluetoothDevice.
     */
    void onReturnWisepadConnection(WisePadConnection connectionStatus, BluetoothDevice device);

    /**
     * networkSetting says which read or update the decodeData belongs to.
     */
    void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting networkSetting, boolean isSwipe, Hashtable<String, Object> decodeData);

    /**
     * The outcome comes as a CheckCardProcessResults value plus a map of decoded transaction data.
     */
    void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults transactionResults, Hashtable<String, Object> decodeData);

}
