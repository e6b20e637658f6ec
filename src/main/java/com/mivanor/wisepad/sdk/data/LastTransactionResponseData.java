/*
 * Describes the most recent transaction as a set of strings, along with the status and error
 * values inherited from MSDataStore. Each field starts as an empty string and changes only through
 * its setter, which stores the value unchanged. No field is derived from another, so the date,
 * amount, status and identifiers can disagree if they are set from different sources. The class
 * has only field accessors and no other behaviour.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class LastTransactionResponseData extends MSDataStore implements Serializable
{
    /**
     * The date is raw text, and no format is enforced or parsed here.
     */
    private String trxDate =  "";
    private String cardHolderName =  "";
    private String cardLastFourDigits =  "";
    /**
     * The amount is a string, so any numeric use requires parsing by the caller, and the empty
     * default will not parse as a number.
     */
    private String trxAmount =  "";
    private String trxType =  "";
    private String trxNotes =  "";
    private String voucherNo =  "";
    private String authNo =  "";
    private String rrNo =  "";
    private String stanNo =  "";
    /**
     * Transaction status is free text held apart from the inherited responseStatus flag, and the
     * two are never compared or synchronised.
     */
    private String trxStatus =  "";
    private String terminalMessage =  "";
    /**
     * mid and tid are exposed through getMID and getTID, which introspection names MID and TID
     * because the accessor's first two letters are upper case.
     */
    private String mid =  "";
    private String tid =  "";
    private String batchNo =  "";
    private String receiptNo =  "";
    private String cardType = "";

    public String getTrxDate() { return trxDate; }

    public void setTrxDate(String trxDate) { this.trxDate = trxDate; }

    public String getCardHolderName() { return cardHolderName; }

    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }

    public String getCardLastFourDigits() { return cardLastFourDigits; }

    public void setCardLastFourDigits(String cardLastFourDigits) { this.cardLastFourDigits = cardLastFourDigits; }

    public String getTrxAmount() { return trxAmount; }

    public void setTrxAmount(String trxAmount) { this.trxAmount = trxAmount; }

    public String getTrxType() { return trxType; }

    public void setTrxType(String trxType) { this.trxType = trxType; }

    public String getTrxNotes() { return trxNotes; }

    public void setTrxNotes(String trxNotes) { this.trxNotes = trxNotes; }

    public String getVoucherNo() { return voucherNo; }

    public void setVoucherNo(String voucherNo) { this.voucherNo = voucherNo; }

    public String getAuthNo() { return authNo; }

    public void setAuthNo(String authNo) { this.authNo = authNo; }

    /**
     * Introspection reports this pair as RRNo, since a name whose first two letters are capitals
     * keeps its case.
     */
    public String getRRNo() { return rrNo; }

    public void setRRNo(String rrNo) { this.rrNo = rrNo; }

    public String getStanNo() { return stanNo; }

    public void setStanNo(String stanNo) { this.stanNo = stanNo; }

    public String getTrxStatus() { return trxStatus; }

    public void setTrxStatus(String trxStatus) { this.trxStatus = trxStatus; }

    public String getTerminalMessage() { return terminalMessage; }

    public void setTerminalMessage(String terminalMessage) { this.terminalMessage = terminalMessage; }

    public String getMID() { return mid; }

    public void setMID(String mid) { this.mid = mid; }

    public String getTID() { return tid; }

    public void setTID(String tid) { this.tid = tid; }

    public String getBatchNo() { return batchNo; }

    public void setBatchNo(String batchNo) { this.batchNo = batchNo; }

    public String getReceiptNo() { return receiptNo; }

    public void setReceiptNo(String receiptNo) { this.receiptNo = receiptNo; }

    public String getCardType() { return cardType; }

    public void setCardType(String cardType) { this.cardType = cardType; }

}
