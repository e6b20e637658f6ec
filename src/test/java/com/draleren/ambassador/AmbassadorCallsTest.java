package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.CapturePhotosActivity;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.dialog.CustomDialerDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Masked calls from a task screen: the server connects the call, then the two-minute wait. */
public class AmbassadorCallsTest extends AmbassadorTestBase {

    @Test
    public void callingTheCustomerThroughAMaskedNumberThenWaitingTwoMinutes() throws Exception {
        ActiveTaskActivity active = AmbassadorTicketsTest.taskScreen(5001, 1, ActiveTaskActivity.class);
        active.findViewById(R.id.call_customer).performClick();
        Dialog dialer = ShadowDialog.getLatestDialog();
        assertTrue(dialer instanceof CustomDialerDialog);
        // the customer has two numbers: the dialer asks which
        assertEquals(active.getString(R.string.primary_no), ((TextView) dialer.findViewById(R.id.bt_positive)).getText().toString());
        dialer.findViewById(R.id.bt_positive).performClick();
        await(() -> backend.db.has("calls"));
        JsonObject call = backend.db.getAsJsonArray("calls").get(0).getAsJsonObject();
        assertEquals(1, call.get("exotel_call_type").getAsInt());
        assertEquals(5001, call.get("queue_id").getAsInt());
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connecting you to Anita Rao"));

        // a second later the app asks whether it may call again: not for two minutes, the call buttons wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> SessionManager.INSTANCE.getLastCallTime() > 0);
        assertTrue(System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime() < 10000);
        assertFalse(active.findViewById(R.id.call_customer).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(active.findViewById(R.id.call_customer).isEnabled());
        // the number stays masked: the phone is never dialled from the app
        for (Intent i; (i = shadowOf(active).getNextStartedActivity()) != null; )
            assertFalse(Intent.ACTION_DIAL.equals(i.getAction()) || Intent.ACTION_CALL.equals(i.getAction()));
    }

    @Test
    public void aServiceCentreWithoutANumberOpensTheDialerWithoutACrash() throws Exception {
        for (JsonElement e : backend.db.getAsJsonArray("tasks"))
            if (e.getAsJsonObject().getAsJsonObject("task").get("queue_id").getAsInt() == 5001)
                e.getAsJsonObject().getAsJsonObject("task").getAsJsonArray("locations").get(1).getAsJsonObject().addProperty("phone1", 0);
        ActiveTaskActivity active = AmbassadorTicketsTest.taskScreen(5001, 1, ActiveTaskActivity.class);
        active.findViewById(R.id.call_advisor).performClick();
        Dialog dialer = ShadowDialog.getLatestDialog();
        assertTrue(dialer instanceof CustomDialerDialog && dialer.isShowing());
        dialer.findViewById(R.id.iv_close).performClick();
        assertFalse(dialer.isShowing());
    }

    @Test
    public void callButtonsComeBackAfterTheTwoMinutesThoughTheCameraPausedTheScreen() throws Exception {
        CapturePhotosActivity photos = AmbassadorTicketsTest.taskScreen(5001, 3, CapturePhotosActivity.class);
        photos.findViewById(R.id.call_customer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        await(() -> backend.db.has("calls"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> SessionManager.INSTANCE.getLastCallTime() > 0);
        assertFalse(photos.findViewById(R.id.call_customer).isEnabled());
        // the camera app comes to the front and goes again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(photos);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(photos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(photos.findViewById(R.id.call_customer).isEnabled());
    }
}
