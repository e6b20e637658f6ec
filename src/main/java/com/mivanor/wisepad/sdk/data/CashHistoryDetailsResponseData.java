/*
 * Holds one cash history result String. It starts empty, and setCashHistoryResultData overwrites
 * it with the given value.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashHistoryDetailsResponseData extends MSDataStore implements Serializable{

	// Cash History Data specific
	private String cashHistoryResult = "";
	
	public String getCashHistoryResultData() {
		return cashHistoryResult;
	}

	public void setCashHistoryResultData(String cashHistoryResult) {
		this.cashHistoryResult = cashHistoryResult;
	}
}
