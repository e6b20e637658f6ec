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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdkLoginScreenTest {
    @Test public void loginScreenOpens() {
        // the gateway setting points at this machine (nothing listens there in this test)
        RuntimeEnvironment.getApplication().getSharedPreferences("mswipeprefrences", 0).edit()
                .putString("gatewayBaseUrl", "http://localhost:1/").commit();
        MSLoginActivity a = Robolectric.buildActivity(MSLoginActivity.class).setup().get();
        assertEquals("Login", ((TextView) a.findViewById(R.id.topbar_LBL_heading)).getText().toString());
        assertFalse(a.findViewById(R.id.login_BTN_signin).isEnabled());
    }
}
