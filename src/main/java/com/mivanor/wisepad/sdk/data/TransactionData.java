/*
 * Serializable value holder for one card transaction, with private fields and plain accessors. The
 * field initialisers and the constructor set every Boolean to false and every String to empty,
 * while networkSource starts as null. So every getter except getNetworkSource returns non-null
 * until a setter stores null.
 */
package com.mivanor.wisepad.sdk.data;

import com.mivanor.wisepad.sdk.MSWisepadController;

import java.io.Serializable;

public class TransactionData implements Serializable {
    private String transactionId = "";
    /**
     * These Boolean fields are boxed, so the setters accept null. A getter would then return null,
     * and unboxing it in a condition throws NullPointerException.
     */
    private Boolean approved;
    private String rrn = "";
    /**
     * Amount and tip are stored separately, so getAmount excludes the tip. A total needs getAmount
     * plus getTip; for example, 100.0 and 10.0 give 110.0.
     */
    private double amount;
    private double tip;
    private Boolean emi;
    private String status = "";
    private Boolean refund;
    private String cardNumber = "";
    private Boolean settled;
    private String authCode = "";
    private String batchNo = "";
    private String merchantRef;
    private String cardScheme;
    private String cardType;
    private String terminalId;
    private Boolean voided;
    /**
     * Stays null until setNetworkSource is called, so callers must handle a null source.
     */
    private MSWisepadController.NETWORK_SOURCE networkSource;

    public TransactionData() {
        approved = false;
        voided = false;
        merchantRef = "";
        amount = 0;
        tip = 0;
        refund = false;
        settled = false;
        terminalId = "";
        emi = false;
        cardType = "";
        cardScheme = "";
        networkSource = null;
    }

    public Boolean getVoided() {
        return voided;
    }

    public void setVoided(Boolean voided) {
        this.voided = voided;
    }

    public void setNetworkSource(MSWisepadController.NETWORK_SOURCE networkSource) {
        this.networkSource = networkSource;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public String getRrn() {
        return rrn;
    }

    public void setEmi(Boolean emi) {
        this.emi = emi;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setRefund(Boolean refund) {
        this.refund = refund;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setSettled(Boolean settled) {
        this.settled = settled;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Boolean getApproved() {
        return approved;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setMerchantRef(String merchantRef) {
        this.merchantRef = merchantRef;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public String getMerchantRef() {
        return merchantRef;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public double getAmount() {
        return amount;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public double getTip() {
        return tip;
    }

    public MSWisepadController.NETWORK_SOURCE getNetworkSource() {
        return networkSource;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public String getCardType() {
        return cardType;
    }

    public Boolean getEmi() {
        return emi;
    }

    public String getTerminalId()  {return terminalId;}

    public Boolean getRefund() {return refund;}

    public Boolean getSettled() {return settled;}

}
