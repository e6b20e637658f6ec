/*
 * Plain record of one cash sale. Its public String fields are all empty on creation and are
 * written directly, with no setters.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashSaleData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String trxDate = "";
    public String trxAmount = "";
    public String trxNotes = "";
    public String invoiceNo = "";
    public String voucherNo = "";
}
