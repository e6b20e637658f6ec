/*
 * Carries the result of a login: identity and session values, merchant and bank details,
 * per-feature switches, and fee settings, plus the inherited status and error fields. Every
 * boolean starts false, every string starts empty, and both floats start at 0.0f, so any value a
 * login response never sets reads as disabled, blank or zero. Each accessor only reads or replaces
 * its own field, and no field is checked against another. Serializing an instance writes every
 * field, including the session value, the OTP and the account numbers, into the output stream.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class LoginResponseData extends MSDataStore implements Serializable {

    /**
     * A false default means a caller cannot tell "not yet changed" from "never set" by this flag
     * alone.
     */
    private boolean firstTimePasswordChanged =false;
    private String referenceId ="";
    /**
     * The session value is kept as a plain string and returned exactly as stored.
     */
    private String sessionTokeniser ="";
    private String imeiNo ="";
    private String firstName ="";
    private String currency ="";
    /**
     * The boolean switches from here to sodexoEnabled are independent, and no method derives one
     * from another or enforces combinations between them.
     */
    private boolean adminUser =false;
    private boolean tipsRequired =false;
    private boolean receiptRequired =false;
    private boolean cashSaleEnabled =false;
    private boolean preauthEnabled =false;
    private boolean saleWithCashEnabled =false;
    private boolean emiEnabled =false;
    private boolean voidEnabled =false;
    private boolean refundEnabled =false;
    private boolean caatEnabled =false;
    private boolean groupLoginUser =false;
    private boolean pinBasedLogin =false;
    private boolean pinBypass =false;
    private boolean g2User =false;
    private boolean mvisaEnabled =false;
    private boolean mChargeEnabled =false;
    private boolean mCardEnabled =false;
    private boolean sodexoEnabled =false;

    /**
     * The percentage and tax are floats, so a value such as 2.1 is stored as the nearest float
     * (about 2.0999999) and can show rounding error if printed or multiplied without rounding.
     */
    private float conveniencePercentage =0.0f;
    private float serviceTax =0.0f;
    /**
     * This flag is separate from conveniencePercentage, so a non-zero percentage can be stored
     * while the flag is false; nothing here ties the two together.
     */
    private boolean convenienceFeesEnabled =false;
    private String merchantName ="";
    private String mid ="";
    private String tid ="";
    private String merchantAddress="";
    private String merchantAccNo="";
    private String merchantBankName="";
    private String visaId="";
    private String masterId="";
    private String amexId="";
    private String npciId="";
    private String mcc="";
    private String city="";
    private String state ="";
    private String postalCode ="";
    /**
     * The OTP is stored as given and is not cleared by any method in this class.
     */
    private String otp="";

    /**
     * Fields with an m prefix get accessors like getmDealerCode, which introspection reads as the
     * property mDealerCode, the same as the field name.
     */
    private String mDealerCode="";
    private String mDealerName="";
    private String mTypeFinancing="";
    private String mBusinessProductCode="";
    private String walletDetails="";
    private String ifscCode="";
    private String bankAccountNumber="";
    private String countryCode="";
    /**
     * The virtual payment address is a plain string with no format check.
     */
    private String virtualPaymentAdd="";

    public String getVirtualPaymentAdd() {
        return virtualPaymentAdd;
    }

    public void setVirtualPaymentAdd(String virtualPaymentAdd) {
        this.virtualPaymentAdd = virtualPaymentAdd;
    }

    /**
     * Introspection reports this pair as MChargeEnabled and the next pair as MCardEnabled, which
     * differ in case from the field names mChargeEnabled and mCardEnabled.
     */
    public boolean isMChargeEnabled() { return mChargeEnabled; }

    public void setMChargeEnabled(boolean mChargeEnabled) { this.mChargeEnabled = mChargeEnabled; }

    public boolean isMCardEnabled() { return mCardEnabled; }

    public void setMCardEnabled(boolean mCardEnabled) { this.mCardEnabled = mCardEnabled; }


    public boolean isPinBypass() { return pinBypass; }

    public void setPinBypass(boolean pinBypass) { this.pinBypass = pinBypass; }



    public boolean isG2User() { return g2User; }

    public void setG2User(boolean g2User) { this.g2User = g2User; }


    public boolean isMvisaEnabled() { return mvisaEnabled; }

    public void setMvisaEnabled(boolean mvisaEnabled) { this.mvisaEnabled = mvisaEnabled; }


    public boolean isFirstTimePasswordChanged() { return firstTimePasswordChanged; }

    public void setFirstTimePasswordChanged(boolean firstTimePasswordChanged) { this.firstTimePasswordChanged = firstTimePasswordChanged; }

    public String getReferenceId() { return referenceId; }

    public void setReferenceId(String referenceId) { this.referenceId = referenceId; }

    public String getSessionTokeniser() { return sessionTokeniser; }

    public void setSessionTokeniser(String sessionTokeniser) { this.sessionTokeniser = sessionTokeniser; }

    public String getImeiNo() { return imeiNo; }

    public void setImeiNo(String imeiNo) { this.imeiNo = imeiNo; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public boolean isAdminUser() { return adminUser; }

    public void setAdminUser(boolean adminUser) { this.adminUser = adminUser; }

    /**
     * This pair is exposed as the property CAATEnabled, so name-based mapping must use that
     * spelling instead of caatEnabled.
     */
    public boolean isCAATEnabled() { return caatEnabled; }

    public void setCAATEnabled(boolean caatEnabled) { this.caatEnabled = caatEnabled; }

    public boolean isTipsRequired() { return tipsRequired; }

    public void setTipsRequired(boolean tipsRequired) { this.tipsRequired = tipsRequired; }

    public boolean isReceiptRequired() { return receiptRequired; }

    public void setReceiptRequired(boolean receiptRequired) { this.receiptRequired = receiptRequired; }

    public boolean isCashSaleEnabled() { return cashSaleEnabled; }

    public void setCashSaleEnabled(boolean cashSaleEnabled) { this.cashSaleEnabled = cashSaleEnabled; }

    public boolean isPreauthEnabled() { return preauthEnabled; }

    public void setPreauthEnabled(boolean preauthEnabled) { this.preauthEnabled = preauthEnabled; }

    public boolean isSaleWithCashEnabled() { return saleWithCashEnabled; }

    public void setSaleWithCashEnabled(boolean saleWithCashEnabled) { this.saleWithCashEnabled = saleWithCashEnabled; }

    public boolean isEmiEnabled() { return emiEnabled; }

    public void setEmiEnabled(boolean emiEnabled) { this.emiEnabled = emiEnabled; }

    public boolean isVoidEnabled() { return voidEnabled; }

    public void setVoidEnabled(boolean voidEnabled) { this.voidEnabled = voidEnabled; }

    public boolean isRefundEnabled() { return refundEnabled; }

    public void setRefundEnabled(boolean refundEnabled) { this.refundEnabled = refundEnabled; }

    /**
     * The value is returned as stored, with no range check, so a negative or very large percentage
     * passes through unchanged.
     */
    public float getConveniencePercentage() { return conveniencePercentage; }

    public void setConveniencePercentage(float conveniencePercentage) { this.conveniencePercentage = conveniencePercentage; }

    public float getServiceTax() { return serviceTax; }

    public void setServiceTax(float serviceTax) { this.serviceTax = serviceTax; }

    public boolean isConvenienceFeesEnabled() { return convenienceFeesEnabled; }

    public void setConvenienceFeesEnabled(boolean convenienceFeesEnabled) { this.convenienceFeesEnabled = convenienceFeesEnabled; }

    public String getMerchantName() { return merchantName; }

    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }

    public String getMID() { return mid; }

    public void setMID(String mid) { this.mid = mid; }

    public String getTID() { return tid; }

    public void setTID(String tid) { this.tid = tid; }

    public String getMerchantAddress() { return merchantAddress; }

    public void setMerchantAddress(String merchantAddress) { this.merchantAddress = merchantAddress; }

    public String getMerchantAccNo() { return merchantAccNo; }

    public void setMerchantAccNo(String merchantAccNo) { this.merchantAccNo = merchantAccNo; }


    public String getVisaId() { return visaId; }

    public void setVisaId(String visaId) { this.visaId = visaId; }

    public String getMCC() { return mcc; }

    public void setMCC(String mcc) { this.mcc = mcc; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }


    /**
     * Introspection names this property OTP, in upper case, because the accessor spelling decides
     * the name.
     */
    public String getOTP() { return otp; }

    public void setOTP(String otp) { this.otp = otp; }

    public String getmDealerCode() { return mDealerCode; }

    public void setmDealerCode(String mDealerCode) { this.mDealerCode = mDealerCode; }


    public String getmDealerName() { return mDealerName; }

    public void setmDealerName(String mDealerName) { this.mDealerName = mDealerName; }


    public String getmTypeFinancing() { return mTypeFinancing; }

    public void setmTypeFinancing(String mTypeFinancing) { this.mTypeFinancing = mTypeFinancing; }


    /**
     * The bank name, like the other strings, defaults to "" until set.
     */
    public String getMerchantBankName() {return merchantBankName;}
    public void setMerchantBankName(String merchantBankName) {this.merchantBankName=merchantBankName; }

    public boolean isGroupLoginUser() {return groupLoginUser;}
    public void setGroupLoginUser(boolean groupLoginUser) {this.groupLoginUser=groupLoginUser; }

    public boolean isPinBasedLogin() {return pinBasedLogin;}
    public void setPinBasedLogin(boolean pinBasedLogin) {this.pinBasedLogin=pinBasedLogin; }

    public String getmBusinessProductCode() {return mBusinessProductCode;}
    public void setmBusinessProductCode(String mBusinessProductCode) {this.mBusinessProductCode=mBusinessProductCode; }

    public String getPostalCode() {return postalCode;}
    public void setPostalCode(String postalCode) {this.postalCode=postalCode; }

    public String getWalletDetails() {return walletDetails;}
    public void setWalletDetails(String walletDetails) {this.walletDetails=walletDetails; }

    public String getMasterId() {return masterId;}
    public void setMasterId(String masterId) {this.masterId=masterId; }

    public String getAmexId() {return amexId;}
    public void setAmexId(String amexId) {this.amexId=amexId; }

    public String getNpciId() {return npciId;}
    public void setNpciId(String npciId) {this.npciId=npciId; }

    /**
     * This pair is seen as IFSCCode by name-based tools, so it does not match the field name
     * ifscCode.
     */
    public String getIFSCCode() {return ifscCode;}
    public void setIFSCCode(String ifscCode) {this.ifscCode=ifscCode; }

    /**
     * The account number is held as text, so leading zeros are kept.
     */
    public String getBankAccountNumber() {return bankAccountNumber;}
    public void setBankAccountNumber(String bankAccountNumber) {this.bankAccountNumber=bankAccountNumber; }

    public String getCountryCode() {return countryCode;}
    public void setCountryCode(String countryCode) {this.countryCode=countryCode; }


    /**
     * Like every other switch here, this one reads false unless a setter turns it on.
     */
    public boolean isSodexoEnabled() {return sodexoEnabled;}
    public void setSodexoEnabled(boolean sodexoEnabled) {this.sodexoEnabled=sodexoEnabled; }
}
