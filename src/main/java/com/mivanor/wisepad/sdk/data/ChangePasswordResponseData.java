/*
 * Holds values returned with a password change: a session token field and seventeen other values,
 * all kept as Strings that start empty. Each field has one getter and one setter that store and
 * return the value unchanged, with no parsing, validation or link between fields.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class ChangePasswordResponseData extends MSDataStore implements Serializable{

	private String sessionTokeniser = "", intlMDRRate="", creditPremium="";
	private String creditNormal = "", custNetDL2 = "", custNetDG2="";
	private String dlCorporate="", dgCorporate="", dlPremium="";
	private String dgPremium="" ,amexMDRPer = "", advanceRent="";
	private String serviceCharge="", billingDate="", amexActivated="";
	private String maxValPerTxn="", txnCountLimit="", maxValPerDayTxn="";

	public String getSessionTokeniser() {
		return sessionTokeniser;
	}

	/**
	 * The parameter is named sessionToken, but it is stored in the sessionTokeniser field that
	 * getSessionTokeniser reads.
	 */
	public void setSessionTokeniser(String sessionToken) {
		this.sessionTokeniser = sessionToken;
	}

	/**
	 * intlMDRRate and amexMDRPer are kept as text, and converting them to numbers is left to the
	 * code that reads them.
	 */
	public String getIntlMDRRate() {
		return intlMDRRate;
	}

	public void setIntlMDRRate(String intlMDRRate) {
		this.intlMDRRate = intlMDRRate;
	}

	public String getCreditPremium() {
		return creditPremium;
	}
	public void setCreditPremium(String creditPremium) {
		this.creditPremium = creditPremium;
	}

	public String getCreditNormal() {
		return creditNormal;
	}

	public void setCreditNormal(String creditNormal) {
		this.creditNormal = creditNormal;
	}

	public String getCustNetDL2() {
		return custNetDL2;
	}

	public void setCustNetDL2(String custNetDL2) {
		this.custNetDL2 = custNetDL2;
	}

	public String getCustNetDG2() {
		return custNetDG2;
	}

	public void setCustNetDG2(String custNetDG2) {
		this.custNetDG2 = custNetDG2;
	}

	/**
	 * The getter and setter names upper-case the DL and DG prefixes (getDLCorporate,
	 * setDGPremium), while the fields are lower case.
	 */
	public String getDLCorporate() {
		return dlCorporate;
	}

	public void setDLCorporate(String dlCorporate) {
		this.dlCorporate = dlCorporate;
	}

	public String getDGCorporate() {
		return dgCorporate;
	}

	public void setDGCorporate(String dgCorporate) {
		this.dgCorporate = dgCorporate;
	}

	public String getDLPremium() {
		return dlPremium;
	}

	public void setDLPremium(String dlPremium) {
		this.dlPremium = dlPremium;
	}

	public String getDGPremium() {
		return dgPremium;
	}

	public void setDGPremium(String dgPremium) {
		this.dgPremium = dgPremium;
	}

	public String getAmexMDRPer() {
		return amexMDRPer;
	}

	public void setAmexMDRPer(String amexMDRPer) {
		this.amexMDRPer = amexMDRPer;
	}

	public String getAdvanceRent() {
		return advanceRent;
	}

	public void setAdvanceRent(String advanceRent) {
		this.advanceRent = advanceRent;
	}

	public String getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(String serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	/**
	 * billingDate is stored as given, and no date format is enforced.
	 */
	public String getBillingDate() {
		return billingDate;
	}

	public void setBillingDate(String billingDate) {
		this.billingDate = billingDate;
	}

	public String getAmexActivated() {
		return amexActivated;
	}

	/**
	 * amexActivated is a String rather than a boolean, so its value is whatever text the setter
	 * was given.
	 */
	public void setAmexActivated(String amexActivated) {
		this.amexActivated = amexActivated;
	}

	/**
	 * maxValPerTxn, txnCountLimit and maxValPerDayTxn are Strings, and nothing here compares any
	 * value against them.
	 */
	public String getMaxValPerTxn() {
		return maxValPerTxn;
	}

	public void setMaxValPerTxn(String maxValPerTxn) {
		this.maxValPerTxn = maxValPerTxn;
	}

	public String getTxnCountLimit() {
		return txnCountLimit;
	}

	public void setTxnCountLimit(String txnCountLimit) {
		this.txnCountLimit = txnCountLimit;
	}

	public String getMaxValPerDayTxn() {
		return maxValPerDayTxn;
	}

	public void setMaxValPerDayTxn(String maxValPerDayTxn) {
		this.maxValPerDayTxn = maxValPerDayTxn;
	}
}
