package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * What the task screens written from their screen ids share (4 payment, 7 accept, 11 pickup
 * confirmation, 19 inspection photographs): the task comes in extra "data"; another screen id
 * forwards it, no task goes home; the screen's step is confirmed and posted to REQUEST_NEXT_STAGE,
 * whose answer picks the next screen.
 */
abstract class TaskStageActivity extends BaseTaskActivity {

    protected ActiveTask mTask;
    private ConnectivityReceiver mConnectivityReceiver;

    protected abstract int getScreenId();

    protected abstract int getLayoutId();

    protected abstract void showTask(Ambassador.Data data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(getLayoutId(), getContentView(), true);
        mConnectivityReceiver = new ConnectivityReceiver();
        String data = getIntent().getStringExtra("data");
        if (UtilityMethods.checkNotNull(data))
            setData(data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String data = intent.getStringExtra("data");
        if (UtilityMethods.checkNotNull(data))
            setData(data);
    }

    protected void setData(String dataString) {
        try {
            Ambassador ambassador = new Gson().fromJson(dataString, Ambassador.class);
            if (ambassador == null || ambassador.getData() == null)
                return;
            ActiveTask task = ambassador.getData().getTask();
            if (task == null || (task.getQueueId() == 0 && task.getTask_list() == null)) {
                SocketService.mSendSessionData = true;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (task.getScreenId() != getScreenId()) {
                Intent intent = UtilityMethods.getIntent(this, task.getScreenId());
                if (intent != null) {
                    startActivity(intent.putExtra("data", dataString));
                    finish();
                }
            } else {
                mTask = task;
                super.setData(ambassador.getData());
                setToolbarTitle(getString(R.string.service_name, task.getServiceMainType(), task.getServiceSubType()));
                showTask(ambassador.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks to confirm the message, then posts the next stage with the extra fields. */
    protected void confirmNextStage(String message, final JSONObject extra) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(getText(R.string.yes_lbl), (dialog, which) -> sendNextStage(extra))
                .setNegativeButton(getText(R.string.cancel_lbl), (dialog, which) -> dialog.cancel())
                .show();
    }

    protected void sendNextStage(JSONObject extra) {
        if (AmbassadorApp.mLatitude == 0.0 || AmbassadorApp.mLongitude == 0.0) {
            AmbassadorApp.getInstance().getCurrentLocation();
            return;
        }
        JSONObject json = UtilityMethods.getNextMoveJson(mTask.getQueueId(), AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mTask.getQueueState());
        try {
            if (extra != null)
                for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key, extra.get(key));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog(getString(R.string.nextmove_dialog_message));
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, json.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String response, String key) {
                hideProgressDialog();
                Ambassador model = new Gson().fromJson(response, Ambassador.class);
                if (model.getSuccess())
                    setData(response);
                else
                    UtilityMethods.showToast(TaskStageActivity.this, model.getMsg());
            }

            @Override
            public void onFailure(String message, String key) {
                hideProgressDialog();
                UtilityMethods.showToast(TaskStageActivity.this, message);
            }
        }, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mConnectivityReceiver, new IntentFilter("com.draleren.ambassador.main"), RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mConnectivityReceiver, new IntentFilter("com.draleren.ambassador.main"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }
}
