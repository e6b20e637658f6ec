/*
 * Holds card sale and void totals as Strings, all empty until set.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CardSummaryDetailsResponseData extends MSDataStore implements Serializable{

	// Card Data specific
	private String cardSaleAmount = "";
	private String voidSaleAmount = "";
	private String cardSaleCount = "";
	private String voidSaleCount = "";
	/**
	 * totalAmount is stored as given. Nothing here computes it from cardSaleAmount and
	 * voidSaleAmount, so it matches them only if the caller sets it that way.
	 */
	private String totalAmount = "";
	/**
	 * Likewise, totalSwipesAndVoids is set directly and is not summed from cardSaleCount and
	 * voidSaleCount.
	 */
	private String totalSwipesAndVoids = "";

	public String getCardSaleAmount() {
		return cardSaleAmount;
	}

	public void setCardSaleAmount(String cardSaleAmount) {
		this.cardSaleAmount = cardSaleAmount;
	}

	public String getVoidSaleAmount() {
		return voidSaleAmount;
	}

	public void setVoidSaleAmount(String voidSaleAmount) {
		this.voidSaleAmount = voidSaleAmount;
	}

	/**
	 * The counts are Strings as well, so any arithmetic on them needs parsing first.
	 */
	public String getCardSaleCount() {
		return cardSaleCount;
	}

	public void setCardSaleCount(String cardSaleCount) {
		this.cardSaleCount = cardSaleCount;
	}

	public String getVoidSaleCount() {
		return voidSaleCount;
	}

	public void setVoidSaleCount(String voidSaleCount) {
		this.voidSaleCount = voidSaleCount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalSwipesAndVoids() {
		return totalSwipesAndVoids;
	}

	public void setTotalSwipesAndVoids(String totalSwipesAndVoids) {
		this.totalSwipesAndVoids = totalSwipesAndVoids;
	}
}
