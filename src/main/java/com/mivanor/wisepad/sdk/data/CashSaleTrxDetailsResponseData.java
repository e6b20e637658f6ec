/*
 * Wraps a list of CashSaleData rows. The list starts empty, and the getter returns the stored list
 * itself, so changes made through it are kept.
 */
package com.mivanor.wisepad.sdk.data;

import java.util.ArrayList;

public class CashSaleTrxDetailsResponseData extends MSDataStore{

    private static final long serialVersionUID = 1L;

    private ArrayList<CashSaleData> cashSaleData = new ArrayList<CashSaleData>();

    public ArrayList<CashSaleData> getCashSaleData() {
        return cashSaleData;
    }

    public void setCashSaleData(ArrayList<CashSaleData> cashSaleData) {
        this.cashSaleData = cashSaleData;
    }
}
