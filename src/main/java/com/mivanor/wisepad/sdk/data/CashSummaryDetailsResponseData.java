/*
 * Holds the cash sale amount, count, void amount and total as Strings, all empty until set.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashSummaryDetailsResponseData extends MSDataStore implements Serializable{

	// Cash Data specific
	private String cashSaleAmount = "";
	private String cashSaleCount = "";
	private String voidSaleAmount = "";
	/**
	 * totalAmount is not derived from the other three fields and holds whatever setTotalAmount was
	 * last given.
	 */
	private String totalAmount = "";


	public String getCashSaleAmount() {
		return cashSaleAmount;
	}

	public void setCashSaleAmount(String cashSaleAmount) {
		this.cashSaleAmount = cashSaleAmount;
	}

	/**
	 * The count is a String like the amounts, so a caller must parse it before doing arithmetic.
	 */
	public String getCashSaleCount() {
		return cashSaleCount;
	}

	public void setCashSaleCount(String cashSaleCount) {
		this.cashSaleCount = cashSaleCount;
	}

	public String getVoidSaleAmount() {
		return voidSaleAmount;
	}

	public void setVoidSaleAmount(String voidSaleAmount) {
		this.voidSaleAmount = voidSaleAmount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
}
