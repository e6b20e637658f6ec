/*
 * Holds a single card history result String. It is empty until set, and setCardHistoryResultData
 * replaces it with whatever it is given.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CardHistoryDetailsResponseData extends MSDataStore implements Serializable{

	// Card History Data specific
	private String cardHistoryResult = "";
	
	public String getCardHistoryResultData() {
		return cardHistoryResult;
	}

	public void setCardHistoryResultData(String cardHistoryResult) {
		this.cardHistoryResult = cardHistoryResult;
	}
}
