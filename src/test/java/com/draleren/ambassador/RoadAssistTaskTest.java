package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.draleren.ambassador.activity.AcceptTaskListActivity;
import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.InspectionActivity;
import com.draleren.ambassador.activity.InspectionCameraActivity;
import com.draleren.ambassador.activity.InspectionPhotographActivity;
import com.draleren.ambassador.activity.PickupConfirmationActivity;
import com.draleren.ambassador.activity.ReviewActivity;
import com.draleren.ambassador.activity.RosOnJobActivity;
import com.draleren.ambassador.activity.SafetyPhotographActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Task 5002 (roadside assistance) from the push, screen by screen. */
public class RoadAssistTaskTest extends TaskFlowBase {

    static final double LAT = 12.9368, LNG = 77.6269;

    @Test
    public void taskListAcceptsTheChosenTaskWhichStartsWithSafetyPhotos() throws Exception {
        AcceptTaskListActivity list = pushed(0, 0, LAT, LNG, AcceptTaskListActivity.class);
        ViewGroup layout = list.findViewById(R.id.accept_task_list_layout);
        item(layout.getChildAt(0), 1).findViewById(R.id.accept_task_btn).performClick();
        yes();
        next(list, SafetyPhotographActivity.class);
        assertEquals(1, backend.db.getAsJsonArray("tasks").get(1).getAsJsonObject().get("stage").getAsInt());
    }

    @Test
    public void safetyPhotosAreTakenWithTheirSampleAndSubmitted() throws Exception {
        SafetyPhotographActivity safety = pushed(5002, 1, LAT, LNG, SafetyPhotographActivity.class);
        for (int k = 0; k < 2; k++) {
            item(safety, R.id.activity_safety_photo_recycler_view, k).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
            shoot(safety, Color.BLUE);
            String count = "" + (k + 1);
            await(() -> count.contentEquals(((android.widget.TextView) safety.findViewById(R.id.clicked_photo_count_tv)).getText()));
        }
        safety.submitPhotos(null);
        yes();
        next(safety, ActiveTaskActivity.class);
        assertEquals(300, sent(5002).get("queue_stage").getAsInt());
    }

    @Test
    public void rosOnJobCompletedOpensThePickupConfirmationWhichMovesOn() throws Exception {
        RosOnJobActivity job = pushed(5002, 3, LAT, LNG, RosOnJobActivity.class);
        job.sendChat(job.findViewById(R.id.activity_ros_on_job_completed_btn));
        yes();
        PickupConfirmationActivity pickup = next(job, PickupConfirmationActivity.class);
        pickup.findViewById(R.id.activity_pickup_confirmation_btn).performClick();
        yes();
        next(pickup, InspectionActivity.class);
        assertEquals(320, sent(5002).get("queue_stage").getAsInt());
    }

    /** Robolectric's legacy graphics decode no picture behind a file URI (ImageDecoder): the view shows it through BitmapFactory. */
    @Implements(ImageView.class)
    public static class PictureView extends org.robolectric.shadows.ShadowView {
        @RealObject ImageView view;

        @Implementation
        protected void setImageURI(Uri uri) {
            view.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    /** Robolectric's MediaStore hands out a blank 100x100 bitmap for any picture: this one decodes it, as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    @Test
    @Config(shadows = {PictureView.class, PictureStore.class})
    public void inspectionStartsPicksTheFuelTypeAndTakesItsPhotographs() throws Exception {
        InspectionActivity fuel = pushed(5002, 5, LAT, LNG, InspectionActivity.class);
        fuel.findViewById(R.id.button_inspection).performClick();
        yes();
        await(() -> ((Spinner) fuel.findViewById(R.id.spinner_fuel_types)).getAdapter() != null);
        assertEquals("Diesel", ((Spinner) fuel.findViewById(R.id.spinner_fuel_types)).getAdapter().getItem(1));
        ((Spinner) fuel.findViewById(R.id.spinner_fuel_types)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        fuel.findViewById(R.id.button_inspection).performClick();
        yes();
        InspectionPhotographActivity photos = next(fuel, InspectionPhotographActivity.class);
        assertEquals("Diesel", sent(5002).get("fuel_type").getAsString());
        // the camera's picture: blank (none set), then one with detail (a checkerboard)
        Bitmap board = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 640; y++)
            for (int x = 0; x < 480; x++) board.setPixel(x, y, (x / 16 + y / 16) % 2 == 0 ? Color.BLACK : Color.WHITE);
        File detail = new File(photos.getCacheDir(), "board.jpg");
        try (FileOutputStream out = new FileOutputStream(detail)) {
            board.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // odometer (model_1, the detector) and engine bay (model_2, the classifier): the image check asks for a blank picture again
        for (int k = 0; k < 2; k++) {
            for (String picture : new String[]{null, detail.getPath()}) {
                if (picture == null) System.clearProperty("ambassador.camera.picture");
                else System.setProperty("ambassador.camera.picture", picture);
                item(photos, R.id.activity_inspection_photograph_rv, k).performClick();
                ShadowActivity.IntentForResult open = shadowOf(photos).getNextStartedActivityForResult();
                Activity camera = Robolectric.buildActivity(InspectionCameraActivity.class, open.intent).setup().get();
                // one press: a second one would still be saving into the same file when the next picture is taken
                shadowOf(Looper.getMainLooper()).idle();
                camera.findViewById(R.id.camera_capture_button).performClick();
                await(camera::isFinishing);
                shadowOf(photos).receiveResult(open.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
                if (picture == null) assertEquals(photos.getString(R.string.recapture_vehicle_image_text), ShadowToast.getTextOfLatestToast());
                assertEquals(k == 1 && picture != null, photos.findViewById(R.id.activity_inspection_photograph_submit_btn).isEnabled());
            }
        }
        System.clearProperty("ambassador.camera.picture");
        photos.findViewById(R.id.activity_inspection_photograph_submit_btn).performClick();
        yes();
        InspectionActivity done = next(photos, InspectionActivity.class);
        done.findViewById(R.id.button_inspection).performClick();
        yes();
        next(done, ReviewActivity.class);
        assertEquals(9600, sent(5002).get("queue_stage").getAsInt());
    }

    @Test
    public void inspectionCameraStartsOnceTheCameraIsAllowed() throws Exception {
        InspectionPhotographActivity photos = pushed(5002, 7, LAT, LNG, InspectionPhotographActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        item(photos, R.id.activity_inspection_photograph_rv, 0).performClick();
        Activity camera = Robolectric.buildActivity(InspectionCameraActivity.class, shadowOf(photos).getNextStartedActivityForResult().intent).setup().get();
        // the user allows the camera when the screen asks
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> { camera.findViewById(R.id.camera_capture_button).performClick(); return camera.isFinishing(); });
    }
}
