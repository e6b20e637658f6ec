package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewFactoryProvider;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.activity.*;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.HistoryDetails;
import com.google.gson.JsonObject;
import org.osmdroid.views.MapView;

import com.draleren.ambassador.utils.UtilityMethods;
import com.google.android.material.navigation.NavigationView;

import org.jclouds.blobstore.options.ListContainerOptions;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.backend.S3;

/** The drawer's screens, each opened from home, loading from the backend stand-in and doing its action. */
@Config(qualifiers = "w1000dp-h3000dp")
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

    /** A camera app on the device, and the permissions the screens ask for. */
    @Before
    public void camera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // the WebView engine (a renderer) starts Safe Browsing as on a device; it loads no page
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class}, (p, m, a) -> {
                    if (m.getName().equals("initSafeBrowsing")) ((ValueCallback<Boolean>) a[1]).onReceiveValue(true);
                    return null;
                });
        ReflectionHelpers.setStaticField(ShadowWebView.class, "webViewFactoryProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class}, (p, m, a) -> m.getName().equals("getStatics") ? statics : null));
    }


    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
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
        Spinner cycle = payments.findViewById(R.id.activity_payment_list_cycle_sp);
        // the cycle list comes in its own reply, which sets the spinner's adapter again: choose once it has come
        await(() -> { if (cycle.getCount() > 1 && cycle.getSelectedItemPosition() != 1) cycle.setSelection(1); return later() && text(payments).contains("3975.0|"); });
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

    @Test
    public void customerCashDepositsTheChosenCashWithAChallan() throws Exception {
        CustomerCashActivity cash = open(R.id.nav_customer_cash);
        shows(cash, "Rejected (₹600.0)|");
        shows(cash, "Cash in hand (₹2050.0)|");
        for (int k = 1; k < 3; k++) {
            ((CheckBox) all(cash.getWindow().getDecorView(), R.id.select_cb, new ArrayList<>()).get(k)).setChecked(true);
            later();
        }
        all(cash.getWindow().getDecorView(), R.id.customer_cash_details_upload_challan_btn, new ArrayList<>()).stream().filter(View::isShown).findFirst().get().performClick();
        AddChallanActivity challan = next(cash);
        shows(challan, "₹2050.0|");
        await(() -> ((Spinner) challan.findViewById(R.id.bank_list_sp)).getCount() == 3);
        // no photo yet: the button asks for one instead of sending
        challan.findViewById(R.id.upload_challan_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(challan, Color.GRAY);
        shows(challan, "Submit challan|");
        assertEquals("[]", String.valueOf(backend.db.get("challans")).replace("null", "[]"));
        ((Spinner) challan.findViewById(R.id.bank_list_sp)).setSelection(1);
        challan.findViewById(R.id.upload_challan_btn).performClick();
        await(challan::isFinishing);
        assertEquals("{\"queues\":[\"4990\",\"4980\"],\"deposited_cash\":\"2050.00\",\"total_amount\":2050,\"amb_id\":101,\"bank_id\":\"2\",\"notes\":\"\",\"payment_id\":[\"PAY-4990\",\"PAY-4980\"]",
                backend.db.getAsJsonArray("challans").get(0).toString().replaceAll(",\"time\".*", ""));
        await(() -> S3.store.blobExists("queue-images", "challan_4990_4980_1.jpg"));
        shadowOf(cash).receiveResult(challan.getIntent(), shadowOf(challan).getResultCode(), shadowOf(challan).getResultIntent());
        shows(cash, "Deposited, pending approval (₹2050.0)|");
    }

    @Test
    public void challanWhosePhotoWasDeletedAsksForAPhotoAgain() throws Exception {
        CustomerCashActivity cash = open(R.id.nav_customer_cash);
        shows(cash, "Cash in hand (₹2050.0)|");
        ((CheckBox) all(cash.getWindow().getDecorView(), R.id.select_cb, new ArrayList<>()).get(1)).setChecked(true);
        later();
        all(cash.getWindow().getDecorView(), R.id.customer_cash_details_upload_challan_btn, new ArrayList<>()).stream().filter(View::isShown).findFirst().get().performClick();
        AddChallanActivity challan = next(cash);
        challan.findViewById(R.id.upload_challan_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(challan, Color.GRAY);
        shows(challan, "Submit challan|");
        TaskFlowBase.item(challan.findViewById(R.id.customer_cash_items_photo_rv), 1).findViewById(R.id.delete_iv).performClick();
        challan.findViewById(R.id.upload_challan_btn).performClick();
        assertEquals(challan.getString(R.string.image_not_captured_text), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.db.has("challans"));
    }

    @Test
    public void auditSendsTheSelfieAndAComment() throws Exception {
        AmbassadorAuditActivity audit = open(R.id.nav_audit);
        audit.findViewById(R.id.activity_ambassador_audit_iv).performClick();
        shoot(audit, Color.GRAY);
        await(() -> audit.findViewById(R.id.activity_ambassador_audit_btn).isEnabled());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(1, S3.store.list("audit-ambassador", ListContainerOptions.Builder.prefix(day + "/audit_101_" + day + ":").recursive()).size());
        audit.findViewById(R.id.activity_ambassador_audit_btn).performClick();
        assertEquals("Enter comments", ShadowToast.getTextOfLatestToast());
        ((EditText) audit.findViewById(R.id.activity_audit_comment_etv)).setText("Uniform and ID card checked");
        audit.findViewById(R.id.activity_ambassador_audit_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        await(audit::isFinishing);
        assertEquals("Uniform and ID card checked", backend.db.getAsJsonArray("audits").get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void vaccinationShowsTheStatusAndUploadsADosePhoto() throws Exception {
        VaccinationActivity vaccination = open(R.id.nav_vaccination_status);
        shows(vaccination, "Status accepted|");
        shows(vaccination, "Partially vaccinated|");
        vaccination.findViewById(R.id.layout_vaccination_status_dose1_iv).performClick();
        assertEquals("Certificate approved", ShadowToast.getTextOfLatestToast());
        vaccination.findViewById(R.id.layout_vaccination_status_dose2_iv).performClick();
        shoot(vaccination, Color.GRAY);
        await(() -> vaccination.findViewById(R.id.submit_vaccination_status_btn).isEnabled());
        vaccination.findViewById(R.id.submit_vaccination_status_btn).performClick();
        await(() -> S3.store.blobExists("ambassador-vaccination", "stage/101/vaccine_101_dose2.jpg"));
        await(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Image uploaded"));
    }

    @Test
    public void retrainingOpensEachModuleAndAModuleEndsOnItsScore() throws Exception {
        RetrainingActivity retraining = open(R.id.nav_training);
        shows(retraining, "Hamburger menu|Pick-up|Drop-off|");
        retraining.findViewById(R.id.activity_retraining_drop_off_tv).performClick();
        WebPageActivity module = next(retraining);
        assertTrue(shadowOf((WebView) module.findViewById(R.id.activity_web_page_web_view)).getLastLoadedUrl().endsWith("Dropoff.html"));
        bridge(module, 90);
        assertTrue(module.isFinishing());
    }

    @Test
    public void trainingRunOpensAfterLoginUntilDoneAndSendsEachScore() throws Exception {
        // training_status below 100: the login opens the module that comes next, which back does not leave
        backend.amb(101).getAsJsonObject("amb_details").addProperty("training_status", 0);
        LoginActivity login = logIn("9876543210", "drive123");
        await(login::isFinishing);
        Activity page = next(login);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.activity_web_page_web_view)).getLastLoadedUrl().endsWith("Pickup.html"));
        page.onBackPressed();
        assertFalse(page.isFinishing());
        for (String score : new String[]{"pick_up_score", "drop_off_score", "hamburger_menu_score"}) {
            bridge(page, 80);
            Activity before = page;
            await(() -> before.isFinishing());
            assertEquals(80, backend.db.getAsJsonArray("training").get(backend.db.getAsJsonArray("training").size() - 1).getAsJsonObject().get(score).getAsInt());
            page = next(before);
        }
        assertTrue(page instanceof MainActivity);
        assertEquals(100, backend.amb(101).getAsJsonObject("amb_details").get("training_status").getAsInt());
    }

    /** What a module page does when it ends: calls the app's JSBridge with the score. */
    static void bridge(Activity page, int score) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.activity_web_page_web_view)).getJavascriptInterface("JSBridge");
        Method sent = bridge.getClass().getMethod("sentTrainingModuleProgress", boolean.class, int.class);
        sent.setAccessible(true);
        sent.invoke(bridge, false, score);
    }

    @Test
    public void changeAddressSendsTheNewAddressAndThenThePinThatVerifiesIt() throws Exception {
        home = AmbassadorHomeTest.home();
        home.startActivity(new Intent(home, ChangeAddressActivity.class));
        Activity address = next(home);
        ((EditText) address.findViewById(R.id.activity_change_address_etv)).setText("8 Church Street, Bengaluru");
        address.findViewById(R.id.activity_change_address_modify_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // the new address awaits the PIN the backend posted to it
        shows(address, "12 MG Road, Bengaluru|8 Church Street, Bengaluru|");
        assertEquals(View.GONE, address.findViewById(R.id.progress_bar_layout).getVisibility());
        assertEquals("A PIN has been posted to 8 Church Street, Bengaluru: enter it to verify the address", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.activity_change_address_pin_etv)).setText(backend.amb(101).get("address_pin").getAsString());
        address.findViewById(R.id.activity_change_address_verify_pin_btn).performClick();
        await(() -> "Address verified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, address.findViewById(R.id.activity_change_address_verify_layout).getVisibility());
        assertEquals(View.GONE, address.findViewById(R.id.progress_bar_layout).getVisibility());
    }

    @Test
    public void newsShowsTheFeedFromTheBackend() throws Exception {
        JsonObject pdf = new JsonObject();
        pdf.addProperty("country_code", 91);
        pdf.addProperty("title", "Shift rules");
        pdf.addProperty("url", backend.url + "/files/rules.pdf");
        backend.db.getAsJsonArray("news").add(pdf);
        home = AmbassadorHomeTest.home();
        home.startActivity(new Intent(home, NewsTrainingActivity.class).putExtra("is_news", true));
        Activity news = next(home);
        shows(news, "Helmets from Monday|Meena Iyer|January 02, 2026|Wear a helmet on every two-wheeler task from Monday.||New service centre in HSR|Operations|");
        // the PDF's row reused for a news without one, as the list does on a scroll: its picture opens nothing
        RecyclerView feed = news.findViewById(R.id.activity_news_rv);
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(2);
        feed.getAdapter().bindViewHolder(row, 0);
        while (shadowOf(news).getNextStartedActivity() != null) ; // the screens started before
        row.itemView.findViewById(R.id.layout_news_item_iv).performClick();
        assertNull(shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void takeAmbassadorPhotoKeepsThePhotoOfTheTask() throws Exception {
        home = AmbassadorHomeTest.home();
        home.startActivity(new Intent(home, TakeAmbPhotoActivity.class).putExtra("queue_id", "5001").putExtra("queue_status", 180));
        Activity photo = next(home);
        photo.findViewById(R.id.activity_take_amb_photo_tv).performClick();
        shoot(photo, Color.GRAY);
        assertTrue(new File(UtilityMethods.getUploadDirectory(photo), "5001-180-queue-photo.jpg").length() > 0);
        photo.findViewById(R.id.activity_take_amb_photo_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
    }

    @Test
    public void customerOtpConfirmsTheSentOtpAndMovesTheTaskOn() throws Exception {
        home = AmbassadorHomeTest.home();
        AmbassadorApp.mLatitude = 12.9352;
        AmbassadorApp.mLongitude = 77.6245;
        JsonObject task = backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject(), data = new JsonObject(), reply = new JsonObject();
        task.addProperty("stage", 10);
        data.add("task_data", task.getAsJsonObject("task").deepCopy());
        data.getAsJsonObject("task_data").addProperty("screen_id", 15);
        data.getAsJsonObject("task_data").addProperty("queue_state", 180);
        reply.add("data", data);
        home.startActivity(new Intent(home, CustomerOtpActivity.class).putExtra("data", reply.toString()));
        Activity otp = next(home);
        shows(otp, "********45|");
        otp.findViewById(R.id.activity_otp_resend_tv).performClick();
        await(() -> backend.db.has("sms"));
        String code = backend.db.getAsJsonArray("sms").get(0).getAsJsonObject().get("otp").getAsString();
        int[] digits = {R.id.activity_otp_number_1_etv, R.id.activity_otp_number_2_etv, R.id.activity_otp_number_3_etv, R.id.activity_otp_number_4_etv};
        for (int k = 0; k < 4; k++)
            ((EditText) otp.findViewById(digits[k])).setText(code.substring(k, k + 1));
        otp.findViewById(R.id.activity_otp_confirm_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn).performClick();
        // the next screen of task 5001: the signature
        assertEquals(DigitalSignatureActivity.class, next(otp).getClass());
    }
}
