package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.ProfileActivity;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The drawer's screens, each opened from home, loading from the backend stand-in and doing its action. */
public class AmbassadorDrawerTest extends AmbassadorTestBase {

    static MainActivity home;

    /** Logs in and starts the screen the drawer item opens. */
    static <T extends Activity> T open(int item) throws Exception {
        home = AmbassadorHomeTest.home();
        home.onNavigationItemSelected(new RoboMenuItem(item));
        return next(home);
    }

    /** Starts the next screen the activity opened (past the daily check-in home opens first). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()).getComponent().getClassName().endsWith("CheckInActivity")) ;
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** The views with this id under root, in the order shown. */
    static List<View> all(View root, int id, List<View> found) {
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) all(((ViewGroup) root).getChildAt(k), id, found);
        return found;
    }

    /** What the screen shows: its visible texts. */
    static String text(View root) {
        if (root.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "|" : "");
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) s.append(text(((ViewGroup) root).getChildAt(k)));
        return s.toString();
    }

    /** Lets 200 ms pass on the loopers' clock (Picasso batches its answers for that long). */
    static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    @Test
    public void profileShowsDetailsLicenceAndIdCardAndChangesTheLanguage() throws Exception {
        home = AmbassadorHomeTest.home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        ProfileActivity profile = next(home);
        await(() -> text(profile).contains("State Bank of India|SBIN0001234|30012345678|4.5|12 MG Road, Bengaluru|9876543210|"));
        assertTrue(text(profile).contains("21 North Valet|Meena Iyer|9800011122|2021-03-01|Sunday|Day|"));
        // the licence photos the profile names are saved for the licence dialog
        await(() -> later() && new File(UtilityMethods.getInternalDirectory(profile), profile.getString(R.string.driving_license_front_fileName, "101")).exists());
        profile.findViewById(R.id.activity_profile_dl_arrow_iv).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_driving_license_front_delete_iv).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        profile.findViewById(R.id.id_arrow_iv).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ravi Kumar|O+|"));
        ShadowDialog.getLatestDialog().dismiss();

        profile.findViewById(R.id.languageSettingsArrowiv).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> backend.amb(101).getAsJsonObject("amb_details").get("locale").getAsString().equals("hi_IN"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertEquals(profile.getPackageManager().getLaunchIntentForPackage(profile.getPackageName()).getComponent(), restart.getComponent());
        assertEquals("hi", Robolectric.buildActivity(Activity.class, restart).get().getResources().getConfiguration().locale.getLanguage());
    }
}
