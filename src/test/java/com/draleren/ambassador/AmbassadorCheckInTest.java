package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draleren.ambassador.activity.AmbassadorCheckInActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The daily check-in that home opens: checklist, temperature, selfie through the camera, attendance. */
public class AmbassadorCheckInTest extends AmbassadorTestBase {

    static final int[] CHECKLIST = {R.id.activity_ambassador_check_in_uniform_sw, R.id.activity_ambassador_check_in_charger_sw,
            R.id.activity_ambassador_check_in_power_bank_sw, R.id.activity_ambassador_check_in_shower_sw,
            R.id.activity_ambassador_check_in_back_pack_sw, R.id.activity_ambassador_check_in_swiping_machine_sw,
            R.id.activity_ambassador_check_in_id_card_sw};

    /** Grants the permissions asked for and feeds a position through Android's LocationManager. */
    static void deviceAt(double latitude, double longitude) {
        AmbassadorApp app = AmbassadorApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        app.getCurrentLocation();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        // a camera app on the device, answering ACTION_IMAGE_CAPTURE (see takePicture)
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Answers the camera intent with a picture in the file the activity asked for. */
    static void takePicture(Activity activity, File file) throws Exception {
        Intent capture;
        do capture = shadowOf(activity).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void checkInWithChecklistTemperatureAndSelfieMarksAttendance() throws Exception {
        deviceAt(12.9716, 77.5946);
        Intent checkInIntent = shadowOf(AmbassadorHomeTest.home()).getNextStartedActivity();
        AmbassadorCheckInActivity checkIn = Robolectric.buildActivity(AmbassadorCheckInActivity.class, checkInIntent).setup().get();
        TextView temperature = checkIn.findViewById(R.id.activity_ambassador_check_in_temperature_tv);
        await(() -> temperature.getText().toString().equals("35.0°C"));
        for (int id : CHECKLIST)
            ((CompoundButton) checkIn.findViewById(id)).setChecked(true);

        checkIn.findViewById(R.id.activity_ambassador_take_selfie_btn).performClick();
        String selfie = checkIn.getString(R.string.check_in_image_name, "101", new SimpleDateFormat("ddMMyyyy").format(new Date()));
        takePicture(checkIn, new File(UtilityMethods.getUploadDirectory(checkIn), selfie));
        await(() -> backend.files.containsKey("ambassador-misc/" + selfie) && checkIn.findViewById(R.id.activity_ambassador_check_in_btn).isEnabled()
                && SessionManager.INSTANCE.getAmbImagePath() != null);

        checkIn.findViewById(R.id.activity_ambassador_check_in_btn).performClick();
        await(() -> backend.db.has("attendance"));
        JsonObject attendance = backend.db.getAsJsonArray("attendance").get(0).getAsJsonObject();
        assertEquals(35.0, attendance.get("body_temp").getAsDouble(), 0.01);
        assertEquals(12.9716, attendance.get("latitude").getAsDouble(), 0.0001);
        assertEquals(101, backend.amb(101).getAsJsonObject("device").get("amb_id").getAsInt());
        await(() -> {
            Intent next = shadowOf(checkIn).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }

    @Test
    public void checkInWithoutSelfieIsRefusedWithTheScreensMessage() throws Exception {
        deviceAt(12.9716, 77.5946);
        AmbassadorCheckInActivity checkIn = Robolectric.buildActivity(AmbassadorCheckInActivity.class,
                shadowOf(AmbassadorHomeTest.home()).getNextStartedActivity()).setup().get();
        checkIn.findViewById(R.id.activity_ambassador_check_in_btn).performClick();
        String message = checkIn.getString(R.string.check_in_error_click_photo);
        await(() -> shows(checkIn.getWindow().getDecorView(), message));
        assertTrue(!backend.db.has("attendance"));
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
