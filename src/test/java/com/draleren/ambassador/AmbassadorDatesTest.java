package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.draleren.ambassador.controllers.SessionManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Home's dated pop-ups: the birthday on its day, the next day's attendance at its time. */
public class AmbassadorDatesTest extends AmbassadorTestBase {

    @Test
    public void birthdayPopupOnTheDayPostsTheUpdate() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject details = backend.amb(101).getAsJsonObject("amb_details");
        details.addProperty("date_of_birth", "1994" + today.substring(4));
        details.addProperty("next_birthday_update", today);
        AmbassadorHomeTest.home();
        shown(R.id.btn_continue).performClick();
        await(() -> !SessionManager.INSTANCE.getKeyShowBirthdayPopup());
        assertEquals((Integer.parseInt(today.substring(0, 4)) + 1) + today.substring(4), details.get("next_birthday_update").getAsString());
    }

    @Test
    public void nextDayAttendanceAtItsTimeIsMarked() throws Exception {
        Calendar in = Calendar.getInstance();
        in.add(Calendar.MINUTE, 1);
        backend.amb(101).getAsJsonObject("amb_details").addProperty("mark_attendance_time", new SimpleDateFormat("HH:mm:ss").format(in.getTime()));
        AmbassadorHomeTest.home();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        shown(R.id.bt_present).performClick();
        await(() -> !SessionManager.INSTANCE.getKeyShowNextDayAttendance());
        assertEquals(1, backend.db.getAsJsonArray("next_day_attendance").get(0).getAsJsonObject().get("is_present").getAsInt());
        assertFalse(backend.amb(101).getAsJsonObject("amb_details").get("show_attendance_popup").getAsBoolean());
    }

    /** The view of that id in a dialog on screen. */
    static View shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        throw new AssertionError("no dialog shows " + id);
    }
}
