/*
 * Shows the accept-task list for a task that arrives as JSON in the "data" intent extra, both at
 * creation and when a new intent reaches a running instance. setData parses the JSON into
 * Ambassador. A task whose screen id is 7 is handed to the base class and then to
 * AcceptTaskListLayout. Any other screen id is forwarded, with the same JSON, to the activity that
 * UtilityMethods.getIntent picks, and this one finishes. onResume starts fused location when the
 * app-wide flag asks for it, and onDestroy lets the layout dismiss its dialog.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.customclass.AcceptTaskListLayout;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.utils.UtilityMethods;

public class AcceptTaskListActivity extends BaseTaskActivity {

    private boolean mPreAssignedTask;
    private AcceptTaskListLayout acceptTaskListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base class's content container instead of calling setContentView, so
        // the base toolbar and frame stay in place.
        getLayoutInflater().inflate(R.layout.activity_accept_task_list, getContentView(), true);

        acceptTaskListLayout = findViewById(R.id.accept_task_list_layout);
        if (findViewById(R.id.info_layout) != null) {
            findViewById(R.id.info_layout).setVisibility(View.GONE);
        }

        if (getIntent() != null) {

            mPreAssignedTask = getIntent().getBooleanExtra("pre_assigned_task", false);

            if (mPreAssignedTask) {
                setActionToolbarHomeShow();
            } else {
                setActionToolHomeHide();
            }

            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps later getIntent calls in step with the data just handled.
        setIntent(intent);

        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    private void setData(String data) {

        try {
            Ambassador baseModel = new Gson().fromJson(data, Ambassador.class);
            if (baseModel != null && baseModel.getData() != null) {

                ActiveTask activeTask = baseModel.getData().getTask();
                if (activeTask != null) {
                    int screen_Id = activeTask.getScreenId();
                    if (screen_Id != 7) {
                        // If no intent comes back for this screen id, nothing happens and this
                        // activity stays open with its previous content.
                        Intent intent = UtilityMethods.getIntent(this, screen_Id);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // The base class receives the data before the layout is built from the
                        // same object.
                        super.setData(baseModel.getData());
                        acceptTaskListLayout.initLayout(this, baseModel.getData(), AcceptTaskListLayout.TASK_MODE.TASK);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AmbassadorApp.mRequestingLocationUpdates) {
            AmbassadorApp.getInstance().initializeFusedLocation(this);
            // Clearing the flag means location setup runs once per request, not on every resume.
            AmbassadorApp.mRequestingLocationUpdates = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (acceptTaskListLayout != null) {
            acceptTaskListLayout.removeDialog();
        }
    }
}
