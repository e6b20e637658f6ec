package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bbpos.bbdevice.BBDeviceController;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleSignatureActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardSaleTest extends GatewayJobTest {

    @Override protected void onScreen(Activity screen) throws InterruptedException {
        if (!(screen instanceof MSCardSaleSignatureActivity)) return;
        sign(screen.findViewById(R.id.cardsalereceiptview_CSRV_receipt));
        controller(); // the controller takes one request every two seconds
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        // the upload's answer comes in a dialog; OK closes the screen
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes).performClick();
    }

    /** The customer signs on the receipt's signature pad. */
    private static void sign(android.view.View v) {
        if (v.getClass().getSimpleName().equals("SignatureView")) {
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 90, 30, 0));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sign(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    @Test public void cardSaleWithSignatureAndReceipt() throws Exception {
        BBDeviceController.insertedCard = BBDeviceController.testCard("4111111111111111");
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.CardSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "250.00").putExtra("MobileNumber", "9000000001").putExtra("isSignatureRequired", true));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        Map<String, String> sale = gateway.sales.get(0);
        assertEquals("250.00", sale.get("amount"));
        assertEquals("1111", sale.get("last4"));
        assertEquals(sale.get("auth"), result.getStringExtra("AuthCode"));
        assertEquals(gateway.requests.get(gateway.requests.size() - 1).toString(), "uploaded", sale.get("receipt"));
    }
}
