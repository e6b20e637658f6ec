package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.draleren.ambassador.activity.ForgotPasswordActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.services.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Logging in from the launcher through SocketService's websocket to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmbassadorLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.begin();
    }

    static Backend backend;

    @Before
    public void freshSession() throws Exception {
        backend = Backend.begin();
        SessionManager.INSTANCE.clearSharedPreferences();
    }

    /** SocketService's position timer (static, 20 s after login) ends the JVM when the position is 0 or nobody is logged in. */
    @After
    public void stopPositionTimer() throws Exception {
        Field timer = SocketService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null)
            ((Timer) timer.get(null)).cancel();
        timer.set(null, null);
    }

    /** Types the mobile number and password on the login screen, taps login and runs the socket service it starts. */
    static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_mobile_etv)).setText(mobile);
        ((EditText) login.findViewById(R.id.activity_login_password_etv)).setText(password);
        login.findViewById(R.id.activity_login_btn).performClick();
        Intent service = shadowOf(login.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SocketService.class, service).create();
        return login;
    }

    /** Runs the main looper until the condition holds (the websocket answers on its own thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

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
