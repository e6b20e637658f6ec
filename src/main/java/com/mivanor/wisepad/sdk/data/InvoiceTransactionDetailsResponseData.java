/*
 * Holds the details of one invoice transaction as plain strings, on top of the status and error
 * fields it inherits from MSDataStore. Each field starts as an empty string, so a getter returns
 * "" for anything never set and returns null only after its setter is given null. Setters store
 * values exactly as given, with no parsing, trimming or format checks.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class InvoiceTransactionDetailsResponseData extends MSDataStore implements Serializable
{
    /**
     * These fourteen fields and their accessors match InvoiceTrxData one for one, so the two
     * shapes stay in step only if a change is made in both.
     */
    private String invoiceNo ="";
    private String referenceNo ="";
    private String txnDate ="";
    /**
     * The amount is text, not a number, so a caller doing arithmetic must parse it and must handle
     * the empty default.
     */
    private String amount ="";
    private String responseMsg ="";
    private String merchant ="";
    private String cardHolder ="";
    private String transactionNo ="";
    private String authCode ="";
    private String rrNo ="";
    private String cardHolderMobile ="";
    private String merchantMobile ="";
    private String batchNo ="";
    private String cardLastDigits ="";




    /**
     * JavaBeans introspection takes the property name from the accessor, so this pair is seen as
     * invoiceNO, not as the field name invoiceNo.
     */
    public String getInvoiceNO() {return invoiceNo;}
    public void setInvoiceNO(String invoiceNo) {this.invoiceNo=invoiceNo; }

    public String getReferenceNo() {return referenceNo;}
    public void setReferenceNo(String referenceNo) {this.referenceNo=referenceNo; }

    public String getTxnDate() {return txnDate;}
    public void setTxnDate(String txnDate) {this.txnDate=txnDate; }

    public String getAmount() {return amount;}
    public void setAmount(String amount) {this.amount=amount; }

    public String getResponseMsg() {return responseMsg;}
    public void setResponseMsg(String responseMsg) {this.responseMsg=responseMsg; }

    public String getMerchant() {return merchant;}
    public void setMerchant(String merchant) {this.merchant=merchant; }

    public String getCardHolder() {return cardHolder;}
    public void setCardHolder(String cardHolder) {this.cardHolder=cardHolder; }

    public String getTransactionNo() {return transactionNo;}
    public void setTransactionNo(String transactionNo) {this.transactionNo=transactionNo; }

    public String getAuthCode() {return authCode;}
    public void setAuthCode(String authCode) {this.authCode=authCode; }

    public String getRRNO() {return rrNo;}
    public void setRRNO(String rrNo) {this.rrNo=rrNo; }

    public String getCardHolderMobile() {return cardHolderMobile;}
    public void setCardHolderMobile(String cardHolderMobile) {this.cardHolderMobile=cardHolderMobile; }

    public String getMerchantMobile() {return merchantMobile;}
    public void setMerchantMobile(String merchantMobile) {this.merchantMobile=merchantMobile; }

    public String getBatchNo() {return batchNo;}
    public void setBatchNo(String batchNo) {this.batchNo=batchNo; }

    /**
     * By the same naming rule this pair is seen as card_Last_Digits and getRRNO as RRNO, so
     * mappings by name must use those spellings.
     */
    public String getCard_Last_Digits() {return cardLastDigits;}
    public void setCard_Last_Digits(String cardLastDigits) {this.cardLastDigits=cardLastDigits; }
}
