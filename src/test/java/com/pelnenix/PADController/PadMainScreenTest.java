package com.pelnenix.PADController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* Job: the main screen (link mode, CSV timeout, back to the billing app, clear connection). */
@RunWith(RobolectricTestRunner.class)
public class PadMainScreenTest extends PadLink {

    @Test
    public void modeIsChosenKeptAndCleared() throws Exception {
        PADControllerActivity first = Robolectric.setupActivity(PADControllerActivity.class);
        TextView mode = first.findViewById(R.id.comm_mode);
        assertEquals("Select Connection Mode", mode.getText().toString());
        mode.performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(1);
        assertEquals("Bluetooth Mode", mode.getText().toString());

        activity = Robolectric.setupActivity(PADControllerActivity.class);
        mode = activity.findViewById(R.id.comm_mode);
        assertEquals("Bluetooth Mode", mode.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_to_billing_app).getVisibility());

        ((EditText) activity.findViewById(R.id.ed_timeout)).setText("600");
        activity.findViewById(R.id.set_timeout).performClick();
        assertEquals(600000, AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE);
        assertEquals("PAD Controller Timeout set to : 600 seconds", ShadowToast.getTextOfLatestToast());
        AppConsts.DEFAULT_TIMEOUT_CSV_RESPONSE = 300000;

        activity.findViewById(R.id.back_to_billing_app).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        activity.findViewById(R.id.clear_connection).performClick();
        assertEquals("Select Connection Mode", mode.getText().toString());
        assertEquals(-1, app.getSharedPreferences("MyBluetoothPreferences", 0).getInt("ConnectionMode", -1));

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class),
                Robolectric.setupService(UsbService.class).onBind(null));
        String[] modes = {"USB Mode", "Bluetooth Mode", "BLE Mode", "Serial Mode"};
        for (int i : new int[]{0, 2, 3}) {
            mode.performClick();
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(i);
            if (i != 2) { // USB and serial: the app restarts
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_dm_ok).performClick();
                assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
            }
            activity = Robolectric.setupActivity(PADControllerActivity.class);
            mode = activity.findViewById(R.id.comm_mode);
            assertEquals(modes[i], mode.getText().toString());
        }

        SerialConnectionService serial = PADControllerActivity.mSerialConnectionService; // no port here: it retries every 5 s
        activity.findViewById(R.id.clear_connection).performClick();
        Thread.sleep(6000);
        assertEquals(SerialConnectionService.STATE_NONE, serial.getState()); // cleared: it tries no more
    }
}
