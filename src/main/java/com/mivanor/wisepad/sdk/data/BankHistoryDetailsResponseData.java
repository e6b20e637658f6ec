/*
 * Holds one bank history result String. It is empty until setBankHistoryResultData stores a value,
 * and any value is accepted, null included.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class BankHistoryDetailsResponseData extends MSDataStore implements Serializable{

	// Bank Data specific
	private String historyResult = "";
	
	public String getBankHistoryResultData() {
		return historyResult;
	}

	public void setBankHistoryResultData(String historyResult) {
		this.historyResult = historyResult;
	}
}
