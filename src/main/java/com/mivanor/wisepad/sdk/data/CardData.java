/*
 * Serializable holder for the details of a read card, extending MSDataStore. Every String field
 * starts empty, so its getter returns "" rather than null until a setter runs. Setters store their
 * argument unchecked, null included. No method derives one field from another, so the card number
 * and its first and last four digits match only if the caller sets them together.
 */
package com.mivanor.wisepad.sdk.data;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;

import java.io.Serializable;

public class CardData extends MSDataStore implements Serializable {

    /**
     * The only object field with no initial value, so getCardSchemeResults returns null until it
     * is set.
     */
    private MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResults;
    // Card Data specific
    private String creditCardNo = "", cardHolderName = "", expiryDate = "";
    private String first4Digits = "", last4Digits = "", serviceCode = "";
    private String tvr = "", tsi = "";
    private String applicationName = "";
    private String appIdentifier = "";
    private String certif = "";
    private String deviceId = "";
    /**
     * Starts false while signatureRequired starts true, so a new instance reports no pin and a
     * required signature until the setters change them.
     */
    private boolean pin = false;
    private boolean signatureRequired = true;
    private String tlvData = "";
    private String epbKsn = "";
    private String epb = "";
    private String paddingInfo = "";
    /**
     * Starts false, and setAllowFallBack is the only way to change it.
     */
    private boolean allowFallBack = false;


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS getCardSchemeResults() {
        return cardSchemeResults;
    }

    public void setCardSchemeResults(MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchemeResults) {
        this.cardSchemeResults = cardSchemeResults;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    /**
     * The cardNo argument is stored as is, and the first and last four digit fields are not
     * updated from it.
     */
    public void setCreditCardNo(String cardNo) {
        this.creditCardNo = cardNo;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getFirst4Digits() {
        return first4Digits;
    }

    public void setFirst4Digits(String first4Digits) {
        this.first4Digits = first4Digits;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * The accessors use upper case (getTVR, getTSI, getEPB, getEPBKsn) while the fields are lower
     * case, which matters when searching for uses.
     */
    public String getTVR() {
        return tvr;
    }

    public void setTVR(String tvr) {
        this.tvr = tvr;
    }

    public String getTSI() {
        return tsi;
    }

    public void setTSI(String tsi) {
        this.tsi = tsi;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getCertif() {
        return certif;
    }

    public void setCertif(String certif) {
        this.certif = certif;
    }

    public boolean isPin() {
        return pin;
    }

    public void setPin(boolean pin) {
        this.pin = pin;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    /**
     * Passing false here is how the signature requirement that every new instance starts with is
     * dropped.
     */
    public void setSignatureRequired(boolean signReq) {
        this.signatureRequired = signReq;
    }
    public String getTlvData() {
        return tlvData;
    }

    /**
     * The TLV string is stored as given and is not parsed into tvr, tsi or any other field.
     */
    public void setTlvData(String tlvData) {
        this.tlvData = tlvData;
    }

    public String getEPBKsn() {
        return epbKsn;
    }

    public void setEPBKsn(String epbKsn) {
        this.epbKsn = epbKsn;
    }

    public String getEPB() {
        return epb;
    }

    public void setEPB(String epb) {
        this.epb = epb;
    }public String getPaddingInfo() {
        return paddingInfo;
    }

    public void setPaddingInfo(String paddingInfo) {
        this.paddingInfo = paddingInfo;
    }

    public boolean isAllowFallBack() {
        return allowFallBack;
    }

    public void setAllowFallBack(boolean allowFallBack) {
        this.allowFallBack = allowFallBack;
    }
}
