package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivanor.wisepad.sdk.data.ReceiptData;


import java.util.Map;

import org.junit.Test;

public class CashSaleTest extends GatewayJobTest {

    private Intent sale(Intent action) throws Exception {
        return runAction(action.putExtra("username", "9876543210").putExtra("password", "123456").putExtra("Amount", "150.00")
                .putExtra("Notes", "order 7").putExtra("MobileNumber", "9000000001"));
    }

    @Test public void cashSaleWithReceipt() throws Exception {
        Intent result = sale(new Intent("mswipe.wisepad.sdk.CashSaleAction"));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        Map<String, String> sale = gateway.sales.get(0);
        assertEquals("Cash", sale.get("type"));
        assertEquals("150.00", sale.get("amount"));
        assertEquals(sale.get("voucher"), result.getStringExtra("mVoucherNo"));
        assertEquals("uploaded", sale.get("receipt"));
        ReceiptData receipt = (ReceiptData) result.getSerializableExtra("receiptData");
        assertEquals(sale.get("invoice"), receipt.invoiceNo);
        assertEquals("150.00", receipt.totalAmount);
    }

    @Test public void bankSaleWithReceipt() throws Exception {
        Intent result = sale(new Intent("mswipe.wisepad.sdk.BankSaleAction").putExtra("Cheque", "004512").putExtra("FormatedDate", "2026-12-10"));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        Map<String, String> sale = gateway.sales.get(0);
        assertEquals("Cheque", sale.get("type"));
        assertEquals("004512", sale.get("chequeNo"));
        assertEquals("uploaded", sale.get("receipt"));
        ReceiptData receipt = (ReceiptData) result.getSerializableExtra("receiptData");
        assertEquals(sale.get("invoice"), receipt.invoiceNo);
        assertEquals("150.00", receipt.totalAmount);
        assertEquals("004512", receipt.chequeNo);
    }

    /** A calling app that asked for an answer to every request sends a second cash sale while the first is going: it is told so. */
    @Test public void secondCashSaleWhileFirstIsGoingIsAnswered() throws Exception {
        Result login = new Result();
        controller().authenticateMerchant("9876543210", "123456", login);
        com.mivanor.wisepad.sdk.data.LoginResponseData session = login.await();
        MSWisepadController c = controller();
        c.setMultipelRequestTrxRespose(true);
        try {
            Result first = new Result(), second = new Result();
            c.processCashSaleOnline(session.getReferenceId(), session.getSessionTokeniser(), "150.00", "", "", "9000000001", "", "", "", "", "", "", "", "", "", "", "", first);
            c.processCashSaleOnline(session.getReferenceId(), session.getSessionTokeniser(), "60.00", "", "", "9000000001", "", "", "", "", "", "", "", "", "", "", "", second);
            com.mivanor.wisepad.sdk.data.MSDataStore refused = second.await();
            assertTrue("no answer to the second sale", refused != null);
            assertEquals("Multiple request exceeds...", refused.getResponseFailureReason());
            first.await();
        } finally {
            c.setMultipelRequestTrxRespose(false);
        }
    }
}
