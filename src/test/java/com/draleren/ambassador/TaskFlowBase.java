package com.draleren.ambassador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import java.text.SimpleDateFormat;
import java.util.Date;

/** A task from the push: the ambassador logs in checked in and on shift, home is up, the backend pushes the task at a stage of its flow. */
public abstract class TaskFlowBase extends AmbassadorTestBase {

    /** Leaves only the task open (all for 0), at the stage of its flow, logs in at (lat, lng), pushes it and returns the screen the push opened. */
    static <T extends Activity> T pushed(int queueId, int stage, double lat, double lng, Class<T> screen) throws Exception {
        for (JsonElement e : backend.db.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (queueId == 0) continue;
            if (t.getAsJsonObject("task").get("queue_id").getAsInt() != queueId) t.addProperty("status", "done");
            else if (stage > 0) {
                t.addProperty("stage", stage);
                // the place of each leg (screen 1) before the stage is reached, as the backend marks it
                for (int k = 0, leg = 0; k < stage; k++)
                    if (t.getAsJsonArray("flow").get(k).getAsJsonArray().get(0).getAsInt() == 1)
                        t.getAsJsonObject("task").getAsJsonArray("locations").get(leg++).getAsJsonObject().addProperty("done", true);
            }
        }
        JsonObject det = backend.amb(101).getAsJsonObject("amb_details");
        det.addProperty("last_login_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        det.addProperty("amb_on_shift", true);
        at(lat, lng);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo cam = new ResolveInfo();
        cam.activityInfo = new ActivityInfo();
        cam.activityInfo.packageName = cam.activityInfo.name = "camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);
        LoginActivity login = logIn("9876543210", "drive123");
        await(login::isFinishing);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        backend.push(101);
        return next(home, screen);
    }

    /** The position the app gets from its location provider. */
    static void at(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        AmbassadorApp.getInstance().onLocationChanged(l);
    }

    /** Waits until the activity (or the app, for a broadcast's start) opens the screen and sets it up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null || (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) next[0] = i;
            return next[0] != null;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The list's item at the position, laid out whatever the screen's height. */
    static View item(Activity screen, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return item(screen.findViewById(list), position);
    }

    static View item(View rv, int position) {
        if (rv instanceof RecyclerView) ((RecyclerView) rv).scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv instanceof RecyclerView ? ((RecyclerView) rv).findViewHolderForAdapterPosition(position).itemView : rv;
    }

    /** Taps the positive button of the dialog showing. */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the app sent at the task's last next stage. */
    static JsonObject sent(int queueId) {
        for (JsonElement e : backend.db.getAsJsonArray("tasks"))
            if (e.getAsJsonObject().getAsJsonObject("task").get("queue_id").getAsInt() == queueId)
                return e.getAsJsonObject().getAsJsonArray("sent").get(e.getAsJsonObject().getAsJsonArray("sent").size() - 1).getAsJsonObject();
        return null;
    }
}
