/*
 * Saves a successful login response into preferences and clears it on logout, delegating every
 * write to AppPreferences. That class requires AppConfig.init to have run first. clearSession
 * wipes the whole preferences file, carries the two print settings across the wipe, and sets
 * pin-based login back to true. saveLoginSession copies each field of the response into its own
 * key, with one commit per field.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.Context;

public class LoginSessionStore {
    Context context;
    AppConfig config = null;

    public LoginSessionStore(Context context) {
        this.context = context;
        config = AppConfig.getInstance();
    }

    /**
     * The print flags are read before clearAll and written back after it, because clearAll removes
     * every key; reading them after the clear would return false for both. Endpoint URLs are not
     * restored, so getWsServiceUrl returns "" until applyEnvironment runs again.
     */
    public void clearSession() throws Exception {
        AppPreferences.getUserId();
        boolean printsupport = AppPreferences.isPrinterSupport();
        boolean printsignature = AppPreferences.isPrintSignature();
        AppPreferences.clearAll();
        AppPreferences.setPrinterSupport(printsupport);
        AppPreferences.setPrintSignature(printsignature);
        AppPreferences.setPinBasedUserLogin(true);
    }

    /**
     * Writes happen in order, and each one commits immediately. If getFirstName or getCurrency
     * returns null, toLowerCase throws. The keys committed before that point stay saved, so the
     * stored session is partial. Currency is lower-cased, so INR is stored as inr, the same form
     * as the getCurrencyCode fallback. The service tax value is stored under the
     * servicePercentageOnConvenience key.
     */
    public void saveLoginSession(LoginResponseData loginResponseData) throws Exception {
        AppPreferences.setPinBasedUserLogin(true);
        AppPreferences.setReferenceId(loginResponseData.getReferenceId());
        AppPreferences.setSessionToken(loginResponseData.getSessionTokeniser());
        AppPreferences.setImeiNo(loginResponseData.getImeiNo());
        AppPreferences.setFirstName(loginResponseData.getFirstName().toLowerCase());
        AppPreferences.setCurrencyCode(loginResponseData.getCurrency().toLowerCase());
        AppPreferences.setAdminUser(loginResponseData.isAdminUser());
        AppPreferences.setTipEnabled(loginResponseData.isTipsRequired());
        AppPreferences.setReceiptEnabled(loginResponseData.isReceiptRequired());
        AppPreferences.setPreauthEnabled(loginResponseData.isPreauthEnabled());
        AppPreferences.setEmiEnabled(loginResponseData.isEmiEnabled());
        AppPreferences.setSaleWithCashEnabled(loginResponseData.isSaleWithCashEnabled());
        AppPreferences.setCashSaleEnabled(loginResponseData.isCashSaleEnabled());
        AppPreferences.setVoidEnabled(loginResponseData.isVoidEnabled());
        AppPreferences.setRefundEnabled(loginResponseData.isRefundEnabled());
        AppPreferences.setCaatEnabled(loginResponseData.isCAATEnabled());
        AppPreferences.setGroupLoginUser(loginResponseData.isGroupLoginUser());
        AppPreferences.setConveniencePercentage(loginResponseData.getConveniencePercentage());
        AppPreferences.setServicePercentageOnConvenience(loginResponseData.getServiceTax());
        AppPreferences.setMerchantName(loginResponseData.getMerchantName());
        AppPreferences.setMerchantAddress(loginResponseData.getMerchantAddress());
        AppPreferences.setMerchantAccNo(loginResponseData.getMerchantAccNo());
        AppPreferences.setMerchantBankName(loginResponseData.getMerchantBankName());
        AppPreferences.setVisaId(loginResponseData.getVisaId());
        AppPreferences.setCity(loginResponseData.getCity());
        AppPreferences.setState(loginResponseData.getState());
        AppPreferences.setMid(loginResponseData.getMID());
        AppPreferences.setTid(loginResponseData.getTID());
        AppPreferences.setMcc(loginResponseData.getMCC());
        AppPreferences.setPinBypass(loginResponseData.isPinBypass());
        AppPreferences.setG2User(loginResponseData.isG2User());
        AppPreferences.setMvisaEnabled(loginResponseData.isMvisaEnabled());
    }
}
