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
    private String receiptMessage;

    @Override protected void onScreen(Activity screen) throws InterruptedException {
        if (!(screen instanceof MSCardSaleSignatureActivity)) return;
        sign(screen.findViewById(R.id.cardsalereceiptview_CSRV_receipt));
        controller(); // the controller takes one request every two seconds
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        // the upload's answer comes in a dialog; OK closes the screen
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes) != null
                && ShadowDialog.getLatestDialog().isShowing());
        receiptMessage = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes).performClick();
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
        assertEquals("receipt successfully uploaded.", receiptMessage);
    }

    /** A sale with cash (CashAtPosAction) goes to the gateway as one: the cash travels with the card sale. */
    @Test public void saleWithCash() throws Exception {
        BBDeviceController.insertedCard = BBDeviceController.testCard("5555555555554444");
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.CashAtPosAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("cashAmount", "500.00").putExtra("MobileNumber", "9000000001"));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        assertEquals("500.00", gateway.sales.get(0).get("cash"));
        assertEquals("500.00", gateway.sales.get(0).get("amount")); // the card is charged the cash asked, once
        assertEquals(gateway.sales.get(0).get("auth"), result.getStringExtra("AuthCode"));
    }
}
