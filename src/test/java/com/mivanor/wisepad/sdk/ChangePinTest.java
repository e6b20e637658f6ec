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
        // the next logins (the SDK cleared its preferences) reach the gateway: the new PIN is taken, the old one refused
        assertTrue(runAction(new Intent("mswipe.wisepad.sdk.LoginAction").putExtra("username", "9876543210").putExtra("password", "654321"))
                .getBooleanExtra("status", false));
        Intent old = runAction(new Intent("mswipe.wisepad.sdk.LoginAction").putExtra("username", "9876543210").putExtra("password", "123456"));
        assertEquals("Invalid merchant id or password", old.getStringExtra("errMsg"));
    }
}
