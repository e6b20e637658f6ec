/*
 * Callback pair reporting an item id and item value being selected or removed.
 */
package com.draleren.ambassador.listeners;

public interface OnCustomerCashItemSelectedListener {
    void onItemSelected(int id, int item);
    void onItemRemoved(int id, int item);
}
