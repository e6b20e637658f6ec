package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.FuelActivity;
import com.draleren.ambassador.activity.MapActivity;
import com.draleren.ambassador.activity.RosOnJobActivity;
import com.draleren.ambassador.activity.SwipeScreenCustOTP;
import com.draleren.ambassador.activity.TicketHistoryActivity;
import com.draleren.ambassador.activity.TicketMultiFileActivity;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import stubs.backend.S3;
import stubs.maps.MapRenderer;

/** Tickets raised from the task screens, and the ticket history. */
public class AmbassadorTicketsTest extends AmbassadorTestBase {

    /** Logs in checked in and on shift with the task at the given stage of its flow, and opens the screen that
     *  ConnectivityReceiver opens for the task the backend pushes. */
    static <T extends Activity> T taskScreen(int queueId, int stage, Class<T> screen) throws Exception {
        for (JsonElement e : backend.db.getAsJsonArray("tasks"))
            if (e.getAsJsonObject().getAsJsonObject("task").get("queue_id").getAsInt() == queueId)
                e.getAsJsonObject().addProperty("stage", stage);
        JsonObject det = backend.amb(101).getAsJsonObject("amb_details");
        det.addProperty("last_login_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        det.addProperty("amb_on_shift", true);
        Activity login = logIn("9876543210", "drive123");
        Intent[] pushed = new Intent[1];
        await(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if ("com.draleren.ambassador.main".equals(i.getAction()) && i.getIntExtra("intent_type", 0) != 8) pushed[0] = i;
            return pushed[0] != null;
        });
        new ConnectivityReceiver().onReceive(login, pushed[0]);
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The next start of the given screen (other starts are passed over). */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts a view shows, its own and its children's, one a line. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) b.append(texts(((ViewGroup) v).getChildAt(k)));
        return b.toString();
    }

    /** The ticket history the screen's history card opens. */
    static TicketHistoryActivity history(Activity screen, int card) throws Exception {
        screen.findViewById(card).performClick();
        return Robolectric.buildActivity(TicketHistoryActivity.class, started(TicketHistoryActivity.class)).setup().get();
    }

    /** The view showing the given text, in the view or its children. */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = withText(((ViewGroup) v).getChildAt(k), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Opens the screen's ticket grid (TicketAdapter), taps the ticket and confirms it. */
    static void tapTicket(Activity screen, int ticketsCard, int grid, String ticket) throws InterruptedException {
        screen.findViewById(ticketsCard).performClick();
        View rv = screen.findViewById(grid);
        // the grid laid out on a screen of its own, wherever it sits on the task screen
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            return withText(rv, ticket) != null;
        });
        withText(rv, ticket).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the ticket's question in TicketAdapter's dialog and submits it. */
    static void answerTicket(String answer) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.layout_add_ticket_et_1)).setText(answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The ticket the backend keeps, once raised. */
    static JsonObject raised() throws InterruptedException {
        await(() -> backend.db.has("tickets"));
        return backend.db.getAsJsonArray("tickets").get(0).getAsJsonObject();
    }

    @Test
    public void ticketFromTheGridOnRosOnJobShowsInTheTicketHistory() throws Exception {
        RosOnJobActivity ros = taskScreen(5002, 3, RosOnJobActivity.class);
        tapTicket(ros, R.id.activity_ros_on_job_view_ticket_cv, R.id.activity_ros_on_job_ticket_list_rv, "Customer not available");
        answerTicket("Not at the pickup point");
        JsonObject ticket = raised();
        assertEquals(5002, ticket.get("queue_id").getAsInt());
        assertEquals(37, ticket.get("ticket_type").getAsInt());
        assertEquals("Not at the pickup point", ticket.get("data_1").getAsString());
        await(() -> !ros.findViewById(R.id.activity_ros_on_job_completed_btn).isEnabled());

        String shown = texts(history(ros, R.id.activity_ros_on_job_ticket_history_cv).findViewById(R.id.activity_ticket_history_rv));
        assertTrue(shown, shown.contains("Customer not available") && shown.contains("5002"));
    }

    @Test
    public void ticketLeftWithoutItsPhotoCanBeTappedAgain() throws Exception {
        for (JsonElement e : backend.db.getAsJsonArray("tasks"))
            for (JsonElement t : e.getAsJsonObject().getAsJsonObject("task").getAsJsonArray("ticket_data"))
                if (t.getAsJsonObject().get("id").getAsInt() == 37)
                    t.getAsJsonObject().getAsJsonArray("questions_list").get(0).getAsJsonObject().addProperty("photo_required", true);
        RosOnJobActivity ros = taskScreen(5002, 3, RosOnJobActivity.class);
        tapTicket(ros, R.id.activity_ros_on_job_view_ticket_cv, R.id.activity_ros_on_job_ticket_list_rv, "Customer not available");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, asked.findViewById(R.id.ticket_image_upload_layout).getVisibility());
        answerTicket("Gate locked");
        assertEquals(ros.getString(R.string.upload_file_error), ShadowToast.getTextOfLatestToast());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // nothing was raised: the ticket asks again
        withText(ros.findViewById(R.id.activity_ros_on_job_ticket_list_rv), "Customer not available").performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != asked && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void ticketFromTheGridOnTheCustomerOtpScreen() throws Exception {
        SwipeScreenCustOTP otp = taskScreen(5001, 10, SwipeScreenCustOTP.class);
        ((ViewPager2) otp.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        tapTicket(otp, R.id.activity_active_task_view_ticket_cv, R.id.activity_active_task_ticket_list_rv, "Customer not available");
        answerTicket("Gate locked");
        JsonObject ticket = raised();
        assertEquals(5001, ticket.get("queue_id").getAsInt());
        assertEquals(37, ticket.get("ticket_type").getAsInt());
        await(() -> otp.findViewById(R.id.activity_otp_ticket_info_layout).getVisibility() == View.VISIBLE);
        assertTrue(!otp.findViewById(R.id.activity_otp_confirm_btn).isEnabled());

        String shown = texts(history(otp, R.id.activity_active_task_ticket_history_cv).findViewById(R.id.activity_ticket_history_rv));
        assertTrue(shown, shown.contains("Customer not available") && shown.contains("5001"));
    }

    @Test
    public void raiseTicketButtonOnTheCustomerOtpScreen() throws Exception {
        SwipeScreenCustOTP otp = taskScreen(5001, 10, SwipeScreenCustOTP.class);
        ((ViewPager2) otp.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        otp.findViewById(R.id.activity_otp_raise_ticket_btn).performClick();
        assertEquals(37, raised().get("ticket_type").getAsInt());
        await(() -> otp.findViewById(R.id.activity_otp_ticket_info_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void fuelTicketWithAnAmountAndAScannedQrCode() throws Exception {
        // the fuel station's QR code, as the scanner stand-in's camera sees it
        File qr = File.createTempFile("fuel-qr", ".png");
        BitMatrix code = new QRCodeWriter().encode("HPCL-BLR-0042", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) picture.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(picture, "png", qr);
        System.setProperty("ambassador.scanner.picture", qr.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActiveTaskActivity active = taskScreen(5001, 1, ActiveTaskActivity.class);
        tapTicket(active, R.id.activity_active_task_view_ticket_cv, R.id.activity_active_task_ticket_list_rv, "Fuel (scan QR)");
        FuelActivity fuel = Robolectric.buildActivity(FuelActivity.class, started(FuelActivity.class)).setup().get();
        Spinner amounts = fuel.findViewById(R.id.activity_fuel_amount_sp);
        await(() -> amounts.getAdapter() != null);
        assertEquals(4, amounts.getAdapter().getCount());
        amounts.setSelection(2);

        fuel.findViewById(R.id.activity_fuel_scanner_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fuel.getString(R.string.qr_photo_scanned_text), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim().split("\n")[0]);
        fuel.findViewById(R.id.activity_fuel_submit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        JsonObject ticket = raised();
        assertEquals(84, ticket.get("ticket_type").getAsInt());
        assertEquals("1500", ticket.get("data_1").getAsString());
        assertEquals("HPCL-BLR-0042", ticket.get("data_2").getAsString());
        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(fuel.getString(R.string.awaiting_payment_text)));
    }

    @Test
    public void rejectedFuelBillPhotoUploadedAgain() throws Exception {
        camera();
        // the task's fuel bill ticket (85) came back rejected: the task screen opens the fuel screen for a new photo
        for (JsonElement e : backend.db.getAsJsonArray("tasks"))
            if (e.getAsJsonObject().getAsJsonObject("task").get("queue_id").getAsInt() == 5001) {
                e.getAsJsonObject().getAsJsonObject("task").addProperty("ticket_id", 85);
                e.getAsJsonObject().getAsJsonObject("task").addProperty("ticket_status", 3);
            }
        taskScreen(5001, 1, ActiveTaskActivity.class);
        FuelActivity fuel = Robolectric.buildActivity(FuelActivity.class, started(FuelActivity.class)).setup().get();
        assertEquals(fuel.getString(R.string.bill_file_rejected_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fuel.findViewById(R.id.activity_fuel_amount_sp).getVisibility());
        fuel.findViewById(R.id.activity_fuel_upload_iv).performClick();
        shoot(fuel, Color.GRAY);
        fuel.findViewById(R.id.activity_fuel_submit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        await(() -> S3.store.blobExists("queue-images", "5001/ticket_5001_110_85.jpg"));
        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(fuel.getString(R.string.bill_photo_uploaded_text)));
    }

    /** Types a search in the map's search bar and picks the suggestion that starts with the given text. */
    static void searchAndPick(MapActivity map, String search, String pick) throws InterruptedException {
        ViewGroup bar = map.findViewById(R.id.sv_location);
        ((EditText) bar.getChildAt(0)).setText(search);
        ListView suggestions = (ListView) bar.getChildAt(2);
        await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0
                && suggestions.getAdapter().getItem(0).toString().startsWith(pick));
        shadowOf(map).setCurrentFocus(bar.getChildAt(0)); // typing left the focus in the search field
        suggestions.performItemClick(null, 0, 0);
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.maps", shadows = {MapRenderer.Fragment.class, MapRenderer.Map.class,
            MapRenderer.Marker.class, MapRenderer.CameraUpdateFactory.class})
    public void locationTicketOnTheMapWithinTheCityLimits() throws Exception {
        // after 18:30 the next-day attendance question would come up over the map's own dialogs
        backend.amb(101).getAsJsonObject("amb_details").addProperty("show_attendance_popup", false);
        ActiveTaskActivity active = taskScreen(5001, 1, ActiveTaskActivity.class);
        tapTicket(active, R.id.activity_active_task_view_ticket_cv, R.id.activity_active_task_ticket_list_rv, "Change drop location");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView address = map.findViewById(R.id.tv_address);
        assertEquals("45 Indiranagar 100ft Road, Bengaluru", address.getText().toString());
        await(() -> backend.amb(101).has("session_token"));
        Field f = MapActivity.class.getDeclaredField("map");
        f.setAccessible(true);
        MapRenderer.Map shown = Shadow.extract(f.get(map));

        // a place outside the city is refused and the map goes back to the marker
        searchAndPick(map, "Mysuru", "Mysuru Palace");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Selected location is outside city limits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(12.9719, shown.camera.target.latitude, 1e-6);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a place inside: its address; then the map dragged to a point nearby: that point's address
        searchAndPick(map, "Forum", "Forum Mall");
        await(() -> address.getText().toString().equals("Hosur Road, Koramangala, Bengaluru"));
        shown.camera = CameraPosition.fromLatLngZoom(new LatLng(12.9353, 77.6191), 15.5f);
        ((View) map.getSupportFragmentManager().findFragmentById(R.id.google_map).getView().getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> address.getText().toString().startsWith("Koramangala Club"));

        map.findViewById(R.id.bt_set_location).performClick();
        JsonObject ticket = raised();
        assertEquals(70, ticket.get("ticket_type").getAsInt());
        assertEquals(5001, ticket.get("queue_id").getAsInt());
        assertEquals("Koramangala Club, 6th Block, Koramangala, Bengaluru", ticket.get("data_1").getAsString());
        assertEquals(12.9353, ticket.get("lat").getAsDouble(), 1e-6);
        assertEquals(77.6191, ticket.get("long").getAsDouble(), 1e-6);
    }


    @Test
    public void locationTicketOnTheMapStartsAtThePlaceOfTheLegUnderWay() throws Exception {
        // three legs one after another on the task screen: customer, service centre, customer
        JsonArray flow = backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("flow");
        flow.set(2, JsonParser.parseString("[1,155]"));
        flow.set(3, JsonParser.parseString("[1,802]"));
        ActiveTaskActivity active = taskScreen(5001, 1, ActiveTaskActivity.class);
        PickupAndDropTaskTest.reach(active, 12.9619, 77.6412, "m from customer", 12.9719, 77.6412);
        PickupAndDropTaskTest.reach(active, 12.9282, 77.6245, "m from service centre", 12.9352, 77.6245);
        TaskFlowBase.at(12.9619, 77.6412);
        await(() -> ((TextView) active.findViewById(R.id.activity_active_task_stop_btn)).getText().toString().endsWith("m from customer"));
        tapTicket(active, R.id.activity_active_task_view_ticket_cv, R.id.activity_active_task_ticket_list_rv, "Change drop location");
        assertEquals("45 Indiranagar 100ft Road, Bengaluru", started(MapActivity.class).getStringExtra("address"));
    }

    /** Lets the package manager find a camera app for capture intents, and grants the screens the camera and storage. */
    static void camera() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.camera";
        app.activityInfo.name = "Capture";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void multiPhotoTicketUploadsItsPhotosAndNamesThem() throws Exception {
        camera();
        ActiveTaskActivity active = taskScreen(5001, 1, ActiveTaskActivity.class);
        tapTicket(active, R.id.activity_active_task_view_ticket_cv, R.id.activity_active_task_ticket_list_rv, "Vehicle damage");
        TicketMultiFileActivity multi = Robolectric.buildActivity(TicketMultiFileActivity.class, started(TicketMultiFileActivity.class)).setup().get();
        RecyclerView tiles = multi.findViewById(R.id.activity_multifile_recycler_view);
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertEquals("3", ((TextView) multi.findViewById(R.id.total_photo_count_tv)).getText().toString());
        for (int k = 0; k < 3; k++) {
            tiles.findViewHolderForAdapterPosition(k).itemView.performClick();
            shoot(multi, Color.GRAY);
            String done = String.valueOf(k + 1);
            await(() -> done.equals(((TextView) multi.findViewById(R.id.clicked_photo_count_tv)).getText().toString()));
        }
        multi.findViewById(R.id.activity_multiphoto_submit_btn).performClick();
        JsonObject ticket = raised();
        assertEquals(60, ticket.get("ticket_type").getAsInt());
        assertEquals(5001, ticket.get("queue_id").getAsInt());
        JsonArray names = ticket.getAsJsonArray("file_name_list");
        assertEquals(3, names.size());
        for (JsonElement name : names) {
            assertTrue(backend.files.containsKey("ambassador-misc/5001/tickets/" + name.getAsString()));
            assertTrue(name.getAsString().matches("ticket_5001_110_60_[123]\\.jpg"));
        }
        await(multi::isFinishing);
    }

    @Test
    public void customerAbsentFromActiveTaskShowsInTheTicketHistory() throws Exception {
        AmbassadorApp.mLatitude = 12.9719;
        AmbassadorApp.mLongitude = 77.6412;
        ActiveTaskActivity active = taskScreen(5001, 9, ActiveTaskActivity.class);
        active.showAlertDialog(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(active.getString(R.string.is_customer_present_or_absent), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> backend.db.has("tickets"));
        JsonObject ticket = backend.db.getAsJsonArray("tickets").get(0).getAsJsonObject();
        assertEquals(5001, ticket.get("queue_id").getAsInt());
        assertEquals(37, ticket.get("ticket_type").getAsInt());
        await(() -> active.findViewById(R.id.active_absent_customer_ticket_info_layout).getVisibility() == View.VISIBLE);
        assertTrue(!active.findViewById(R.id.activity_active_task_stop_btn).isEnabled());

        TicketHistoryActivity history = history(active, R.id.activity_active_task_ticket_history_cv);
        String shown = texts(history.findViewById(R.id.activity_ticket_history_rv));
        System.out.println("Ticket history:\n" + shown);
        assertTrue(shown, shown.contains("Customer not available") && shown.contains("5001"));
    }
}
