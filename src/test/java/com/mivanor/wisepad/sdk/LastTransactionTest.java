package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.view.lasttransaction.MSLastTransactionActivity;

import org.junit.Test;

public class LastTransactionTest extends GatewayJobTest {
    private String shownAmount, shownStatus, shownNotes;

    @Override protected void onScreen(Activity screen) throws InterruptedException {
        if (!(screen instanceof MSLastTransactionActivity)) return;
        TextView amount = screen.findViewById(R.id.lasttxstatus_TXT_totalamount);
        waitFor(() -> amount.getText().length() > 0);
        shownAmount = amount.getText().toString();
        shownStatus = ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_status)).getText().toString();
        shownNotes = ((TextView) screen.findViewById(R.id.lasttxstatus_TXT_notes)).getText().toString();
        screen.findViewById(R.id.lasttxstatus_BTN_done).performClick();
    }

    @Test public void lastTransaction() throws Exception {
        cardSale("99.00");
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.LastTrx").putExtra("username", "9876543210").putExtra("password", "123456"));
        assertTrue(result.getBooleanExtra("status", false));
        assertTrue(shownAmount, shownAmount.endsWith("99.00"));
        assertEquals("approved", shownStatus.toLowerCase());
        assertEquals("order 7", shownNotes);
    }

    /** A card sale verified by its RRN (verifyTransactionStatus); a number the gateway never issued is refused. */
    @Test public void verifyTransaction() throws Exception {
        java.util.Map<String, String> sale = cardSale("99.00");
        Result r = new Result();
        // the SDK sends its fourth argument as the invoice or reference number to verify (mer_invoiceno)
        controller().verifyTransactionStatus("", "", "", sale.get("rrn"), r);
        InvoiceTransactionDetailsResponseData v = r.await();
        assertTrue(v.getResponseFailureReason(), v.getResponseStatus());
        assertEquals(sale.get("auth"), v.getAuthCode());
        assertEquals("99.00", v.getAmount());
        controller().verifyTransactionStatus("", "", "", "999999", r = new Result());
        assertEquals("Invalid invoice or Ref. No.", r.<InvoiceTransactionDetailsResponseData>await().getResponseFailureReason());
    }
}
