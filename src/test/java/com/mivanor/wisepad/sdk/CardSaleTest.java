package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.simplyprint.SimplyPrintController;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.component.OnClickCardSaleReceiptViewListener;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.manager.services.MswipePrinterService;
import com.mivanor.wisepad.sdk.view.cardsale.MSCardSaleSignatureActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CardSaleTest extends GatewayJobTest {
    private String receiptMessage;

    @Override protected void onScreen(Activity screen) throws InterruptedException {
        if (!(screen instanceof MSCardSaleSignatureActivity)) return;
        sign(screen.findViewById(R.id.cardsalereceiptview_CSRV_receipt));
        // Print: the printer is not connected yet, OK connects it and the receipt prints; the printer's answer comes in a dialog
        screen.findViewById(R.id.creditsale_REL_print_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_RLT_yes).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && info().startsWith("Printer"));
        assertEquals("Printer command success", info());
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_RLT_yes).performClick();
        controller(); // the controller takes one request every two seconds
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        // the upload's answer comes in a dialog; OK closes the screen
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes) != null
                && ShadowDialog.getLatestDialog().isShowing());
        receiptMessage = info();
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes).performClick();
    }

    private static String info() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info)).getText().toString();
    }

    /** A card sale signed, printed on the paired printer and its receipt sent. */
    @Test public void cardSaleWithSignatureAndReceipt() throws Exception {
        BBDeviceController.insertedCard = BBDeviceController.testCard("4111111111111111");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MswipePrinterService.class), new ComponentName(app, MswipePrinterService.class),
                Robolectric.setupService(MswipePrinterService.class).onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        SimplyPrintController.paper.reset();
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.CardSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "250.00").putExtra("MobileNumber", "9000000001").putExtra("isSignatureRequired", true)
                .putExtra("isPrinterSupported", true).putExtra("isPrintSignatureOnReceipt", true).putExtra("Notes", "Tom & Jerry <VIP>"));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        Map<String, String> sale = gateway.sales.get(0);
        assertEquals("250.00", sale.get("amount"));
        assertEquals("1111", sale.get("last4"));
        assertEquals("Tom & Jerry <VIP>", sale.get("notes"));
        assertEquals(sale.get("auth"), result.getStringExtra("AuthCode"));
        assertEquals("receipt successfully uploaded.", receiptMessage);
        String paper = SimplyPrintController.paper.toString("US-ASCII");
        assertTrue(paper, paper.contains("DATE: " + sale.get("date")) && paper.contains("MID: MID3210  TID: TID3210")
                && paper.contains("APPR CD: " + sale.get("auth") + "  RRN: " + sale.get("rrn")) && paper.contains("AMOUNT: INR 250.00"));
    }

    /** A receipt laid out without its signature pad: its Submit reaches the app, and it has no signature image to send. */
    @Test public void receiptWithoutSignaturePad() {
        CardSaleReceiptView view = new CardSaleReceiptView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.signature_visibility, "false").addAttribute(R.attr.actionbuttons_enable, "true").build());
        CardSaleResponseData sale = new CardSaleResponseData();
        sale.setSignatureRequired(true);
        view.setCardSaleResponseData(sale, "INR");
        java.util.List<View> submitted = new java.util.ArrayList<View>();
        view.setOnClickCardSaleReceiptViewListener(new OnClickCardSaleReceiptViewListener() {
            @Override public void onClickClear(View v) { }
            @Override public void onClickSubmit(View v) { submitted.add(v); }
        });
        java.util.ArrayList<View> submit = new java.util.ArrayList<View>();
        view.findViewsWithText(submit, "Submit", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, submitted.size());
        assertNull(view.getCardSaleSignatureData());
    }

    /** On a device whose language writes a decimal comma the card is charged the amount asked. */
    @Test public void saleOnDecimalCommaDevice() throws Exception {
        java.util.Locale device = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            assertEquals("250.00", cardSale("250.00").get("amount"));
        } finally {
            java.util.Locale.setDefault(device);
        }
    }

    /** A sale with cash (CashAtPosAction) goes to the gateway as one: the cash travels with the card sale. */
    @Test public void saleWithCash() throws Exception {
        BBDeviceController.insertedCard = BBDeviceController.testCard("5555555555554444");
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.CashAtPosAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("cashAmount", "500.00").putExtra("MobileNumber", "9000000001"));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        assertEquals("500.00", gateway.sales.get(0).get("cash"));
        assertEquals("500.00", gateway.sales.get(0).get("amount")); // the card is charged the cash asked, once
        assertTrue(result.getStringExtra("receiptDetail"), result.getStringExtra("receiptDetail").contains("<TOTALAMOUNT>500.00</TOTALAMOUNT>"));
        assertEquals(gateway.sales.get(0).get("auth"), result.getStringExtra("AuthCode"));
    }
}
