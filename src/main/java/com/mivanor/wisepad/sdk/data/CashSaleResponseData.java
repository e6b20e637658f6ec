/*
 * Result of a cash sale: invoice and voucher numbers, date, tid, mid and amount as Strings that
 * start empty, plus a receipt object.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashSaleResponseData extends MSDataStore implements Serializable{

	private String invoiceNo = "", voucherNo = "";
	private String date = "", tid = "", mid = "", trxAmount="";
	/**
	 * A new ReceiptData is made for each instance, so getReceiptData is non-null until
	 * setReceiptData stores another reference, null included.
	 */
	private ReceiptData receiptData = new ReceiptData();


	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getVoucherNo() {
		return voucherNo;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTID() {
		return tid;
	}

	public void setTID(String tid) {
		this.tid = tid;
	}

	public String getMID() {
		return mid;
	}

	public void setMID(String mid) {
		this.mid = mid;
	}

	public ReceiptData getReceiptData() {
		return receiptData;
	}

	public void setReceiptData(ReceiptData receiptData) {
		this.receiptData = receiptData;
	}

	public String getTrxAmount() {
		return trxAmount;
	}

	/**
	 * Stored as a String, with no parsing or range check here.
	 */
	public void setTrxAmount(String trxAmount) {
		this.trxAmount = trxAmount;
	}
}
