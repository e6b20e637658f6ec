/*
 * Holds the details of one transaction as strings, along with the status and error fields
 * inherited from MSDataStore. Each field starts empty and is replaced only by its setter, which
 * stores the given value unchanged. Fields are not checked against each other or parsed.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class TransactionDetailsResponseData extends MSDataStore implements Serializable
{
    private String trxDate =  "";
    private String cardLastFourDigits =  "";
    private String trxAmount =  "";
    private String voucherNo =  "";
    private String authNo =  "";
    private String rrNo =  "";
    private String stanNo =  "";
    private String invoiceNo =  "";
    /**
     * Notes are free text with no length limit or format applied here.
     */
    private String notes =  "";



    public String getTrxDate() { return trxDate; }

    public void setTrxDate(String trxDate) { this.trxDate = trxDate; }

    public String getCardLastFourDigits() { return cardLastFourDigits; }

    public void setCardLastFourDigits(String cardLastFourDigits) { this.cardLastFourDigits = cardLastFourDigits; }

    public String getTrxAmount() { return trxAmount; }

    public void setTrxAmount(String trxAmount) { this.trxAmount = trxAmount; }


    public String getVoucherNo() { return voucherNo; }

    public void setVoucherNo(String voucherNo) { this.voucherNo = voucherNo; }

    public String getAuthNo() { return authNo; }

    public void setAuthNo(String authNo) { this.authNo = authNo; }

    /**
     * Introspection names this property RRNo from the accessor spelling, not rrNo from the field
     * name.
     */
    public String getRRNo() { return rrNo; }

    public void setRRNo(String rrNo) { this.rrNo = rrNo; }

    public String getStanNo() { return stanNo; }

    public void setStanNo(String stanNo) { this.stanNo = stanNo; }

    public String getInvoiceNo() { return invoiceNo; }

    public void setInvoiceNo(String invoiceNo) { this.invoiceNo = invoiceNo; }


    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }


}
