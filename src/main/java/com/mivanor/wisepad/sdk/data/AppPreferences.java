/*
 * Persists gateway endpoints, login results and feature flags in the shared preferences that
 * AppConfig.init opens. Every method dereferences AppConfig.preferences, so calling one before
 * init throws NullPointerException. applyEnvironment writes endpoint URLs under numeric string
 * keys, and the getters read them back with an empty or fixed fallback when unset. Each setter
 * opens its own editor and commits synchronously, so a run of setters makes separate writes rather
 * than one atomic update. The user id, password and session token go through WisepadUtils
 * encryption. Any failure there is swallowed: the setter stores nothing and the getter returns an
 * empty string.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.SharedPreferences;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;

public class AppPreferences {


    /**
     * The stored meaning of these keys comes from what applyEnvironment writes. lastUserPref holds
     * the socket URL, passwordPref the web-service URL, localCurrencyRatePref the verification URL
     * and cardNumberPref a further service URL.
     */
    private final static String lastUserPref = "4406161100111";
    private final static String passwordPref = "4406161100211";
    private final static String cardNumberPref = "4406161100311";
    private final static String localCurrencyRatePref = "4406161100611";

    /**
     * serverUrlB holds the version string. serverUrlC, serverUrlD and serverUrlE back the KeyA,
     * KeyB and KeyC pairs, and verifyurlD backs the KeyD pair. serverUrlA, verficationUrl and
     * verifyurlE are read by getLegacyUrl, getSecretKey and getKeyE.
     */
    private final static String serverUrlA = "4406261100111";
    private final static String serverUrlB = "4406261100211";
    private final static String serverUrlC = "4406261100311";
    private final static String serverUrlD = "4406261100411";
    private final static String serverUrlE = "4406261100511";
    private final static String verficationUrl = "4406261100611";
    private final static String verifyurlD = "4406261100711";
    private final static String verifyurlE = "4406261100811";


    /**
     * Chooses endpoints in this order. First, a non-empty base property wins over everything.
     * Otherwise, when appType is SDK, PRODUCTION selects the production hosts and any other
     * environment falls through to serverMode. The editor is not cleared first, so any key a
     * branch does not write keeps its earlier value; for example, the override path leaves
     * cardNumberPref untouched. With another appType nothing is written, but commit still runs.
     */
    public static void applyEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT env) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        // system properties "mswipe.gateway" (e.g. http://localhost:8765/) and "mswipe.gateway.socket" (ws://...): a gateway of one's own
        // instead of the hosts below (properties, so that clearAll keeps them)
        String base = System.getProperty("mswipe.gateway", "");
        // The base is joined to each path with no separator added. It must therefore end in a
        // slash, or the host and the path run together.
        if (base.length() > 0) {
            // Read from its own property, and stored as an empty string when that property is
            // unset.
            editor.putString(lastUserPref, System.getProperty("mswipe.gateway.socket", ""));
            editor.putString(passwordPref, base + "ws1.asmx");
            editor.putString(localCurrencyRatePref, base + "VerificationApi/");
            editor.putString(serverUrlB, "VER4.0.0");
        } else if (AppConfig.appType == AppConfig.AppType.SDK) {
            if (env == MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION) {
                    editor.putString(lastUserPref, "wss://www.prod-gateway.example/wisepad/TxHandler.ashx");
                    editor.putString(passwordPref, "https://www.prod-gateway.example/wisepad/ws1.asmx");
                    editor.putString(localCurrencyRatePref, "https://www.payments-api.example/verificationapi/api/VerificationApi/");
                    editor.putString(cardNumberPref, "https://chip.payments-api.example/Internal/ERP.asmx");
                    editor.putString(serverUrlB, "VER4.0.0");
            } else {
                    // serverMode chooses between the two test host sets. Both modes then share the
                    // service-URL and version writes that follow this block.
                    if (AppConfig.serverMode == AppConfig.ServerMode.CHIP) {
                        editor.putString(lastUserPref, "wss://chip.payments-api.example/labstest/TxHandler.ashx");
                        editor.putString(passwordPref, "https://chip.payments-api.example/labstest/ws1.asmx");
                        editor.putString(localCurrencyRatePref, "https://chip.payments-api.example/labstest/util.asmx");

                    } else if (AppConfig.serverMode == AppConfig.ServerMode.UAT) {
                        editor.putString(lastUserPref, "ws://uat.payments-test.example/WisepadMigrationMU/TxHandler.ashx");
                        editor.putString(passwordPref, "http://uat.payments-test.example/WisepadMigrationMU/ws1.asmx");
                        editor.putString(localCurrencyRatePref, "http://uat.payments-test.example/VerificationApi/api/VerificationApi/");

                    }
                editor.putString(cardNumberPref, "https://chip.payments-api.example/Internal/ERP.asmx");
                editor.putString(serverUrlB, "VER4.0.0");
            }
        }
        // commit writes synchronously and returns a success flag that this method does not use.
        editor.commit();
    }

    /**
     * Removes every key in the file, including the endpoints from applyEnvironment. Afterwards
     * getWsServiceUrl and getVerificationUrl return "" until applyEnvironment runs again, while
     * getVersion falls back to its built-in default.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.clear();
        editor.commit();
    }


    public static String getWsServiceUrl() {
        return AppConfig.preferences.getString(passwordPref, "");
    }

      public static String getLegacyUrl() {
        return AppConfig.preferences.getString(serverUrlA, "");
    }

    public static String getVerificationUrl() {
        return AppConfig.preferences.getString(localCurrencyRatePref, "");
    }

    /**
     * The fallback equals the value applyEnvironment writes, so the result is the same whether or
     * not the key is set.
     */
    public static String getVersion() {
        return AppConfig.preferences.getString(serverUrlB, "VER4.0.0");
    }

    /**
     * setKeyA and getKeyA form a pair on the serverUrlC key. KeyB, KeyC and KeyD follow the same
     * pattern on their own keys, and each getter returns "" when its key is unset.
     */
    public static void setKeyA(String val) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString(serverUrlC, val);
        editor.commit();
    }

    public static String getKeyA() {
        return AppConfig.preferences.getString(serverUrlC, "");
    }

    public static void setKeyB(String val) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString(serverUrlD, val);
        editor.commit();
    }

    public static String getKeyB() {
        return AppConfig.preferences.getString(serverUrlD, "");
    }

    public static void setKeyC(String val) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString(serverUrlE, val);
        editor.commit();
    }

    public static String getKeyC() {
        return AppConfig.preferences.getString(serverUrlE, "");
    }

    /**
     * Reads a plainly named key rather than one of the numeric constants above.
     */
    public static String getLastCardDigits() {
        return AppConfig.preferences.getString("lastCardDigits", "");
    }

    public static String getSecretKey() {
        return AppConfig.preferences.getString(verficationUrl, "");
    }

    public static void setKeyD(String val) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString(verifyurlD, val);
        editor.commit();
    }

    public static String getKeyD() {
        return AppConfig.preferences.getString(verifyurlD, "");
    }


    public static String getKeyE() {
        return AppConfig.preferences.getString(verifyurlE, "");
    }


    /**
     * Encrypts the value before storing it. If encrypt throws, the exception is swallowed, the
     * previously stored value stays, and the caller gets no signal.
     */
    public static void setUserId(String userId) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        try {
            editor.putString("userId", WisepadUtils.encrypt(userId));
            editor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * A missing key yields "", which still goes to decrypt. Any exception ends in a "" result, so
     * callers cannot tell a missing value from an undecryptable one.
     */
    public static String getUserId() {
        String value = AppConfig.preferences.getString("userId", "");
        try {
            return WisepadUtils.decrypt(value);
        } catch (Exception ex) {

        }
        return "";
    }


    /**
     * Uses the same encrypt-then-store pattern as setUserId, under its own key.
     */
    public static void setUserPassword(String userId) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        try {
            editor.putString("userPassword", WisepadUtils.encrypt(userId));
            editor.commit();
        } catch (Exception ex) {
        }

    }

    public static String getUserPassword() {
        String value = AppConfig.preferences.getString("userPassword", "");
        try {
            return WisepadUtils.decrypt(value);
        } catch (Exception ex) {

        }
        return "";
    }


    /**
     * Uses the same encrypted pattern. getSessionToken returns "" both when the token is absent
     * and when decryption fails.
     */
    public static void setSessionToken(String sessionToken) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        try {
            editor.putString("sessiontoken", WisepadUtils.encrypt(sessionToken));
            editor.commit();
        } catch (Exception ex) {
        }
    }

    public static String getSessionToken() {
        String value = AppConfig.preferences.getString("sessiontoken", "");
        try {
            return WisepadUtils.decrypt(value);
        } catch (Exception ex) {

        }
        return "";
    }


    /**
     * Stored as plain text, unlike the encrypted token above.
     */
    public static void setReferenceId(String sessionToken) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("referenceid", sessionToken);
        editor.commit();
    }


    public static String getReferenceId() {
        return AppConfig.preferences.getString("referenceid", "");

    }


    /**
     * LoginSessionStore.clearSession reads this flag and the print-signature flag before clearAll
     * and writes them back afterwards, so they survive a logout.
     */
    public static void setPrinterSupport(boolean printerSupport) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("printerSupport", printerSupport);
        editor.commit();
    }


    public static boolean isPrinterSupport() {
        return AppConfig.preferences.getBoolean("printerSupport", false);
    }


    public static void setPrintSignature(boolean printSignature) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("printsignature", printSignature);
        editor.commit();
    }


    public static boolean isPrintSignature() {
        return AppConfig.preferences.getBoolean("printsignature", false);
    }


    /**
     * From here to the end of the class, each setter commits a single key straight from its
     * argument without transformation. Values arrive exactly as the caller passes them, including
     * null strings.
     */
    public static void setImeiNo(String imeiNo) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("imeino", imeiNo);
        editor.commit();
    }


    public static void setPinBasedUserLogin(boolean pinbasedlogin) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("pinBasedUserLogin", pinbasedlogin);
        editor.commit();
    }


    public static void setPinBypass(boolean pinBypass) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("pinbypass", pinBypass);
        editor.commit();
    }

    public static void setG2User(boolean g2User) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("g2user", g2User);
        editor.commit();
    }

    public static void setGroupLoginUser(boolean groupLoginUser) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("groupLoginUser", groupLoginUser);
        editor.commit();
    }


    public static void setFirstName(String firstName) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("firstName", firstName);
        editor.commit();
    }


    public static void setAdminUser(boolean adminUser) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("adminuser", adminUser);
        editor.commit();
    }


    public static void setTipEnabled(boolean tipEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("tipenabled", tipEnabled);
        editor.commit();
    }


    public static void setCaatEnabled(boolean caatEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("caatenabled", caatEnabled);
        editor.commit();
    }

    public static void setReceiptEnabled(boolean receiptEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("receiptEnabled", receiptEnabled);
        editor.commit();
    }

    public static void setCashSaleEnabled(boolean cashSaleEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("cashSaleEnabled", cashSaleEnabled);
        editor.commit();
    }

    public static void setSaleWithCashEnabled(boolean saleWithCashEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("saleWithCashEnabled", saleWithCashEnabled);
        editor.commit();
    }


    public static void setPreauthEnabled(boolean preauthEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("preauthEnabled", preauthEnabled);
        editor.commit();
    }

    public static void setEmiEnabled(boolean emiEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("emiEnabled", emiEnabled);
        editor.commit();
    }


    public static void setVoidEnabled(boolean voidEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("voidEnabled", voidEnabled);
        editor.commit();
    }

    public static void setRefundEnabled(boolean refundEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("refundEnabled", refundEnabled);
        editor.commit();
    }


    /**
     * The setter and getCurrencyCode use the same literal key. Renaming it in only one place would
     * make the getter always return the "inr" fallback.
     */
    public static void setCurrencyCode(String currencyCode) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("currenyCode", currencyCode);
        editor.commit();
    }


    public static String getCurrencyCode() {
        return AppConfig.preferences.getString("currenyCode", "inr");
    }


    /**
     * Stored with putFloat, so reading it requires getFloat. Reading it with getString throws
     * ClassCastException.
     */
    public static void setConveniencePercentage(float conveniencePercentage) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putFloat("conveniencePercentage", conveniencePercentage);
        editor.commit();
    }


    public static void setServicePercentageOnConvenience(float servicePercentageOnConvenience) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putFloat("servicePercentageOnConvenience", servicePercentageOnConvenience);
        editor.commit();
    }


    /**
     * Writes only to preferences; the AppConfig.merchantName field is not updated. The reverse
     * also holds: AppConfig.resetSession does not clear this stored value.
     */
    public static void setMerchantName(String merchantName) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("merchantName", merchantName);
        editor.commit();
    }


    public static void setMid(String mid) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("mid", mid);
        editor.commit();
    }

    public static void setTid(String tid) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("tid", tid);
        editor.commit();
    }


    public static void setMerchantAddress(String merchantAddress) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("merchantAddress", merchantAddress);
        editor.commit();
    }


    public static void setMerchantAccNo(String merchantAccNo) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("merchantAccNo", merchantAccNo);
        editor.commit();
    }


    public static void setMerchantBankName(String merchantBankName) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("merchantBankName", merchantBankName);
        editor.commit();
    }


    public static void setVisaId(String visaId) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("visaId", visaId);
        editor.commit();
    }


    public static void setMcc(String mcc) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("mcc", mcc);
        editor.commit();
    }


    /**
     * Stored under the "mvisa" key, which differs from the method name.
     */
    public static void setMvisaEnabled(boolean mvisaEnabled) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("mvisa", mvisaEnabled);
        editor.commit();
    }


    public static void setCity(String city) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("city", city);
        editor.commit();
    }


    public static void setState(String state) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("state", state);
        editor.commit();
    }
}
