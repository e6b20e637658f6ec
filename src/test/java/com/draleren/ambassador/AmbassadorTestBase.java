package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draleren.ambassador.activity.ForgotPasswordActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Countries;
import com.draleren.ambassador.services.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import stubs.backend.Backend;

/** What the Ambassador tests share: the backend stand-in, a fresh session, logging in, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AmbassadorTestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.begin();
        // a System.exit(0) from the app's threads (a timer left from an earlier test among them) must not end the test JVM
        if (!(System.getSecurityManager() instanceof NoExit)) System.setSecurityManager(new NoExit());
    }

    static Backend backend;

    @Before
    public void freshSession() throws Exception {
        backend = Backend.begin();
        SessionManager.INSTANCE.clearSharedPreferences();
        // a static of the app's process: each test is a fresh start
        com.draleren.ambassador.constants.AppConstants.isQueueCancelled = false;
        // what the manifest merger's provider does on a device: gives Picasso its context
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the alarm a pushed task rings (assets alarm.mp3): Robolectric's player needs to be told it can play it;
        // a day long, as the looping alarm's replay at its end spins the paused looper for ever
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        // FileProvider keeps the roots of the first test's files folder; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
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
        return logIn("91", mobile, password);
    }

    static LoginActivity logIn(String countryCode, String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner countries = login.findViewById(R.id.activity_login_country_code_sp);
        for (int i = 0; i < countries.getCount(); i++)
            if (((Countries.Country) countries.getItemAtPosition(i)).getCountryCode().equals(countryCode))
                countries.setSelection(i);
        ((EditText) login.findViewById(R.id.activity_login_mobile_etv)).setText(mobile);
        ((EditText) login.findViewById(R.id.activity_login_password_etv)).setText(password);
        login.findViewById(R.id.activity_login_btn).performClick();
        Intent service = shadowOf(login.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SocketService.class, service).create();
        return login;
    }

    /** Answers the login screen's question about the account on another device with login, and runs the socket service it binds with that login. */
    static void logInHere(LoginActivity login) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(SocketService.class, shadowOf(login.getApplication()).getNextStartedService()).bind();
    }

    /** Runs the main looper until the condition holds (the websocket answers on its own thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The camera (a device): answers the screen's capture intent with a picture of the colour in the file it names (none: the camera gave no file). */
    static void shoot(Activity a, Integer colour) throws Exception {
        Intent capture;
        do {
            await(() -> shadowOf(a).peekNextStartedActivity() != null);
            capture = shadowOf(a).getNextStartedActivity();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String root = uri.getPathSegments().get(0);
        if (colour != null) try (FileOutputStream out = new FileOutputStream(new File(root.equals("files") ? a.getFilesDir() : a.getExternalFilesDir(null), uri.getPath().substring(root.length() + 2)))) {
            Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            b.eraseColor(colour);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            if (!Thread.currentThread().getName().equals("main")) // surefire's own end of the JVM is let through
                throw new SecurityException("System.exit(" + status + ") in a test");
        }
    }
}
