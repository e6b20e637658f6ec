/*
 * Single callback receiving a server response as a raw string.
 */
package com.draleren.ambassador.listeners;

public interface ServerRunningTestingListener {
    void getResponse(String response);
}
