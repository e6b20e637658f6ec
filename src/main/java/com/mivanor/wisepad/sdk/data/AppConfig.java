/*
 * Keeps the process-wide state of a payment session in public static fields. A lazily created
 * singleton owns the Android Context, the shared-preferences handle and the loaded Roboto
 * typefaces. Call getInstance().init(context) before anything touches the static preferences
 * field, because AppPreferences reads that field directly and it stays null until then. The static
 * getters and setters only wrap the same public fields, so reading or assigning a field directly
 * has the same effect. resetSession and resetAmounts restore two different subsets of these fields
 * to their declared starting values.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.bbpos.bbdevice.BBDeviceController;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;

public class AppConfig {

    /**
     * Assigned only by init. Until init runs it is null, so any AppPreferences call made earlier
     * throws NullPointerException.
     */
    public static SharedPreferences preferences;

    public enum AppType {
        SDK, APP, APK_KIT
    }

    public enum Brand {
        MSWIPE, JET, OTHER
    }

    public enum ServerMode {
        CHIP, UAT
    }

    /**
     * These are compile-time constants that AppPreferences.applyEnvironment branches on. With SDK
     * and UAT, a non-production environment writes the UAT endpoint set.
     */
    public final static AppType appType = AppType.SDK;
    public final static Brand brand = Brand.MSWIPE;
    public final static ServerMode serverMode = ServerMode.UAT;

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static AppConfig instance = null;
    /**
     * Set by init. loadTypefaces reaches the app assets through it, so init must run first.
     */
    public Context context = null;
    public static long lastSessionTime = 0;
    public static boolean initialized = false;

    public Typeface robotoRegular = null;
    public Typeface robotoBold = null;
    public Typeface robotoMedium = null;
    public Typeface robotoLight = null;
    public Typeface robotoLightItalic = null;
    public static BBDeviceController.CurrencyCharacter[] currencyCharacters = {BBDeviceController.CurrencyCharacter.RUPEE};

    public static MSWisepadController.GATEWAY_ENVIRONMENT gatewayEnvironment = MSWisepadController.GATEWAY_ENVIRONMENT.LABS;

    public static void setMerchantId(String merchantId) {
        AppConfig.merchantId = merchantId;
    }

    public static void setTerminalId(String terminalId) {
        AppConfig.terminalId = terminalId;
    }

    /**
     * All of these start empty. Both reset methods clear merchantName, merchantId, terminalId,
     * amountValue, accountNumber, referenceNumber and transactionId. Neither reset method clears
     * mid, tid or merchantCode.
     */
    public static String mid = "";
    public static String tid = "";
    public static String merchantCode = "";
    public static String merchantName = "";
    public static String merchantId = "";
    public static String terminalId = "";
    public static String amountValue = "";
    public static String accountNumber = "";
    public static String referenceNumber = "";
    public static String transactionId = "";
    public static String city = "";

    public static String getAccountNumber() {
        return accountNumber;
    }

    public static void setAccountNumber(String accountNumber) {
        AppConfig.accountNumber = accountNumber;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        AppConfig.city = city;
    }

    public static String getState() {
        return state;
    }

    public static void setState(String state) {
        AppConfig.state = state;
    }

    public static String getMcc() {
        return mcc;
    }

    public static void setMcc(String mcc) {
        AppConfig.mcc = mcc;
    }

    public static String getVisaId() {
        return visaId;
    }

    public static void setVisaId(String visaId) {
        AppConfig.visaId = visaId;
    }

    public static String getBankName() {
        return bankName;
    }

    public static void setBankName(String bankName) {
        AppConfig.bankName = bankName;
    }

    public static MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS getCardSchemeResult() {
        return cardSchemeResult;
    }

    public static void setCardSchemeResult(MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResult) {
        AppConfig.cardSchemeResult = cardSchemeResult;
    }

    public static String getLastCardNumber() {
        return lastCardNumber;
    }

    public static void setLastCardNumber(String lastCardNumber) {
        AppConfig.lastCardNumber = lastCardNumber;
    }

    public static String getMerchantAddress() {
        return merchantAddress;
    }

    /**
     * Updates only this in-memory field. AppPreferences.setMerchantAddress persists a value under
     * its own key and leaves this field as it was, so the two can diverge. The same holds for the
     * other AppConfig setters that have AppPreferences counterparts, such as setMcc, setVisaId,
     * setCity and setState.
     */
    public static void setMerchantAddressValue(String merchantAddress) {
        AppConfig.merchantAddress = merchantAddress;
    }

    public static String getMerchantAccNo() {
        return merchantAccNo;
    }

    public static void setMerchantAccNoValue(String merchantAccNo) {
        AppConfig.merchantAccNo = merchantAccNo;
    }

    public static String getMerchantBankName() {
        return merchantBankName;
    }

    public static void setMerchantBankNameValue(String merchantBankName) {
        AppConfig.merchantBankName = merchantBankName;
    }

    public static String getMerchantMcc() {
        return merchantMcc;
    }

    public static void setMerchantMccValue(String merchantMcc) {
        AppConfig.merchantMcc = merchantMcc;
    }

    /**
     * These flags are boxed Booleans, so the setters accept null. A caller that then uses the
     * result in a condition gets a NullPointerException during unboxing.
     */
    public static Boolean getAutoPrint() {
        return autoPrint;
    }

    public static void setAutoPrint(Boolean autoPrint) {
        AppConfig.autoPrint = autoPrint;
    }

    public static Boolean isSessionValid() {
        return sessionValid;
    }


    public static void setSessionValid(Boolean sessionValid) {
        AppConfig.sessionValid = sessionValid;
    }

    public static String getCardHolderName() {
        return cardHolderName;
    }

    public static Boolean getEmvEnabled() {
        return emvEnabled;
    }

    public static void setEmvEnabled(Boolean emvEnabled) {
        AppConfig.emvEnabled = emvEnabled;
    }

    public static Boolean getContactless() {
        return contactless;
    }

    public static void setContactless(Boolean contactless) {
        AppConfig.contactless = contactless;
    }

    public static Boolean getSignatureRequired() {
        return signatureRequired;
    }

    public static void setSignatureRequired(Boolean signatureRequired) {
        AppConfig.signatureRequired = signatureRequired;
    }

    public static String getDebugFlag() {
        return debugFlag;
    }

    public static void setDebugFlag(String debugFlag) {
        AppConfig.debugFlag = debugFlag;
    }

    public static Boolean getPinRequired() {
        return pinRequired;
    }

    public static Boolean getAutoLogin() {
        return autoLogin;
    }

    public static void setAutoLogin(Boolean autoLogin) {
        AppConfig.autoLogin = autoLogin;
    }

    public static String state = "";
    public static String mcc = "";
    public static String visaId = "";
    public static String bankName = "";
    /**
     * Starts as ICC_CARD, and resetSession restores that same value.
     */
    public static MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResult = MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;
    public static String lastCardNumber = "";
    public static String merchantAddress = "";
    public static String merchantAccNo = "";
    public static String merchantBankName = "";
    public static String merchantMcc = "";
    public static Boolean autoPrint = false;
    public static String cardHolderName = "";
    public static Boolean emvEnabled = false;
    public static Boolean contactless = false;
    public static Boolean signatureRequired = false;
    /**
     * This flag is a String, not a boolean, so checks must compare text. resetSession sets it back
     * to "true".
     */
    public static String debugFlag = "true";
    public static Boolean pinRequired = false;
    public static Boolean sessionValid = true;
    public static Boolean autoLogin = false;


    public static MSWisepadController.GATEWAY_ENVIRONMENT defaultGatewayEnvironment = MSWisepadController.GATEWAY_ENVIRONMENT.LABS;

    /**
     * Matches the fallback that AppPreferences.getCurrencyCode returns for an unset key. The two
     * values are stored independently, and neither one updates the other.
     */
    public static String currencyCode = "inr";

    /**
     * Request and session strings that all start empty except appKey. Neither reset method touches
     * any of them, so they persist until assigned again.
     */
    public static String accountNo = "", appKey = "WP4D01", appMerchantId = "", appName = "", appTerminalId = "", cardNo = "", clerkId = "",
            companyTokenId = "", configData = "", configDataExtra = "", deviceInfo = "", deviceInfoExtra = "", imeiNo = "", invoiceNo = "",
            pendingTerminalId = "", preAuthData = "", referenceId = "", requestCode = "", requestId = "", sessionId = "", sessionToken = "",
            sharedKey = "", terminalInfo = "", transactionRefNo = "", transactionStatusLog = "", userId = "", userPassword = "";
    public static boolean requestInProgress;
    public static long lastRequestTimeMs, lastResponseTime, lastRequestTime, lastLoginTime, lastTransactionTime, lastActivityTime, appBusyTime;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Keeps the context and opens the preferences file in mode 0, which is Context.MODE_PRIVATE.
     * Every AppPreferences method depends on this call having run. Calling it again with another
     * context reopens the same file by name.
     */
    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("mswipeprefrences", 0);
    }

    /**
     * Restores transaction, merchant, location and card fields to their declared defaults:
     * cardSchemeResult becomes ICC_CARD, autoPrint false, debugFlag "true" and sessionValid true.
     * It leaves mid, tid, merchantCode, emvEnabled, contactless, signatureRequired, pinRequired,
     * autoLogin and the request fields above unchanged. It writes nothing to preferences.
     */
    public static void resetSession() {
        transactionId = "";
        merchantName = "";
        merchantId = "";
        terminalId = "";
        amountValue = "";
        accountNumber = "";
        referenceNumber = "";
        transactionId = "";
        city = "";
        state = "";
        mcc = "";
        visaId = "";
        bankName = "";
        cardSchemeResult = MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;
        lastCardNumber = "";
        merchantAddress = "";
        merchantAccNo = "";
        merchantBankName = "";
        merchantMcc = "";
        autoPrint = false;
        cardHolderName = "";
        debugFlag = "true";
        sessionValid = true;
    }

    /**
     * A narrower reset than resetSession that clears only the seven identifier and amount fields
     * below. City, card, merchant-detail and flag fields keep their current values.
     */
    public static void resetAmounts() {
        transactionId = "";
        merchantName = "";
        merchantId = "";
        terminalId = "";
        amountValue = "";
        accountNumber = "";
        referenceNumber = "";
    }

    /**
     * Needs the context set by init, otherwise it throws NullPointerException.
     * Typeface.createFromAsset throws a RuntimeException when an asset path is absent. In that
     * case the fonts assigned before the failing line keep their values and the rest stay null.
     */
    public void loadTypefaces() {
        robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Regular.ttf");
        robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Bold.ttf");
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Medium.ttf");
        robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Light.ttf");
        robotoLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-LightItalic.ttf");
    }


}
