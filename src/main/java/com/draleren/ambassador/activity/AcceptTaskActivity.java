package com.draleren.ambassador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.AcceptTaskLocationAdapter;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen 7 with a single task: its slot, amount and locations, accepted or rejected (the answer
 * picks the next screen). With "pre_assigned_task" it shows the pre-assigned task home last received.
 */
public class AcceptTaskActivity extends TaskStageActivity {

    static String sPreAssignedData;
    private boolean mPreAssignedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPreAssignedTask = getIntent().getBooleanExtra("pre_assigned_task", false);
        super.onCreate(savedInstanceState);
        if (mPreAssignedTask) {
            setActionToolbarHomeShow();
            if (!UtilityMethods.checkNotNull(getIntent().getStringExtra("data")) && sPreAssignedData != null)
                setData(sPreAssignedData);
        }
    }

    @Override
    protected int getScreenId() {
        return 7;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accept_task;
    }

    @Override
    protected void setData(String dataString) {
        if (!mPreAssignedTask) {
            super.setData(dataString);
            return;
        }
        Ambassador ambassador = new Gson().fromJson(dataString, Ambassador.class);
        if (ambassador != null && ambassador.getData() != null && ambassador.getData().getPreAssignTask() != null) {
            mTask = ambassador.getData().getPreAssignTask();
            showTask(ambassador.getData());
        }
    }

    @Override
    protected void showTask(Ambassador.Data data) {
        ActiveTask task = mTask;
        ((TextView) findViewById(R.id.activity_accept_task_queue_tv)).setText(getString(R.string.service_name, task.getServiceMainType(), task.getServiceSubType()));
        if (UtilityMethods.checkNotNull(task.getQueueTime()))
            ((TextView) findViewById(R.id.activity_accept_task_slot_tv)).setText(UtilityMethods.getTime(task.getQueueTime()));
        ((TextView) findViewById(R.id.activity_accept_task_amount_tv)).setText(getString(R.string.money_symbol_amount,
                SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(task.getTaskAmount())));
        RecyclerView locationsRv = findViewById(R.id.activity_accept_task_locations_rv);
        locationsRv.setLayoutManager(new LinearLayoutManager(this));
        locationsRv.setAdapter(new AcceptTaskLocationAdapter(this, task.getLocationsList(), true, task));
        int buttonsVisibility = mPreAssignedTask && task.getAcceptedTask() ? View.GONE : View.VISIBLE;
        View acceptBtn = findViewById(R.id.activity_accept_task_accept_btn);
        View rejectBtn = findViewById(R.id.activity_accept_task_reject_btn);
        acceptBtn.setVisibility(buttonsVisibility);
        rejectBtn.setVisibility(buttonsVisibility);
        acceptBtn.setOnClickListener(v -> confirmNextStage(getString(R.string.confirm_text), acceptJson(true)));
        rejectBtn.setOnClickListener(v -> confirmNextStage(getString(R.string.confirm_text), acceptJson(false)));
    }

    private JSONObject acceptJson(boolean accept) {
        JSONObject json = new JSONObject();
        try {
            json.put("pre_assigned", mPreAssignedTask);
            json.put("accept_task", accept);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
