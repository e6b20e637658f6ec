/*
 * Single callback receiving the id of a successfully uploaded challan.
 */
package com.draleren.ambassador.listeners;

public interface OnUploadChallan {
    void uploadSuccess(int challanId);
}
