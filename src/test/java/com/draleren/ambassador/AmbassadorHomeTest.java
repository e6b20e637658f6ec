package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draleren.ambassador.activity.AmbassadorCheckInActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.SessionManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home after logging in: the ambassador, the profile request, the shift, logging out. */
public class AmbassadorHomeTest extends AmbassadorTestBase {

    static MainActivity home() throws Exception {
        LoginActivity login = logIn("9876543210", "drive123");
        await(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void homeShowsTheAmbassadorAndStartsTheShift() throws Exception {
        MainActivity home = home();
        TextView headerName = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_header_ambassador_name_tv);
        assertEquals("Ravi Kumar", headerName.getText().toString());
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.activity_main_name_tv)).getText().toString());
        // the last check-in stored at login is not today's: the daily check-in opens
        assertEquals(AmbassadorCheckInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        await(() -> "fully_vaccinated".equals(SessionManager.INSTANCE.getAmbassadorVaccinationStatus()));

        assertFalse(SessionManager.INSTANCE.getAmbOnShift());
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.shift_btn).performClick();
        await(SessionManager.INSTANCE::getAmbOnShift);
        assertTrue(backend.amb(101).getAsJsonObject("amb_details").get("amb_on_shift").getAsBoolean());
        assertEquals(home.getString(R.string.on_shift_lbl), ((TextView) home.findViewById(R.id.activity_main_shift_tv)).getText().toString());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndShowsLogin() throws Exception {
        MainActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertLoggedOut(home);
    }

    @Test
    public void userWhoIsNotAnAmbassadorIsFreedOnLogout() throws Exception {
        LoginActivity login = logIn("65", "81234567", "asp456");
        await(login::isFinishing);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).findViewById(R.id.logout_btn).performClick();
        await(() -> !SessionManager.INSTANCE.isUserLoggedIn());
        assertLoggedOut(home);
    }

    static void assertLoggedOut(MainActivity home) {
        Intent next;
        do next = shadowOf(home).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertFalse(SessionManager.INSTANCE.isUserLoggedIn());
        assertEquals(0, SessionManager.INSTANCE.getAmbassadorId());
    }
}
