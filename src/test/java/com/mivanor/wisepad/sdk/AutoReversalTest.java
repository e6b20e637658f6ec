package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.bbpos.bbdevice.BBDeviceController;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;

import java.util.Hashtable;

import org.junit.Test;

public class AutoReversalTest extends GatewayJobTest {

    @Test public void saleIsReversedWhenTheCardDeclinesAfterApproval() throws Exception {
        Hashtable<String, String> card = BBDeviceController.testCard("4111111111111111");
        card.put("removeBeforeResult", "true");
        BBDeviceController.insertedCard = card;
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.CardSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "75.00"));
        waitFor(() -> gateway.sales.size() > 0 && gateway.sales.get(0).containsKey("reversed"));
        assertEquals("TERMINATED", gateway.sales.get(0).get("reversed"));
        assertFalse(result.getBooleanExtra("status", true));
    }

    /** A sale the gateway declines (an EMI plan it does not offer): the card declines too, the decline reaches the app and nothing is reversed. */
    @Test public void saleTheGatewayDeclinesIsNotReversed() throws Exception {
        Result r = new Result();
        controller().authenticateMerchant("9876543210", "123456", r);
        LoginResponseData session = r.await();
        readCard("12000.00");
        controller().processEMISaleOnline(session.getReferenceId(), session.getSessionTokeniser(), "12000.00", "0.00", "9000000001", "", "", "", false, false, "",
                "12", "", "", "", "", "", "", "", "", "", "", "", r = new Result());
        CardSaleResponseData sale = r.await();
        assertFalse(sale.getResponseStatus());
        assertEquals("Unknown EMI plan", sale.getResponseFailureReason());
        for (java.util.Map<String, String> request : gateway.requests) assertNotEquals("wm52", request.get("act"));
    }
}
