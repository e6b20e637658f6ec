package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.bbpos.bbdevice.BBDeviceController;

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
}
