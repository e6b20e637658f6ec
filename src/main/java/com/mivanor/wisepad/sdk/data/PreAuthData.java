/*
 * Holds one preauth record in public String fields with no initializers, so each is null until
 * assigned, unlike the empty-string defaults used elsewhere. It does not extend MSDataStore and
 * has no status fields.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class PreAuthData implements Serializable
{
    public String trxDate;
    public String cardLastFourDigits;
    public String trxAmount;
    public String trxNotes;
    public String voucherNo;
    public String authNo;
    public String rrNo;
    public String stanNo;
    public String merchantInvoce;
    public String prismInvoiceNo;
}
