package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draleren.ambassador.activity.ForgotPasswordActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** Logging in from the launcher through SocketService's websocket to the backend stand-in. */
public class AmbassadorLoginTest extends AmbassadorTestBase {

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        final LoginActivity login = logIn("9876543210", "drive123");
        await(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(101, SessionManager.INSTANCE.getAmbassadorId());
        assertEquals("Ravi Kumar", SessionManager.INSTANCE.getAmbassadorName());
        assertTrue(SessionManager.INSTANCE.isUserLoggedIn());
    }

    @Test
    public void accountOnAnotherDeviceIsLoggedInHereWhenTheUserAgrees() throws Exception {
        backend.amb(101).getAsJsonObject("amb_details").addProperty("device_id", "another-phone");
        final LoginActivity login = logIn("9876543210", "drive123");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.change_device_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SessionManager.INSTANCE.isUserLoggedIn());
        // the login with change_device goes out on the service's socket as the service is bound with it
        logInHere(login);
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SessionManager.INSTANCE.getUuid(), backend.amb(101).getAsJsonObject("amb_details").get("device_id").getAsString());
        assertTrue(SessionManager.INSTANCE.isUserLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        final LoginActivity login = logIn("9876543210", "wrong");
        final TextView error = login.findViewById(R.id.activity_login_error_tv);
        await(() -> "Incorrect password".contentEquals(error.getText()));
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.INSTANCE.isUserLoggedIn());
    }

    @Test
    public void forgotPasswordPostsTheMobileAndReturnsToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_mobile_etv)).setText("9876543210");
        login.findViewById(R.id.activity_login_forgot_password_tv).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        activity.nextButtonClicked(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals("9876543210", backend.db.getAsJsonArray("password_resets").get(0).getAsJsonObject().get("mobile").getAsString());
        assertEquals("91", backend.db.getAsJsonArray("password_resets").get(0).getAsJsonObject().get("country_code").getAsString());
        assertEquals("9876543210", shadowOf(activity).getResultIntent().getStringExtra("customer_mobile"));
    }
}
