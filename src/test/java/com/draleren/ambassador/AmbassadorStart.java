package com.draleren.ambassador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.WebPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/*
 * Starts the backend stand-in and the app's launcher under Robolectric and prints the login screen;
 * then logs in as the seeded ambassador (-DcountryCode=, -Dmobile=, -Dpassword= for another) and prints home (or the
 * training module it opens).
 */
public class AmbassadorStart extends AmbassadorTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Ambassador backend stand-in at " + backend.url);
        print("Login screen", Robolectric.buildActivity(LoginActivity.class).setup().get());
        LoginActivity login = logIn(System.getProperty("countryCode", "91"), System.getProperty("mobile", "9876543210"), System.getProperty("password", "drive123"));
        View error = login.findViewById(R.id.activity_login_error_tv);
        await(() -> login.isFinishing() || error.getVisibility() == View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (!login.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Asked: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ". " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " Login.");
            logInHere(login);
            await(() -> login.isFinishing() || error.getVisibility() == View.VISIBLE);
        }
        if (!login.isFinishing()) {
            print("Login refused", login);
            return;
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(WebPageActivity.class.getName())) {
            System.out.println("Training module (training_status below 100; back does not leave it): " + next.getStringExtra("url"));
            return;
        }
        print("Home", Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    static void print(String title, Activity activity) {
        System.out.println(title + ":");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
