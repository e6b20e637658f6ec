package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;

import org.junit.Test;

public class MerchantLoginTest extends GatewayJobTest {

    @Test public void loginThenLogout() throws Exception {
        Intent login = new Intent("mswipe.wisepad.sdk.LoginAction").putExtra("username", "9876543210").putExtra("password", "123456");
        Intent result = runAction(login);
        assertTrue(result.getBooleanExtra("status", false));
        assertEquals("REF1001", result.getStringExtra("Reference_Id"));
        assertEquals("REF1001", AppPreferences.getReferenceId());

        runAction(new Intent("mswipe.wisepad.sdk.LogOut"));
        assertEquals(android.app.Activity.RESULT_OK, resultCode);
        assertEquals("", AppPreferences.getReferenceId());
    }

    /** The login paused while the gateway answers (a call comes in) shows its progress again when it comes back. */
    @Test public void progressShownAgainAfterPause() throws Exception {
        controller();
        org.robolectric.android.controller.ActivityController<?> c;
        android.app.Dialog progress;
        synchronized (gateway) { // the gateway answers once the screen is back
            c = org.robolectric.Robolectric.buildActivity(com.mivanor.wisepad.sdk.view.MSAPKHandlerActivity.class,
                    new Intent("mswipe.wisepad.sdk.LoginAction").putExtra("username", "9876543210").putExtra("password", "123456")).setup();
            progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            c.pause().resume();
            assertTrue(progress.isShowing());
        }
        assertTrue(followResults(c.get()).getBooleanExtra("status", false));
        assertFalse(progress.isShowing());
    }

    @Test public void wrongPasswordIsRefused() throws Exception {
        Result r = new Result();
        controller().authenticateMerchant("9876543210", "654321", r);
        LoginResponseData data = r.await();
        assertFalse(data.getResponseStatus());
        assertEquals("Invalid merchant id or password", data.getResponseFailureReason());
    }
}
