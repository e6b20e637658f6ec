/*
 * Shows the logged-in ambassador's on-time task performance for the current month and year.
 * onCreate puts the layout into the drawer's content view, binds the views, then sends one request
 * with no body and registers the activity itself as the callback. onSuccess parses the reply with
 * Gson, writes the percentage and three task counts into four text views and four progress bars,
 * and keeps both the parsed task list and the raw reply text. The history button forwards that raw
 * text to TaskHistoryActivity, but only after a parsed, non-empty task list exists.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.OnTimePerformance;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class OnTimePerformanceActivity extends NavigationDrawerActivity implements OnHttpRequestCompleted {

    private TextView mOnTimePerformanceTv, mOnTimeTaskTv, mDelayedTaskTv, mMissedTaskTv;
    /**
     * Stays null until a reply parses with a true success flag; the history button checks it
     * before opening the next screen.
     */
    private ArrayList<OnTimePerformance.TaskData.TaskDetail> mTaskList;
    private ProgressBar mOnTimePerformancePb, mOnTimeTaskPb, mDelayedTaskPb, mMissedTaskPb;
    /**
     * Raw reply text from the latest successful call, sent as the "task_list" extra instead of the
     * parsed list.
     */
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_on_time_performance, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.performance_lbl));
        // Views are bound before the request goes out, so the fields are set by the time either
        // callback writes to them.
        setViews();
        String month = String.valueOf(UtilityMethods.getCurrentMonth());
        String year = String.valueOf(UtilityMethods.getCurrentYear());

        String sendTaskUrl = Urls.ON_TIME_PERFORMANCE_URL;
        // Fills the placeholders of ON_TIME_PERFORMANCE_URL by position: month, then year, then
        // ambassador id.
        sendTaskUrl = String.format(sendTaskUrl, month, year,
                SessionManager.INSTANCE.getAmbassadorId());
        // The null argument sends no body, and 1 is the tag passed through to the callbacks.
        AmbassadorApp.getInstance().httpJsonRequest(this, sendTaskUrl, null, this, 1);

    }

    private void setViews() {
        mOnTimePerformanceTv = findViewById(R.id.activity_on_time_performance_tv);
        mOnTimeTaskTv = findViewById(R.id.activity_on_time_task_count_tv);
        mDelayedTaskTv = findViewById(R.id.activity_delayed_task_count_tv);
        mMissedTaskTv = findViewById(R.id.activity_missed_task_tv);
        mOnTimePerformancePb = findViewById(R.id.activity_on_time_performance_pb);
        mOnTimeTaskPb = findViewById(R.id.activity_on_time_tasks_completed_pb);
        mDelayedTaskPb = findViewById(R.id.activity_tasks_delayed_pb);
        mMissedTaskPb = findViewById(R.id.activity_tasks_missed_pb);
        Button mTaskHistoryBtn = findViewById(R.id.activity_task_details_btn);
        mTaskHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears both before any successful reply, when the list is null, and
                // when the server returned no tasks.
                if (mTaskList != null && mTaskList.size() > 0) {
                    startActivity(new Intent(OnTimePerformanceActivity.this,
                            TaskHistoryActivity.class)
                            .putExtra("task_list", mData));
                } else UtilityMethods.showToast(OnTimePerformanceActivity.this,
                        getString(R.string.no_task_data_text));
            }
        });
    }

    @Override
    public void onSuccess(String response, String debugTag) {
        Log.i("performance response", response);
        hideProgressBar();
        // Stored before parsing, so a reply with a false success flag, or one that fails to parse,
        // still replaces the extra while mTaskList keeps its earlier value.
        mData = response;
        try {
            OnTimePerformance onTimePerformance = new Gson().fromJson(response,
                    OnTimePerformance.class);
            if (onTimePerformance.isSuccess()) {

                OnTimePerformance.TaskData.PerformanceDetails performanceDetail =
                        onTimePerformance.getData().getPerformanceDetails();
                mTaskList = onTimePerformance.getData().getTaskDetails();
                mOnTimePerformanceTv.setText(String.valueOf(performanceDetail.getOnTimePercent()));
                mOnTimeTaskTv.setText(String.valueOf(performanceDetail.getOnTimeTasks()));
                mDelayedTaskTv.setText(String.valueOf(performanceDetail.getDelayedTasks()));
                mMissedTaskTv.setText(String.valueOf(performanceDetail.getMissedTasks()));
                // The text above shows the percent in full, but the cast truncates it for the bar,
                // so 87.9 shows as text while the bar gets 87.
                mOnTimePerformancePb.setProgress((int) performanceDetail.getOnTimePercent());
                // Task counts go to the bars as raw counts, so each bar fills against its max,
                // which is 100 unless the layout sets another.
                mOnTimeTaskPb.setProgress(performanceDetail.getOnTimeTasks());
                mDelayedTaskPb.setProgress(performanceDetail.getDelayedTasks());
                mMissedTaskPb.setProgress(performanceDetail.getMissedTasks());
            } else {
                UtilityMethods.showToast(OnTimePerformanceActivity.this, onTimePerformance.getMessage());
            }
        } catch (Exception e) {
            // A null data block or malformed JSON ends here with only a stack trace; no message
            // reaches the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String error, String debugTag) {
        hideProgressBar();
        UtilityMethods.showToast(OnTimePerformanceActivity.this, error);
    }
}
