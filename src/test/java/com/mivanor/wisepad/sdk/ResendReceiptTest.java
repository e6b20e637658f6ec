package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;

import java.util.Map;

import org.junit.Test;

public class ResendReceiptTest extends GatewayJobTest {

    @Test public void resendReceiptOfKnownSaleOnly() throws Exception {
        Map<String, String> sale = cardSale("99.00");
        Result login = new Result();
        controller().authenticateMerchant("9876543210", "123456", login);
        LoginResponseData session = login.await();

        Result resend = new Result();
        controller().processResendReceipt(session.getReferenceId(), session.getSessionTokeniser(), "9000000002", sale.get("rrn"), sale.get("auth"), resend);
        MSDataStore r = resend.await();
        assertTrue(r.getResponseFailureReason(), r.getResponseStatus());
        assertEquals("9000000002", sale.get("receiptSentTo"));

        Result unknown = new Result();
        controller().processResendReceipt(session.getReferenceId(), session.getSessionTokeniser(), "9000000002", "999999", "A00", unknown);
        assertFalse(unknown.<MSDataStore>await().getResponseStatus());
    }
}
