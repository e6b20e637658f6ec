/*
 * Callbacks taking an id with a selection flag, and an id that was removed.
 */
package com.draleren.ambassador.listeners;

public interface OnItemSelectedListener {
    void onItemSelected(int id, boolean isSelect);
    void onItemRemoved(int id);

}
