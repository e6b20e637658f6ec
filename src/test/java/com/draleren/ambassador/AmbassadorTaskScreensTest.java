package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draleren.ambassador.activity.CallAndConfirmActivity;
import com.draleren.ambassador.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tasks home is told about: the pre-assigned task offered with its countdown, a task the server cancels. */
public class AmbassadorTaskScreensTest extends TaskFlowBase {

    @Test
    public void preAssignedTaskCountsDownAndIsRejectedWhenTheTimeRunsOut() throws Exception {
        MainActivity home = pushed(5003, 0, 12.9116, 77.6474, MainActivity.class);
        int left = Integer.parseInt(((TextView) home.findViewById(R.id.new_task_count_down_v)).getText().toString());
        assertTrue(left > 0 && left < 45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 2));
        await(() -> backend.db.getAsJsonArray("tasks").get(2).getAsJsonObject().has("status"));
        assertEquals("rejected", backend.db.getAsJsonArray("tasks").get(2).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void preAssignedTaskShowsTheDaysTasksAsAShareOfTheTarget() throws Exception {
        MainActivity home = pushed(5003, 0, 12.9116, 77.6474, MainActivity.class);
        // 4 of the day's target of 8 tasks done
        assertEquals(50, ((ProgressBar) home.findViewById(R.id.new_task_progress_bar_new)).getProgress());
    }

    @Test
    public void preAssignedTaskAcceptedBeforeTheTimeRunsOutLeavesTheNewTaskButtonAtHome() throws Exception {
        MainActivity home = pushed(5003, 0, 12.9116, 77.6474, MainActivity.class);
        home.findViewById(R.id.new_accept_task_btn).performClick();
        yes();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, backend.db.getAsJsonArray("tasks").get(2).getAsJsonObject().get("stage").getAsInt());
        assertEquals(View.GONE, home.findViewById(R.id.new_pre_assign_task_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_task_btn).getVisibility());
    }

    @Test
    public void taskCancelledByTheServerShowsTheCancellationAtHome() throws Exception {
        CallAndConfirmActivity call = pushed(5001, 2, 12.9719, 77.6412, CallAndConfirmActivity.class);
        backend.cancel(5001);
        MainActivity home = next(call, MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.queue_cancellation_notification).getVisibility());
        assertEquals("Task 5001 was cancelled by the customer", ((TextView) home.findViewById(R.id.queue_details_tv)).getText().toString());
    }
}
