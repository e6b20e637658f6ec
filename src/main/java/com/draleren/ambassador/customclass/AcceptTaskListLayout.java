package com.draleren.ambassador.customclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.AcceptMultiTaskListAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The list of tasks offered to the ambassador (a task's "task_list", or the pre-assigned list):
 * each can be accepted after a confirmation, which moves it to its next stage.
 */
public class AcceptTaskListLayout extends LinearLayout implements AcceptMultiTaskListAdapter.AcceptTaskFromMultiTaskListener {

    public enum TASK_MODE { PREASSIGNED, TASK }

    private Activity mActivity;
    private TASK_MODE mMode;
    private AlertDialog mConfirmDialog;
    private AcceptMultiTaskListAdapter mAdapter;
    private final RecyclerView mTaskListRv;

    public AcceptTaskListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTaskListRv = new RecyclerView(context);
        mTaskListRv.setLayoutManager(new LinearLayoutManager(context));
        addView(mTaskListRv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void initLayout(Activity activity, Ambassador.Data data, TASK_MODE mode) {
        mActivity = activity;
        mMode = mode;
        ActiveTask task = mode == TASK_MODE.TASK ? data.getTask() : data.getPre_assign_queue_data_list();
        if (task == null || mode == TASK_MODE.PREASSIGNED && (task.getTask_list() == null || task.getTask_list().isEmpty())) {
            setVisibility(GONE);
            return;
        }
        // a single task waiting comes without a list: it is the list
        mAdapter = new AcceptMultiTaskListAdapter(activity, task.getTask_list() == null || task.getTask_list().isEmpty()
                ? new ArrayList<>(Collections.singletonList(task)) : task.getTask_list(), this);
        mTaskListRv.setAdapter(mAdapter);
        setVisibility(VISIBLE);
    }

    @Override
    public void onAcceptTaskConfirmationDialog(final ActiveTask activeTask) {
        removeDialog();
        mConfirmDialog = new AlertDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.confirm_text))
                .setPositiveButton(mActivity.getString(R.string.yes_lbl), (dialog, which) -> onAcceptTaskClick(activeTask))
                .setNegativeButton(mActivity.getString(R.string.no_lbl), null)
                .show();
    }

    @Override
    public void onAcceptTaskClick(ActiveTask activeTask) {
        JSONObject jsonObject = UtilityMethods.getNextMoveJson(activeTask.getQueueId(),
                AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, activeTask.getQueueState());
        try {
            jsonObject.put("pre_assigned", mMode == TASK_MODE.PREASSIGNED);
            jsonObject.put("accept_task", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.setAcceptTaskButtonDisableMode(true);
        mAdapter.notifyDataSetChanged();
        AmbassadorApp.getInstance().httpJsonRequest(mActivity, Urls.REQUEST_NEXT_STAGE, jsonObject.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String key) {
                Ambassador ambassador = new Gson().fromJson(response, Ambassador.class);
                if (!ambassador.getSuccess()) {
                    UtilityMethods.showToast(mActivity, ambassador.getMsg());
                    mAdapter.setAcceptTaskButtonDisableMode(false);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                setVisibility(GONE);
                if (mMode == TASK_MODE.TASK && ambassador.getData() != null && ambassador.getData().getTask() != null) {
                    Intent intent = UtilityMethods.getIntent(mActivity, ambassador.getData().getTask().getScreenId());
                    if (intent != null) {
                        mActivity.startActivity(intent.putExtra("data", response));
                        mActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(String message, String key) {
                UtilityMethods.showToast(mActivity, message);
                mAdapter.setAcceptTaskButtonDisableMode(false);
                mAdapter.notifyDataSetChanged();
            }
        }, 2);
    }

    public void removeDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
    }
}
