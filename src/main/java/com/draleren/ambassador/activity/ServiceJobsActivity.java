/*
 * Shows the service jobs for the current task as groups in an expandable list and lets the user
 * move sub-jobs into a selected list and back again. It then sends the selected ids, any free-text
 * extra jobs and the current location as a next-stage request. Both the starting intent and each
 * successful server reply go through setData. That method either forwards to the activity for
 * another screen id or fills this screen from the task. Three pieces of state are shared.
 * mServiceJobsListList holds the groups still on offer. mSelectedServiceJobsList and
 * mSelectedServiceJobsPosList are parallel lists, and each selected sub-type keeps the index of
 * its group, so removing a selection can return it to that group. Two call buttons share a
 * two-minute cooldown driven by a Handler.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.SelectedServiceJobsAdapter;
import com.draleren.ambassador.adapters.ServiceJobsAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.datamodels.ServiceJobList;
import com.draleren.ambassador.datamodels.ServiceJobsWrapper;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnSelectedItemListener;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceJobsActivity extends BaseTaskActivity implements OnSelectedItemListener {

    private static final String TAG = ServiceJobsActivity.class.getSimpleName();
    private ExpandableListView mServiceJobsExpandableLv;
    /**
     * Groups still on offer. A sub-type is taken out of its group when selected and put back when
     * unselected. The index into this list is the group position stored in
     * mSelectedServiceJobsPosList.
     */
    private ArrayList<ServiceJobList> mServiceJobsListList;
    private ServiceJobsAdapter mServiceJobsAdapter;
    /**
     * Selected sub-types in the order they were picked. SelectedServiceJobsAdapter is given this
     * same list object in setViews, so it is only mutated in place and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ServiceJobList.ServiceSubType> mSelectedServiceJobsList;
    private SelectedServiceJobsAdapter mSelectedServiceJobsAdapter;
    private RecyclerView mSelectedServiceJobsRv;
    /**
     * Runs parallel to mSelectedServiceJobsList. Entry i is the group index of the i-th selected
     * sub-type, or -1 when its job id is not among the offered groups.
     */
    private ArrayList<Integer> mSelectedServiceJobsPosList;
    Button mSubmitBtn;
    private Button mSkipServiceBtn;
    /**
     * Queue id and state come from the task and go into every next-move request.
     */
    private int mQueueId;
    private int mQueueState;
    /**
     * Backing data for ServiceJobsAdapter. setData on the wrapper replaces its content before the
     * adapter is notified or rebuilt.
     */
    private ServiceJobsWrapper mServiceJobsWrapper;
    /**
     * When true, pressing Add in the extra-jobs dialog only stores the text and closes the dialog,
     * then resets this flag, instead of submitting.
     */
    private boolean mEditServiceJobs;
    /**
     * Free text for extra jobs. Once it is non-empty, the dialog opens prefilled with the skip
     * button hidden, and it is sent as additional_services unless skipping.
     */
    private String mAdditionalServiceJobs;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Set by the skip button just before sendData. While it is true, the confirmation uses the
     * skip wording and no job ids or extra text are sent. It is reset only through the
     * confirmation dialog's cancel listener.
     */
    private boolean isSkipServiceClicked = false;
    private boolean mSkipService;
    /**
     * The handler and runnable that re-enable the call buttons. onPause removes whatever runnable
     * these fields currently hold.
     */
    private Handler calltimerHandler;
    private Runnable calltimerRunnable;

    private ConstraintLayout cl_call_butttons;
    private Button call_advisor;
    private Button call_customer;
    private CallConfirmedListener callConfirmedListener;
    private RecyclerView mCallRv;
    /**
     * Call targets from the task. The call buttons pick an entry by a substring of its tag.
     */
    private List<Locations> locationsList;
    private LinearLayout mCallLayout;
    private TextView mCustomerNameTv;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private boolean mAllowedToCallCustomer;
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base activity's content container rather than calling setContentView,
        // so the layout around it stays in place.
        getLayoutInflater().inflate(R.layout.activity_service_jobs, getContentView(), true);
        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.add_jobs_required_hint));

        // These lists must exist before setViews, because the selected-jobs adapter is built on
        // the mSelectedServiceJobsList reference.
        mServiceJobsListList = new ArrayList<>();
        mSelectedServiceJobsList = new ArrayList<>();
        mSelectedServiceJobsPosList = new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();

        // Views come first, because initCallConfirmedListener enables and disables the call
        // buttons and setData fills the lists and buttons.
        setViews();
        initCallConfirmedListener();

        Intent intent = getIntent();
        if (intent != null) {
            // The extra holds the same JSON shape as a next-stage reply, so it goes through the
            // same setData path.
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        UtilityMethods.checkMockLocation(this);
       startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
        AmbassadorApp.getInstance().bindFileService(1);
    }



    /**
     * Parses the JSON into Ambassador and reads the task. A screen id other than 5 means the task
     * belongs to another screen: the matching activity is started with the same JSON and this one
     * finishes. For example, screen id 7 starts the intent for 7. If no intent comes back for that
     * id, nothing changes. For screen 5 it sets skip and call button visibility, the queue data,
     * the offered groups and the previously saved selections.
     */
    private void setData(String data) {
        try {
            Gson gson = new Gson();
            Ambassador ambassadorModel = gson.fromJson(data, Ambassador.class);
            if (ambassadorModel != null && ambassadorModel.getData() != null) {
                Ambassador.Data ambassador = ambassadorModel.getData();
                ActiveTask task = ambassador.getTask();
                if (task != null) {
                    int screenId = task.getScreenId();
                    if (screenId != 5) {
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Hands the task data to the base activity as well.
                        super.setData(ambassadorModel.getData());
                        mSkipService = task.getSkipServiceJobs();
                        if (mSkipService) {
                            mSkipServiceBtn.setVisibility(View.VISIBLE);
                        } else {
                            mSkipServiceBtn.setVisibility(View.GONE);
                        }

                        // The call buttons appear only when the task carries at least one
                        // location.
                        if( task.getLocationsList() != null  && task.getLocationsList().size() > 0) {
                            locationsList = task.getLocationsList();
                            cl_call_butttons.setVisibility(View.VISIBLE);

                        } else {
                            cl_call_butttons.setVisibility(View.GONE);
                        }

                        mQueueId = task.getQueueId();
                        mQueueState = task.getQueueState();
                        SessionManager.INSTANCE.setHasCustomerVehicle(false);
                        if (ambassador.getTask().getStageData().getServiceJobsList() != null) {
                            ArrayList<ServiceJobList> serviceJobLists = ambassador.getTask().getStageData().getServiceJobsList();
                            if (serviceJobLists != null && serviceJobLists.size() > 0) {
                                mServiceJobsListList.addAll(ambassador.getTask().getStageData().getServiceJobsList());
                                // A new wrapper and adapter are built every time groups arrive
                                // with the task.
                                mServiceJobsWrapper = new ServiceJobsWrapper(ambassador.getTask().getStageData().getServiceJobsList());
                                mServiceJobsAdapter = new ServiceJobsAdapter(mServiceJobsWrapper, this);
                                mServiceJobsExpandableLv.setAdapter(mServiceJobsAdapter);
                            }
                        }
                        // Both parallel lists are emptied before saved jobs are restored, so a
                        // repeated setData does not duplicate selections.
                        mSelectedServiceJobsList.clear();
                        mSelectedServiceJobsPosList.clear();
                        ArrayList<ServiceJobList> previousJobs = ambassador.getTask().getServiceJobs();
                        if (previousJobs != null && previousJobs.size() > 0) {
                            mSelectedServiceJobsRv.setVisibility(View.VISIBLE);
                            mSubmitBtn.setVisibility(View.VISIBLE);
                            for (int j = 0; j < previousJobs.size(); j++) {
                                ArrayList<ServiceJobList.ServiceSubType> prevSubTypes = previousJobs.get(j).getServiceSubTypeList();
                                mSelectedServiceJobsList.addAll(prevSubTypes);
                                // The group index is looked up once per saved job and repeated for
                                // each of its sub-types to keep the lists aligned. For example,
                                // job id 12 found at index 2 with three sub-types adds 2, 2, 2.
                                int groupPos = getGroupPosition(previousJobs.get(j).getId());
                                for (int p = 0; p < prevSubTypes.size(); p++) {
                                    mSelectedServiceJobsPosList.add(groupPos);
                                }
                            }

                            if (mSelectedServiceJobsList.size() > 1) {
                                mSelectedServiceJobsRv.setVisibility(View.VISIBLE);
                                mSubmitBtn.setVisibility(View.VISIBLE);
                            }

                            // The adapter shares mSelectedServiceJobsList, so it only needs a
                            // notify after the additions.
                            mSelectedServiceJobsAdapter.notifyDataSetChanged();
                            // Drop already selected sub jobs from the list of available ones
                            for (int k = 0; k < previousJobs.size(); k++) {
                                int jobId = previousJobs.get(k).getId();
                                for (int m = 0; m < mServiceJobsListList.size(); m++) {
                                    ServiceJobList serviceJobList = mServiceJobsListList.get(m);
                                    if (jobId == serviceJobList.getId()) {
                                        ArrayList<ServiceJobList.ServiceSubType> serviceSubTypeList = previousJobs.get(k).getServiceSubTypeList();
                                        for (int n = 0; n < serviceSubTypeList.size(); n++) {
                                            ServiceJobList.ServiceSubType prvSubJob = serviceSubTypeList.get(n);
                                            // Matches by id, because the saved sub-types and the
                                            // offered ones are separate objects. The break leaves
                                            // the for-each right after the removal, so it never
                                            // continues over the list it just changed.
                                            for (ServiceJobList.ServiceSubType subType : serviceJobList.getServiceSubTypeList()) {
                                                if (subType.getId() == prvSubJob.getId()) {
                                                    mServiceJobsListList.get(m).getServiceSubTypeList().remove(subType);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Pushes the pruned groups into the wrapper so the list no longer
                            // offers the saved sub-jobs.
                            mServiceJobsWrapper.setData(mServiceJobsListList);
                            mServiceJobsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure is only logged. The screen keeps whatever was set before
            // the exception.
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the offered groups by job id. It returns the first matching index or -1,
     * and onRemove skips putting a sub-type back when it gets -1.
     */
    private int getGroupPosition(int jobId) {
        for (int i = 0; i < mServiceJobsListList.size(); i++) {
            if (mServiceJobsListList.get(i).getId() == jobId) {
                return i;
            }
        }
        return -1;
    }

    private void setViews() {
        cl_call_butttons = findViewById(R.id.cl_call_buttons);
        call_advisor = findViewById(R.id.call_advisor);
        call_customer = findViewById(R.id.call_customer);
        call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks the location whose lowercased tag contains "cust". The loop does not
                // break, so the last match wins. Null is passed on when nothing matches or no
                // locations are set.
                Locations locations = null;

                if(locationsList != null) {
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("cust")) {
                            locations = location;
                        }
                    }
                }
                ServiceJobsActivity.super.callButtonClicked(locations, callConfirmedListener);
            }
        });


        call_advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same lookup as the customer button, but matching tags that contain "serv".
                Locations locations = null;

                if(locationsList != null) {
                    for (Locations location : locationsList) {
                        if (location.getTag().toLowerCase().contains("serv")) {
                            locations = location;
                        }
                    }
                }
                ServiceJobsActivity.super.callButtonClicked(locations, callConfirmedListener);
            }
        });

        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(mLinearLayoutManager);

        // The bottom sheet holding the call list starts with a peek height of 500 pixels.
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mCustomerNameTv = mCallLayout.findViewById(R.id.call_list_name_tv);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        mBottomSheetBehavior.setPeekHeight(500);

        mServiceJobsExpandableLv = findViewById(R.id.activity_add_service_jobs_elv);
        mSelectedServiceJobsRv = findViewById(R.id.activity_selected_service_jobs_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mSelectedServiceJobsRv.setLayoutManager(linearLayoutManager);
        // The adapter is bound to the live selection list that onSelected, onRemove and setData
        // change.
        mSelectedServiceJobsAdapter = new SelectedServiceJobsAdapter(this, mSelectedServiceJobsList);
        mSelectedServiceJobsRv.setAdapter(mSelectedServiceJobsAdapter);
        mSubmitBtn = findViewById(R.id.activity_add_service_jobs_submit_btn);
        mSubmitBtn.setOnClickListener(v -> sendData());
        findViewById(R.id.layout_new_service_jobs_btn).setOnClickListener(v -> showAdditionalDialog());
        mSkipServiceBtn = findViewById(R.id.activity_service_jobs_skip_btn);
        // The flag is set before sendData, so the confirmation reads as a skip and the request
        // leaves out the job ids and extra text.
        mSkipServiceBtn.setOnClickListener(v -> {
            isSkipServiceClicked = true;
            sendData();
        });

    }

    /**
     * Builds the extra-jobs dialog from a custom layout. Add with empty text shows an error and
     * keeps the dialog open. Add with text either just closes the dialog (edit mode) or goes on to
     * the submit confirmation. Skip closes it and goes to the submit confirmation without extra
     * text.
     */
    private void showAdditionalDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ServiceJobsActivity.this);
        View vc = LayoutInflater.from(this).inflate(R.layout.additonal_service_jobs_layout, null);
        alertDialog.setView(vc);
        alertDialog.setTitle(getString(R.string.add_additional_service_jobs_lbl));
        EditText additionServiceJobs = vc.findViewById(R.id.additional_service_jobs_etv);
        Button addBtn = vc.findViewById(R.id.additional_service_jobs_add_btn);
        Button skipBtn = vc.findViewById(R.id.additional_service_jobs_skip_btn);
        // Text from an earlier Add is shown again and skipping is no longer offered.
        if (UtilityMethods.checkNotNull(mAdditionalServiceJobs)) {
            additionServiceJobs.setText(mAdditionalServiceJobs);
            skipBtn.setVisibility(View.GONE);
        }
        AlertDialog alert = alertDialog.create();
        alert.show();
        // Add stores the text even when it is empty, so an empty entry overwrites an earlier value
        // before the error is shown.
        addBtn.setOnClickListener(v -> {
            mAdditionalServiceJobs = additionServiceJobs.getText().toString();
            if (UtilityMethods.checkNotNull(mAdditionalServiceJobs)) {
                if (mEditServiceJobs) {
                    alert.cancel();
                    mEditServiceJobs = false;
                } else {
                    sendData();
                }
            } else {
                additionServiceJobs.setError(getString(R.string.add_service_jobs_error));
            }
        });

        skipBtn.setOnClickListener(v -> {
            alert.cancel();
            sendData();
        });
    }

    /**
     * Asks for confirmation, then builds the next-move payload and posts it. The request is sent
     * only when a location fix exists. Otherwise the app is asked for the current location and the
     * user has to confirm again later.
     */
    private void sendData() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceJobsActivity.this);
        if (isSkipServiceClicked) {
            dialog.setMessage(getString(R.string.skip_service_jobs_text));
        } else {
            dialog.setMessage(getString(R.string.send_service_jobs_text));
        }
        dialog.setPositiveButton(getText(R.string.yes_lbl), (dialog1, which) -> {
            JSONArray serviceJobsArray = new JSONArray();
            // Ids are sent in selection order. For example, sub-types with ids 4 and 9 give [4,
            // 9]. With no selection, or when skipping, the array stays empty and the
            // service_jobs_list key is left out.
            if (mSelectedServiceJobsList.size() > 0 && !isSkipServiceClicked) {
                try {
                    for (int i = 0; i < mSelectedServiceJobsList.size(); i++) {
                        serviceJobsArray.put(i, mSelectedServiceJobsList.get(i).getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Both coordinates must be non-zero for the request to go out.
            if (AmbassadorApp.mLatitude!=0.0  && AmbassadorApp.mLongitude!=0.0) {
                JSONObject jsonObject = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
                try {
                    if (UtilityMethods.checkNotNull(mAdditionalServiceJobs) && !isSkipServiceClicked) {
                        jsonObject.put("additional_services", mAdditionalServiceJobs);
                    }
                    if (serviceJobsArray.length() != 0) {
                        jsonObject.put("service_jobs_list", serviceJobsArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));
                // Submit is disabled while the request runs. It is enabled again on failure or on
                // a reply whose success flag is false.
                mSubmitBtn.setEnabled(false);
                AmbassadorApp.getInstance().httpJsonRequest(ServiceJobsActivity.this, Urls.REQUEST_NEXT_STAGE, jsonObject.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String error, String url) {
                        UtilityMethods.showToast(ServiceJobsActivity.this, error);
                        hideProgressDialog();
                        mSubmitBtn.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String response, String url) {
                        hideProgressDialog();
                        Gson gson = new Gson();
                        // Only the success flag and message are read here. A successful reply is
                        // passed whole to setData, which forwards to the next screen or refreshes
                        // this one.
                        BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                        if (baseModel.getSuccess()) {
                            setData(response);
                        } else {
                            mSubmitBtn.setEnabled(true);
                            UtilityMethods.showToast(ServiceJobsActivity.this, baseModel.getMsg());
                        }
                    }
                }, 2);

            } else {
                AmbassadorApp.getInstance().getCurrentLocation();
            }
        });

        // The negative button cancels the dialog, which fires this listener, so a cancelled skip
        // does not carry over to the next submit.
        dialog.setOnCancelListener(d -> isSkipServiceClicked = false);
        dialog.setNegativeButton(R.string.cancel_lbl, (dialog12, which) -> {
            dialog12.cancel();
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, keeping the two calls
        // paired. The call listener is rebuilt so the cooldown is recomputed when the screen
        // returns.
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
        initCallConfirmedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a pending button re-enable while paused. onResume schedules a fresh one through
        // initCallConfirmedListener.
        unregisterReceiver(mConnectivityReceiver);
        if (calltimerHandler != null && calltimerRunnable != null) {
            calltimerHandler.removeCallbacks(calltimerRunnable);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a reused instance the same way onCreate handles a new one.
        super.onNewIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    @Override
    public void onSelected(ServiceJobList.ServiceSubType serviceSubType, int pos) {
        pos = getGroupPosition((int) mServiceJobsAdapter.getGroupId(pos));
        mSelectedServiceJobsRv.setVisibility(View.VISIBLE);
        mSubmitBtn.setVisibility(View.VISIBLE);
        mSelectedServiceJobsList.add(serviceSubType);
        mSelectedServiceJobsPosList.add(pos);
        if (mSelectedServiceJobsList.size() == 1) {
            mSelectedServiceJobsRv.setVisibility(View.VISIBLE);
        }
        mSelectedServiceJobsAdapter.notifyDataSetChanged();

        if (mServiceJobsListList.get(pos).getServiceSubTypeList().contains(serviceSubType)) {

            mServiceJobsListList.get(pos).getServiceSubTypeList().remove(serviceSubType);
        }
        mServiceJobsWrapper.setData(mServiceJobsListList);
        mServiceJobsAdapter = new ServiceJobsAdapter(mServiceJobsWrapper, this);
        mServiceJobsExpandableLv.setAdapter(mServiceJobsAdapter);
        mSelectedServiceJobsRv.smoothScrollToPosition(mSelectedServiceJobsList.size() - 1);
    }

    @Override
    public void onRemove(ServiceJobList.ServiceSubType serviceSubType, int position) {
        int removeFromList = mSelectedServiceJobsPosList.get(position);
        mSelectedServiceJobsList.remove(serviceSubType);
        mSelectedServiceJobsAdapter.notifyDataSetChanged();
        if (removeFromList >= 0 && !mServiceJobsListList.get(removeFromList).getServiceSubTypeList().contains(serviceSubType)) {
            mServiceJobsListList.get(removeFromList).getServiceSubTypeList().add(serviceSubType);
        }
        mSelectedServiceJobsPosList.remove(position);
        if (mSelectedServiceJobsList.size() == 0) {
            mSelectedServiceJobsRv.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);

        }
        mServiceJobsWrapper.setData(mServiceJobsListList);
        mServiceJobsAdapter.notifyDataSetChanged();
    }

    private void initCallConfirmedListener() {

        // The time since the last call decides the cooldown. For example, a call 30000 ms ago
        // leaves calling disallowed and re-enables the buttons after 90000 ms. At 120000 ms or
        // more, the delay is zero or negative, so the buttons come back on at once.
        long lastCallTime = System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime();
        if (lastCallTime >= 2 * 60 * 1000) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        setCallButtonEnableDelay(2 * 60 * 1000 - lastCallTime);
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long millisDelayTime) {
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(millisDelayTime);
            }

            @Override
            public void allowToPlaceCall(int total, boolean isCustomer) {
                mAllowedToCallCustomer = true;
                if (mAllowedToCallCustomer) {
                    if (isCustomer) {
                        mCallLayout.setVisibility(View.VISIBLE);
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    UtilityMethods.callCustomerDialog(ServiceJobsActivity.this);
                }
            }
        };
    }

    private void setData(String response, String url) {

        Log.i(TAG, response);

        try {
            Gson gson = new Gson();

            BaseModel baseModel = gson.fromJson(response, BaseModel.class);

           if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, baseModel.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
        catch (JsonSyntaxException e){
            Log.i(TAG, e.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error,e.getMessage()));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * Disables both call buttons and posts a runnable that re-enables them and allows calling
     * after the given delay. Each call replaces the handler and runnable held in the fields.
     */
    private void setCallButtonEnableDelay(long millis) {
        call_advisor.setEnabled(false);
        call_customer.setEnabled(false);

        // The no-argument Handler uses the current thread's looper. The callers run on the main
        // thread, so the runnable can touch the buttons.
        calltimerHandler = new Handler();
        calltimerRunnable = new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                call_advisor.setEnabled(true);
                call_customer.setEnabled(true);
            }
        };
        long delay =millis;
        calltimerHandler.postDelayed(calltimerRunnable,delay);
    }

}
