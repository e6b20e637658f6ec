package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.TaskHistoryActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The task history the drawer opens: this month's tasks, day by day. */
public class AmbassadorTaskHistoryTest extends AmbassadorTestBase {

    @Test
    public void drawerOpensThisMonthsTasksByDay() throws Exception {
        MainActivity home = AmbassadorHomeTest.home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_task_history, 0);
        Intent history;
        do history = shadowOf(home).getNextStartedActivity();
        while (!history.getComponent().getClassName().equals(TaskHistoryActivity.class.getName()));
        assertEquals(1, history.getIntExtra("report_type", 0));
        TaskHistoryActivity activity = Robolectric.buildActivity(TaskHistoryActivity.class, history).setup().get();
        RecyclerView days = activity.findViewById(R.id.activity_task_history_rv);
        await(() -> days.getAdapter() != null);
        // seeded: tasks today, yesterday and the day before; the days of this month show
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int daysThisMonth = 0;
        for (int ago = 0; ago <= 2; ago++)
            if (new SimpleDateFormat("yyyy-MM").format(new Date(System.currentTimeMillis() - ago * 86400000L)).equals(month)) daysThisMonth++;
        assertEquals(daysThisMonth, days.getAdapter().getItemCount());
    }
}
