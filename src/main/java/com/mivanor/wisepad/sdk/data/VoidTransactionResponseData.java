/*
 * Reports a void result with a date, card type and ReceiptData, plus the inherited status fields.
 * receiptData starts as a new ReceiptData, so its getter returns an object, not null, unless the
 * setter is given null.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class VoidTransactionResponseData extends MSDataStore implements Serializable
{
    private String trxDate =  "";
    private String cardType = "";
    private ReceiptData receiptData = new ReceiptData();

    public String getTrxDate() { return trxDate; }

    public void setTrxDate(String trxDate) { this.trxDate = trxDate; }

    public ReceiptData getReceiptData() { return receiptData; }

    public void setReceiptData(ReceiptData receiptData) { this.receiptData = receiptData; }

    public String getCardType() { return cardType; }

    public void setCardType(String cardType) { this.cardType = cardType; }

}
