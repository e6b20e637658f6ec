/*
 * Holds a bank sale count and a sale amount as Strings, both empty until set. Nothing here parses,
 * checks or relates the two values.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class BankSummaryDetailsResponseData extends MSDataStore implements Serializable{

	// Bank Data specific
	private String saleAmount = "";
	private String saleCount = "";

	public String getBankSaleCount() {
		return saleCount;
	}

	public void setBankSaleCount(String saleCount) {
		this.saleCount = saleCount;
	}

	public String getBankSaleAmount() {
		return saleAmount;
	}

	public void setBankSaleAmount(String saleAmount) {
		this.saleAmount = saleAmount;
	}

}
