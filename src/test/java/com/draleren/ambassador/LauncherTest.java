package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends AmbassadorTestBase {

    @Test
    public void launcherShowsLoginWhenNobodyIsLoggedIn() {
        SessionManager.INSTANCE.clearSharedPreferences(); // the session object outlives a test's app
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_login_btn).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launcherOpensHomeWhenLoggedIn() {
        SessionManager.INSTANCE.setUserLoggedIn(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
