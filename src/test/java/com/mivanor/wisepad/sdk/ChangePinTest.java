package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class ChangePinTest extends GatewayJobTest {

    @Test public void changePin() throws Exception {
        Intent result = runAction(new Intent("mswipe.wisepad.sdk.ChangePassword").putExtra("username", "9876543210").putExtra("password", "123456")
                .putExtra("orignalPassword", "123456").putExtra("newPassword", "654321"));
        assertTrue(result.getStringExtra("errMsg"), result.getBooleanExtra("status", false));
        assertEquals("654321", gateway.merchants.get("9876543210").password);
    }
}
