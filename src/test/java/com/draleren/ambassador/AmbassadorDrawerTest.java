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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.activity.*;
import com.draleren.ambassador.datamodels.HistoryDetails;
import org.osmdroid.views.MapView;

import com.draleren.ambassador.utils.UtilityMethods;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The drawer's screens, each opened from home, loading from the backend stand-in and doing its action. */
@Config(qualifiers = "h3000dp")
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
        do {
            await(() -> shadowOf(from).peekNextStartedActivity() != null);
            i = shadowOf(from).getNextStartedActivity();
        } while (i.getComponent().getClassName().endsWith("CheckInActivity"));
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

    /** Lets time pass on the loopers' clock: for the next frame's layout, and Picasso batches its answers for 200 ms. */
    static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** Waits until the screen shows these texts, one after the other. */
    static void shows(Activity a, String texts) throws InterruptedException {
        try {
            await(() -> later() && text(a).contains(texts));
        } catch (AssertionError e) {
            throw new AssertionError("Not shown: " + texts + " in " + text(a));
        }
    }

    @Test
    public void profileShowsDetailsLicenceAndIdCardAndChangesTheLanguage() throws Exception {
        home = AmbassadorHomeTest.home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        ProfileActivity profile = next(home);
        shows(profile, "State Bank of India|SBIN0001234|30012345678|4.5|12 MG Road, Bengaluru|9876543210|");
        shows(profile, "21 North Valet|Meena Iyer|9800011122|2021-03-01|Sunday|Day|");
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

    @Test
    public void goalsShowTheGreetingAndTheDailyAndWeeklyTiers() throws Exception {
        GoalsActivity goals = open(R.id.nav_goals);
        shows(goals, "Keep going, Ravi!");
        shows(goals, "₹750|₹1500|₹200|₹500|");
        shows(goals, "Finish 8 tasks today for ₹500|Finish 40 tasks this week for ₹1500|");
        // today's two finished tasks are half of the first of two daily tiers; 22 of 30 weekly tasks, 11/15 of the first weekly tier
        assertEquals(25, ((ProgressBar) goals.findViewById(R.id.daily_tasks_pb)).getProgress());
        assertEquals(36, ((ProgressBar) goals.findViewById(R.id.weekly_tasks_pb)).getProgress());
    }

    @Test
    public void reportsShowTheSevenTypesTheDrawerSends() throws Exception {
        home = AmbassadorHomeTest.home();
        int[] items = {R.id.nav_attendance, R.id.nav_conveyance, R.id.nav_incentives, R.id.nav_deductions, R.id.nav_mishaps, R.id.nav_bank_details, R.id.nav_notifications};
        String[] shows = {"Login time|08:55:10|", "Reason|Metro to service centre|", "Weekly on-time login|", "Uniform missing|Amount|50|",
                "Flat tyre on delivery|", "IFSC|SBIN0001234|", "Helmet mandatory from Monday|"};
        for (int k = 0; k < items.length; k++) {
            home.onNavigationItemSelected(new RoboMenuItem(items[k]));
            Activity report = next(home);
            String row = shows[k];
            shows(report, row);
        }
    }

    @Test
    public void attendanceBankDetailsConveyanceAndIncentivesShowTheirType() throws Exception {
        home = AmbassadorHomeTest.home();
        Class<?>[] screens = {AttendanceActivity.class, BankDetailsActivity.class, ConveyanceActivity.class, IncentivesActivity.class};
        String[] shows = {"09:02:41", "30012345678", "Bus fare to pickup", "Daily target 8 tasks"};
        for (int k = 0; k < screens.length; k++) {
            home.startActivity(new Intent(home, screens[k]));
            Activity report = next(home);
            String row = shows[k];
            shows(report, row);
        }
    }

    @Test
    public void payoutShowsItsGroupsAndTheirItems() throws Exception {
        PayoutActivity payout = open(R.id.nav_payout);
        await(() -> text(payout).contains("Per task|") && text(payout).contains("Incentives|"));
        ((ExpandableListView) payout.findViewById(R.id.activity_payout_elv)).expandGroup(1);
        shows(payout, "On-time bonus|Share of task amount|");
    }

    @Test
    public void paymentListShowsTheSalaryReportOfTheMonthAndCycle() throws Exception {
        PaymentListActivity payments = open(R.id.nav_payment);
        shows(payments, "4550.0|");
        shows(payments, "Task earnings|₹4200|(+)|Incentives|₹500|(+)|Deductions|₹150|(-)|");
        ((Spinner) payments.findViewById(R.id.activity_payment_list_cycle_sp)).setSelection(1);
        shows(payments, "3975.0|");
        shows(payments, "Conveyance|₹75|");
    }

    @Test
    public void transactionHistoryListsThePaymentsAndOpensTheirDetails() throws Exception {
        home = AmbassadorHomeTest.home();
        ArrayList<HistoryDetails> list = new ArrayList<>();
        for (String invoice : new String[]{"INV-5001", "INV-5002"}) {
            HistoryDetails h = new HistoryDetails();
            h.TrxDate = "11 Dec 2026 10:15 AM";
            h.TrxAmount = "4200";
            h.TrxType = "VISA";
            h.TrxStatus = "Approved";
            h.TrxNotes = "Periodic service,Anita Rao,9845012345";
            h.CardLastFourDigits = "4242";
            h.MerchantInvoice = invoice;
            h.AuthNo = "AUTH-" + invoice;
            list.add(h);
        }
        home.startActivity(new Intent(home, TransactionHistoryActivity.class).putParcelableArrayListExtra("payment_history", list));
        Activity history = next(home);
        RecyclerView rows = history.findViewById(R.id.activity_transaction_history_rv);
        await(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        Activity detail = next(history);
        shows(detail, "11 Dec 2026|Anita Rao|9845012345|");
        shows(detail, "Periodic service|INV-5002|4242|-|MSW1001|10:15 AM|-|AUTH-INV-5002|VISA|₹ 4200|");
    }

    @Test
    public void performanceOpensTheTaskHistoryAndATasksMap() throws Exception {
        OnTimePerformanceActivity performance = open(R.id.nav_performance);
        await(() -> ((TextView) performance.findViewById(R.id.activity_delayed_task_count_tv)).getText().toString().equals("1"));
        performance.findViewById(R.id.activity_task_details_btn).performClick();
        TaskHistoryActivity history = next(performance);
        await(() -> text(history).contains("4990|Periodic service|") && text(history).contains("Traffic at Silk Board"));
        all(history.getWindow().getDecorView(), R.id.see_more_details_tv, new ArrayList<>()).get(0).performClick();
        TaskHistoryMapView map = next(history);
        // one marker a place of the task's route: the customer, the service centre
        assertEquals(2, ((MapView) map.findViewById(R.id.mapView)).getOverlays().size());
    }

    @Test
    public void taskHistoryFromTheDrawerShowsEveryMonth() throws Exception {
        TaskHistoryActivity history = open(R.id.nav_task_history);
        shows(history, "4970|Accident repair|");
    }
}
