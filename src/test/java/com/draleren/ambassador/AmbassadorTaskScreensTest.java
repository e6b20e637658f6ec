package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.draleren.ambassador.activity.InspectionActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.PickupConfirmationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Task screens written from their screen ids, opened by the task the backend pushes to home. */
public class AmbassadorTaskScreensTest extends AmbassadorTestBase {

    /** Logs in checked in and on shift with task 5002 at the given step of its flow; home opens the pushed task's screen. */
    static Intent pushedScreen(int step) throws Exception {
        AmbassadorCheckInTest.deviceAt(12.9368, 77.6269);
        JsonObject details = backend.amb(101).getAsJsonObject("amb_details");
        details.addProperty("last_login_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        details.addProperty("amb_on_shift", true);
        backend.db.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("status", "done");
        backend.db.getAsJsonArray("tasks").get(1).getAsJsonObject().addProperty("stage", step);
        // the ETA in seconds, as the location adapters read it (UtilityMethods.addSecondsinCurrentTime)
        backend.db.getAsJsonArray("tasks").get(1).getAsJsonObject().getAsJsonObject("task").addProperty("eta_time", "900");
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
}
