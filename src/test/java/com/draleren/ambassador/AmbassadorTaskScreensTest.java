package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.activity.InspectionActivity;
import com.draleren.ambassador.activity.InspectionCameraActivity;
import com.draleren.ambassador.activity.InspectionPhotographActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.MswipeActivity;
import com.draleren.ambassador.activity.PaymentActivity;
import com.draleren.ambassador.activity.PickupConfirmationActivity;
import com.draleren.ambassador.datamodels.CustomerSvcInfo;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Task screens written from their screen ids, opened by the task the backend pushes to home. */
public class AmbassadorTaskScreensTest extends AmbassadorTestBase {

    /** Logs in checked in and on shift with task 5002 at the given step of its flow; home opens the pushed task's screen. */
    static Intent pushedScreen(int step) throws Exception {
        return pushedScreen(1, step);
    }

    /** The same with the seed's task at that index (the other one done). */
    static Intent pushedScreen(int task, int step) throws Exception {
        AmbassadorCheckInTest.deviceAt(12.9368, 77.6269);
        JsonObject details = backend.amb(101).getAsJsonObject("amb_details");
        details.addProperty("last_login_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        details.addProperty("amb_on_shift", true);
        backend.db.getAsJsonArray("tasks").get(1 - task).getAsJsonObject().addProperty("status", "done");
        backend.db.getAsJsonArray("tasks").get(task).getAsJsonObject().addProperty("stage", step);
        // no flag picture rather than an empty URL, which Picasso refuses
        backend.db.getAsJsonArray("tasks").get(task).getAsJsonObject().getAsJsonObject("task").remove("flag_url");
        // the ETA in seconds, as the location adapters read it (UtilityMethods.addSecondsinCurrentTime)
        for (com.google.gson.JsonElement t : backend.db.getAsJsonArray("tasks"))
            t.getAsJsonObject().getAsJsonObject("task").addProperty("eta_time", "900");
        LoginActivity login = logIn("9876543210", "drive123");
        await(login::isFinishing);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        backend.push(101);
        Intent[] screen = new Intent[1];
        await(() -> (screen[0] = shadowOf(home).getNextStartedActivity()) != null && screen[0].hasExtra("intent_type") == false
                && screen[0].hasExtra("data"));
        return screen[0];
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pickupConfirmationMovesTheTaskToInspection() throws Exception {
        Intent screen = pushedScreen(4);
        assertEquals(PickupConfirmationActivity.class.getName(), screen.getComponent().getClassName());
        Activity pickup = Robolectric.buildActivity(PickupConfirmationActivity.class, screen).setup().get();
        pickup.findViewById(R.id.activity_pickup_confirmation_btn).performClick();
        confirm();
        await(pickup::isFinishing);
        assertEquals(InspectionActivity.class.getName(), shadowOf(pickup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(320, backend.db.getAsJsonArray("tasks").get(1).getAsJsonObject().getAsJsonArray("sent").get(0).getAsJsonObject().get("queue_stage").getAsInt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tiles show the pictures through ImageDecoder
    public void inspectionPhotographsTakenWithTheCameraMoveTheTaskOn() throws Exception {
        // the overlays' sample pictures (the seed leaves them empty, which Picasso refuses)
        for (com.google.gson.JsonElement overlay : backend.db.getAsJsonArray("tasks").get(1).getAsJsonObject().getAsJsonObject("task")
                .getAsJsonObject("stage_data").getAsJsonArray("overlays"))
            overlay.getAsJsonObject().addProperty("url", backend.url + "/files/seed/sample_1.jpg");
        Intent screen = pushedScreen(7);
        assertEquals(InspectionPhotographActivity.class.getName(), screen.getComponent().getClassName());
        Activity photographs = Robolectric.buildActivity(InspectionPhotographActivity.class, screen).setup().get();
        RecyclerView tiles = photographs.findViewById(R.id.activity_inspection_photograph_rv);
        for (int tile = 0; tile < 2; tile++) {
            tiles.measure(0, 0);
            tiles.layout(0, 0, 1080, 1920);
            tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
            Intent cameraIntent = shadowOf(photographs).getNextStartedActivity();
            Activity camera = Robolectric.buildActivity(InspectionCameraActivity.class, cameraIntent).setup().get();
            camera.findViewById(R.id.camera_capture_button).performClick();
            await(camera::isFinishing);
            shadowOf(photographs).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        }
        assertTrue(new File(UtilityMethods.getUploadDirectory(photographs), photographs.getString(R.string.photo_file_name, "5002", "201", "9500")).exists());
        Button submit = photographs.findViewById(R.id.activity_inspection_photograph_submit_btn);
        assertTrue(submit.isEnabled());
        submit.performClick();
        confirm();
        await(photographs::isFinishing);
        assertEquals(InspectionActivity.class.getName(), shadowOf(photographs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidPaymentTakesTheCardOnTheReader() throws Exception {
        Intent screen = pushedScreen(0, 12);
        assertEquals(PaymentActivity.class.getName(), screen.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, screen).setup().get();
        payment.findViewById(R.id.activity_payment_btn).performClick();
        Intent reader = shadowOf(payment).getNextStartedActivity();
        assertEquals(MswipeActivity.class.getName(), reader.getComponent().getClassName());
        CustomerSvcInfo customer = reader.getParcelableExtra("customer_info");
        assertEquals(5001, customer.getQueueId());
        assertEquals("4200.0", customer.getInvoiceAmount());
        assertEquals(200, reader.getIntExtra("queue_status", 0));
    }
}
