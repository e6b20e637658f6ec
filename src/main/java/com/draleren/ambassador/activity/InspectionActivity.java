/*
 * Runs the inspection stage of an active task. It parses the task JSON from the "data" extra,
 * hands off to another screen when the task's screen id is not 18, and otherwise sets up the views
 * by queue state (9300, 9400 or 9600). The button opens a confirmation dialog whose Yes action
 * posts a next-stage request, adding the spinner's fuel type in state 9400. A successful response
 * goes back through setData, so one method both loads and advances the screen. A connectivity
 * receiver is registered on resume and unregistered on pause.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionActivity extends BaseTaskActivity implements AdapterView.OnItemSelectedListener {

    Button mInspectionBtn;
    private Ambassador.Data mData;
    private ImageView mInspectionImageView;
    private TextView mFuelTypeTextView;
    private Spinner mFuelTypeSpinner;

    /**
     * Queue state of the last loaded task; it picks the dialog message, is sent as queue_stage and
     * decides whether fuel_type is added.
     */
    private int mQueueState;
    /**
     * mFuelType stays null until the spinner reports a selection through onItemSelected.
     */
    private String mDataMessage, mFuelType;

    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Sent as queue_id in the next-stage request; it is set only when an inspection task (screen
     * 18) is loaded.
     */
    private int mQueueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // Inflates into the container supplied by the base class, so this layout shows inside its
        // frame.
        inflater.inflate(R.layout.activity_inspection, getContentView(), true);

        // To set the action toolbar menu icons
        setActionToolbarMenuIcon();

        //To disable status update layout
        showStatusLayout(false);

        AmbassadorApp.getInstance().bindFileService(0);
        mConnectivityReceiver = new ConnectivityReceiver();

        // Must run before setData, because updateTaskUI writes to the views looked up here.
        setViews();
        Intent i = getIntent();
        if (i != null) {
            String data = i.getStringExtra("data");
            // If the extra fails this check, setData is never called and the screen keeps its
            // default views.
            if (UtilityMethods.checkNotNull(data))
                setData(data);
        }
    }


    private void setViews() {
        mInspectionBtn = findViewById(R.id.button_inspection);
        mInspectionBtn.setEnabled(true);
        mFuelTypeSpinner = findViewById(R.id.spinner_fuel_types);
        mInspectionImageView = findViewById(R.id.imageView_inspection);
        mFuelTypeTextView = findViewById(R.id.textView_vehicle_fuel_type);
        mInspectionImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.inspection_bg));

        mInspectionBtn.setOnClickListener(v -> showNextMoveDialog());

        mFuelTypeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Parses the task JSON and either redirects, loads the inspection task, or returns to the main
     * screen when there is no task.
     */
    private void setData(String dataString) {
        try {
            Ambassador ambassador = null;
            Gson gson = new Gson();
            // Malformed JSON throws and is caught below; a null result skips all loading.
            ambassador = gson.fromJson(dataString, Ambassador.class);
            if (ambassador != null) {
                if (ambassador.getData() != null) {
                    mData = ambassador.getData();
                    ActiveTask task = mData.getTask();
                    if (task != null) {

                        int screenId = task.getScreenId();

                        // 18 is the inspection screen
                        if (screenId != 18) {
                            // If no intent is mapped for screenId, nothing happens and this screen
                            // stays as it was.
                            Intent intent = UtilityMethods.getIntent(InspectionActivity.this, screenId);
                            if (intent != null) {
                                intent.putExtra("data", dataString);
                                startActivity(intent);
                                // Finishing keeps this inspection screen from staying under the
                                // new one.
                                finish();
                            }
                        } else {

                            // Passes the same data to the base task screen before the local fields
                            // are filled.
                            super.setData(ambassador.getData());
                            mDataMessage = mData.getTask().getTaskBtnText();

                            updateTaskUI(mData.getTask().getFuelTypes(), task);

                            setToolbarTitle(getString(R.string.service_name,
                                    task.getServiceMainType(), task.getServiceSubType()));

                            // Storing the queue id
                            mQueueId = task.getQueueId();
                            // Stored for showNextMoveDialog, which reads these fields instead of
                            // the task.
                            mQueueState = task.getQueueState();
                        }
                    } else {
                        // When there is no task, the socket service is flagged to send session
                        // data and the user returns to MainActivity.
                        SocketService.mSendSessionData = true;
                        startActivity(new Intent(InspectionActivity.this, MainActivity.class));
                        finish();
                    }
                }

            }
        } catch (Exception e) {

            // Any failure is only printed, so the screen keeps its previous state.
            e.printStackTrace();
        }
    }


    /**
     * Switches between the inspection image and the fuel controls by queue state; any other state
     * leaves visibility and the button unchanged.
     */
    private void updateTaskUI(ArrayList<String> stringArrayList, ActiveTask task) {

        mInspectionBtn.setText(mDataMessage);
        if (task.getQueueState() == 9300) {
            mFuelTypeTextView.setVisibility(View.INVISIBLE);
            mFuelTypeSpinner.setVisibility(View.INVISIBLE);
            mInspectionImageView.setVisibility(View.VISIBLE);
        } else if (task.getQueueState() == 9400) {
            mInspectionImageView.setVisibility(View.INVISIBLE);
            mFuelTypeTextView.setVisibility(View.VISIBLE);
            mFuelTypeSpinner.setVisibility(View.VISIBLE);

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stringArrayList);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The adapter lists the task's fuel types, and the chosen one reaches mFuelType
            // through onItemSelected.
            mFuelTypeSpinner.setAdapter(dataAdapter);
            mInspectionBtn.setEnabled(true);
        } else if (task.getQueueState() == 9600) {
            mFuelTypeTextView.setVisibility(View.INVISIBLE);
            mFuelTypeSpinner.setVisibility(View.INVISIBLE);
            mInspectionImageView.setVisibility(View.VISIBLE);
            mInspectionBtn.setEnabled(true);
        }
    }

    private void showNextMoveDialog() {

        // A reading of 0.0 counts as no location. For example, latitude 12.9 with longitude 0.0
        // shows no dialog: it only asks for the current location, and the user must tap again.
        if (AmbassadorApp.mLatitude != 0.0 && AmbassadorApp.mLongitude != 0.0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(InspectionActivity.this);


            // Setting dialog message by queue state
            String message = "";
            // A state other than these three leaves the message empty.
            if (mQueueState == 9300) {
                message = getString(R.string.start_inspection_btn_lbl);
            } else if (mQueueState == 9400) {
                message = getString(R.string.inspection_vehicle_type_msg);
            } else if (mQueueState == 9600) {
                message = getString(R.string.complete_inspection_btn_lbl);
            }

            builder.setMessage(message);


            builder.setPositiveButton(getText(R.string.yes_lbl), (dialog, which) -> {
                // To request next possible move

                JSONObject object = new JSONObject();
                // A JSONException is only printed, and the request still sends whatever keys were
                // added before it.
                try {
                    object.put("amb_id",SessionManager.INSTANCE.getAmbassadorId());
                    object.put("queue_id", mQueueId);
                    object.put("latitude", AmbassadorApp.mLatitude);
                    object.put("longitude", AmbassadorApp.mLongitude);
                    // move_stage is always 1 here; only queue_stage changes with the task.
                    object.put("move_stage", 1);
                    object.put("queue_stage", mQueueState);
                    if (mQueueState == 9400)
                        object.put("fuel_type", mFuelType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // To disable button until response receives
                mInspectionBtn.setEnabled(false);

                // The button stays disabled until one of these callbacks runs.
                AmbassadorApp.getInstance().httpJsonRequest(InspectionActivity.this, Urls.REQUEST_NEXT_STAGE,
                        object.toString(), new OnHttpRequestCompleted() {
                            @Override
                            public void onFailure(String message, String extras) {

                                // On failure the button is enabled again so the user can retry the
                                // same stage.
                                UtilityMethods.showToast(InspectionActivity.this, message);
                                hideProgressDialog();
                                mInspectionBtn.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(String response, String extras) {

                                hideProgressDialog();
                                BaseModel model;
                                Gson gson = new Gson();

                                model = gson.fromJson(response, BaseModel.class);
                                // The response has the same shape as the launch extra, so setData
                                // may redirect or reload this screen with the next queue state.
                                if (model.getSuccess()) {
                                    setData(response);
                                } else {
                                    // When the server reports no success, the stage stays the same
                                    // and its message is shown.
                                    mInspectionBtn.setEnabled(true);
                                    UtilityMethods.showToast(InspectionActivity.this, model.getMsg());
                                }
                            }
                        }, 2);
                // Shown after the request is issued; both callbacks hide it.
                showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));
            });


            builder.setNegativeButton(getText(R.string.cancel_lbl),
                    (dialog, which) -> dialog.cancel());
            builder.show();

        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only mData is saved; onCreate reloads from the intent extra, not from this bundle.
        outState.putParcelable("data", mData);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one.
        setIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data))
                setData(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter inspectionIntentFilter = new IntentFilter();
        // The receiver gets only broadcasts with this action.
        inspectionIntentFilter.addAction("com.draleren.ambassador.main");

        // Register the broadcast receiver
        registerReceiver(mConnectivityReceiver, inspectionIntentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        unregisterReceiver(mConnectivityReceiver);
    }


    @Override
    public void onBackPressed() {
        // Back is blocked: the user only gets a toast and stays on the screen.
        UtilityMethods.showToast(InspectionActivity.this, getString(R.string.back_press_not_allowed));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the text of the chosen item, which is sent as fuel_type in state 9400.
        mFuelType = String.valueOf(parent.getItemAtPosition(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logs at error level and shows a toast each time the activity starts.
        Log.e("----Log-----", "----------Activity started------------");
        Toast.makeText(InspectionActivity.this, "On start insoection ", Toast.LENGTH_SHORT).show();

    }
}
