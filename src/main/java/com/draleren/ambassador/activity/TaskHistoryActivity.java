package com.draleren.ambassador.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.TaskHistoryAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.OnTimePerformance;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.Gson;


/**
 * The ambassador's tasks day by day (TaskHistoryAdapter over the on-time performance answer's
 * task details). From OnTimePerformanceActivity the answer comes in "task_list"; from the drawer
 * ("report_type" 1) this month's is requested.
 */
public class TaskHistoryActivity extends NavigationDrawerActivity implements OnHttpRequestCompleted {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_task_history, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.tasks_history_lbl));
        String taskList = getIntent().getStringExtra("task_list");
        if (UtilityMethods.checkNotNull(taskList)) {
            onSuccess(taskList, null);
        } else {
            showProgressBar();
            AmbassadorApp.getInstance().httpJsonRequest(this, String.format(Urls.ON_TIME_PERFORMANCE_URL, UtilityMethods.getCurrentMonth(),
                    UtilityMethods.getCurrentYear(), SessionManager.INSTANCE.getAmbassadorId()), null, this, 1);
        }
    }

    @Override
    public void onSuccess(String response, String key) {
        hideProgressBar();
        OnTimePerformance performance = new Gson().fromJson(response, OnTimePerformance.class);
        if (performance.isSuccess() && performance.getData() != null && performance.getData().getTaskDetails() != null
                && performance.getData().getTaskDetails().size() > 0) {
            RecyclerView taskHistoryRv = findViewById(R.id.activity_task_history_rv);
            taskHistoryRv.setLayoutManager(new LinearLayoutManager(this));
            taskHistoryRv.setAdapter(new TaskHistoryAdapter(this, performance.getData().getTaskDetails()));
        } else {
            findViewById(R.id.activity_task_history_no_data_tv).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(String message, String key) {
        hideProgressBar();
        UtilityMethods.showToast(this, message);
    }
}
