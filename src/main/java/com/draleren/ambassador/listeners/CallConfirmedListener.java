/*
 * Callback pair: a confirmed call's duration, and a per-lead-id allow-or-deny result.
 */
package com.draleren.ambassador.listeners;

public interface CallConfirmedListener {
    void onCallConfirmed(long duration);
    void allowToPlaceCall(int leadId, boolean isSucessfull);
}
