package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draleren.ambassador.activity.AcceptTaskActivity;
import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.CallAndConfirmActivity;

import org.junit.Test;

/** Task 5001 (pickup and drop) from the push, screen by screen. */
public class PickupAndDropTaskTest extends TaskFlowBase {

    static final double LAT = 12.9719, LNG = 77.6412;

    @Test
    public void acceptedTaskOpensTheActiveTaskWhoseArrivalWaitsForTheCustomersPlace() throws Exception {
        AcceptTaskActivity accept = pushed(5001, 0, LAT - 0.05, LNG, AcceptTaskActivity.class);
        accept.findViewById(R.id.activity_accept_task_accept_btn).performClick();
        yes();
        ActiveTaskActivity active = next(accept, ActiveTaskActivity.class);
        assertFalse(active.findViewById(R.id.activity_active_task_stop_btn).isEnabled());
        at(LAT, LNG);
        await(() -> active.findViewById(R.id.activity_active_task_stop_btn).isEnabled());
        active.findViewById(R.id.activity_active_task_stop_btn).performClick();
        yes();
        next(active, CallAndConfirmActivity.class);
        assertEquals(110, sent(5001).get("queue_stage").getAsInt());
    }
}
