/*
 * Holds an EMI result String and a list of EMIData entries.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EMITransactionDetailsResponseData extends  MSDataStore implements Serializable{

	// EMI Txn Data specific
    private String emiTxtResultData;
    /**
     * Starts as an empty list. The getter returns this list itself, and the setter replaces the
     * reference.
     */
    private ArrayList<EMIData> emiTxtArrayListData = new ArrayList<EMIData>();
	
	/**
	 * Unlike the String fields in the other response classes, emiTxtResultData has no initial
	 * value, so this returns null until it is set.
	 */
	public String getEmiTxtResultData() {
		return emiTxtResultData;
	}

	public void setEmiTxtResultData(String emiTxtResultData) {
		this.emiTxtResultData = emiTxtResultData;
	}

	public ArrayList<EMIData> getEmiTxtArrayListData() {
		return emiTxtArrayListData;
	}

	public void setEmiTxtArrayListData(
			ArrayList<EMIData> emiTxtArrayListData) {
		this.emiTxtArrayListData = emiTxtArrayListData;
	}

 
	
}
