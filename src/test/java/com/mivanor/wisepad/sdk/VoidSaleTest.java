package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mivanor.standin.GatewayStandIn;
import com.mivanor.wisepad.sdk.view.voidsale.MSVoidSaleTxtDetailsActivity;

import java.util.Map;

import org.junit.Test;

public class VoidSaleTest extends GatewayJobTest {

    @Override protected void onScreen(Activity screen) throws InterruptedException {
        if (!(screen instanceof MSVoidSaleTxtDetailsActivity)) return;
        controller();
        screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
    }

    @Test public void voidCardSale() throws Exception {
        Map<String, String> sale = GatewayStandIn.map("type", "Card", "amount", "99.00", "last4", "1111", "stan", "77", "voucher", "12",
                "auth", "A77", "rrn", "634577", "date", GatewayStandIn.now("yyyy-MM-dd HH:mm:ss"), "merchant", "9876543210");
        gateway.sales.add(sale);
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.VoidSaleAction").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("Amount", "99.00").putExtra("Last4digits", "1111"));
        assertTrue(result.getStringExtra("errorMsg"), result.getBooleanExtra("status", false));
        assertEquals("true", sale.get("voided"));
    }
}
