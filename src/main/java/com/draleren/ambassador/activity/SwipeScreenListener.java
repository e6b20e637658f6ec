/*
 * Contract for handing a raw JSON data string to a screen.
 */
package com.draleren.ambassador.activity;

public interface SwipeScreenListener {
    void setData(String data);
}
