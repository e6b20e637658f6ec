package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdkLoginScreenTest {
    @Test public void loginScreenOpens() {
        // the gateway setting points at this machine (nothing listens there in this test)
        System.setProperty("mswipe.gateway", "http://localhost:1/");
        MSLoginActivity a = Robolectric.buildActivity(MSLoginActivity.class).setup().get();
        assertEquals("Login", ((TextView) a.findViewById(R.id.topbar_LBL_heading)).getText().toString());
        assertFalse(a.findViewById(R.id.login_BTN_signin).isEnabled());
        // a user id too short, sent with the keyboard's Done: the message names the length
        ((TextView) a.findViewById(R.id.login_TXT_merchantid)).setText("98765");
        TextView pin = a.findViewById(R.id.login_TXT_merchantpassword);
        pin.setText("123456");
        pin.requestFocus();
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(pin); // Robolectric's activity reports no focus of its own
        pin.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Length of the user id should be 10 characters",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info)).getText().toString());
    }
}
