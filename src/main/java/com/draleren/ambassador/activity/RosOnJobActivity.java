/*
 * Shows the on-job stage of a task and lets the ambassador call the customer, follow tickets and
 * mark the job complete. Task JSON arrives in the "data" intent extra, from onCreate, onNewIntent
 * or a successful next-stage response, and setData either fills the vehicle, customer, call and
 * ticket views or hands the JSON to the activity for another screen id and finishes. Calling is
 * limited by a two-minute window measured from SessionManager's last call time;
 * mAllowedToCallCustomer holds the result and a delayed Handler runnable resets it. While a ticket
 * is active (non-zero id) the complete button stays disabled and a per-second count-up timer shows
 * how long the ticket has run.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.CallAdapter;
import com.draleren.ambassador.adapters.TicketAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CallList;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.datamodels.ReportModel;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RosOnJobActivity.java - This an activity class which represents the Task stage [RosOnJob].
 * Here the user can mark the job as completed, call the customer and view tickets.
 */
public class RosOnJobActivity extends BaseTaskActivity implements TicketAdapter.TicketGeneratedListener {

    /**
     * Log tag; both setData overloads log through it.
     */
    private static final String TAG = RosOnJobActivity.class.getSimpleName();
    private TextView mBrandTv;
    private TextView mRegNoTv;
    private TextView mModelNameTv;
    private Button mOnJobCompletedBtn;
    private ConnectivityReceiver mConnectivityReceiver;
    private TextView mCustomerNameTv;
    private TextView mJobDetailsTv;
    private Button mPrimaryCallBtn;
    /**
     * False during the call cooldown; set by initCallConfirmedListener and onCallConfirmed, reset
     * to true by the runnable in setCallButtonEnableDelay, and read by the primary call button.
     */
    private boolean mAllowedToCallCustomer;
    private RecyclerView mCallRv;
    private LinearLayout mCallLayout;
    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;
    /**
     * Rebuilt on every initCallConfirmedListener call (onCreate and onResume), so a CallAdapter
     * keeps whichever instance existed when setData created it.
     */
    private CallConfirmedListener callConfirmedListener;
    private CardView mTicketCv;
    private CardView mTicketHistoryCv;
    private RecyclerView mTicketListRv;
    /**
     * One list instance shared with the TicketAdapter; setData clears and refills it rather than
     * replacing it.
     */
    private ArrayList<Ticket> mTicketList;
    /**
     * Queue id and state come from the task and go into the next-stage request body and the
     * TicketAdapter.
     */
    private int mQueueId;
    private int mQueueState;
    /**
     * Zero means no active ticket; any other value shows the ticket overlay and keeps completion
     * disabled.
     */
    private int mTicketId;
    private RelativeLayout mTicketTransparentLayout;
    /**
     * Used as a one-second ticker for the count-up display; any existing instance is cancelled
     * before a new one replaces it, so only one ticks at a time.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Elapsed ticket time, which showTicketInfo splits with % 60 and / 60 into seconds and
     * minutes.
     */
    private float mTicketTime;
    private TextView mTicketInfoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stage layout is inflated into the base activity's content view first, because
        // setViews looks up its views by id.
        getLayoutInflater().inflate(R.layout.activity_ros_on_job, getContentView(), true);
        setActionToolbarMenuIcon();
        // Created once here, registered in onResume and unregistered in onPause.
        mConnectivityReceiver = new ConnectivityReceiver();
        mTicketList = new ArrayList<>();
        // setViews must run before initCallConfirmedListener and setData, since both use
        // mPrimaryCallBtn and the other view fields.
        setViews();
        initCallConfirmedListener();

        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        AmbassadorApp.getInstance().bindFileService(1);
    }

    /**
     * Method to initialize call confirm listener
     */
    private void initCallConfirmedListener() {
        // Milliseconds since the last recorded call, checked against a 120000 ms (two minute)
        // cooldown. Example: a call 30 s ago gives diff 30000, so calling stays blocked and the
        // button is re-enabled after 90000 ms.
        long diff = System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime();
        long diffDate = 120000L;
        if (diff >= diffDate) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        // Runs in both branches; when the window has already passed the delay is zero or negative,
        // so the runnable fires on the next pass of the message loop.
        setCallButtonEnableDelay(diffDate - diff);
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long preferredDateInMillis) {
                // The value passed in is used directly as the delay in milliseconds before calling
                // is allowed again.
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(preferredDateInMillis);
            }

            @Override
            public void allowToPlaceCall(int phoneNumber, boolean success) {
                if (success) {
                    mCallLayout.setVisibility(View.VISIBLE);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        // Registered with this custom action only for the time the activity is resumed; onPause
        // unregisters it.
        registerReceiver(mConnectivityReceiver, intentFilter);
        // Re-checks the cooldown on each resume, for example after returning from a call; every
        // run posts one more delayed runnable.
        initCallConfirmedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume.
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Method to set call button enable after specified delay time
     *
     * @param delayTime delay in milliseconds before calling is allowed again
     */
    private void setCallButtonEnableDelay(long delayTime) {
        // The button turns grey at once, even when calling is already allowed, and the posted
        // runnable restores the black icon and the flag; Handler() binds to the calling thread's
        // looper, here the main thread.
        mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_call_grey_24dp));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(RosOnJobActivity.this, R.drawable.ic_call_black_24dp));
            }
        }, delayTime);
    }

    /**
     * Method to set task data to present screen or redirect to the respective activity screen
     *
     * @param data task data
     */
    private void setData(String data) {
        try {
            // The same JSON may later be forwarded unchanged to another activity, so the raw
            // string is kept.
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
            if (ambassador != null && ambassador.getData() != null) {
                ActiveTask task = ambassador.getData().getTask();
                // A missing task or a queue id of 0 leaves the screen as it is.
                if (task != null && task.getQueueId() != 0) {
                    int screenId = task.getScreenId();
                    // Only screen id 9 is rendered by this activity; any other id is forwarded
                    // with the same "data" extra and this activity finishes.
                    if (screenId != 9) {
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                        // Returns even when no intent is found for the id, so the views are not
                        // filled with that task.
                        return;
                    }
                    // Passes the task data to BaseTaskActivity before the stage-specific fields
                    // are read.
                    super.setData(ambassador.getData());
                    AmbassadorApp.getInstance().bindFileService(1);
                    setToolbarTitle(getString(R.string.service_name, task.getServiceMainType(), task.getServiceSubType()));
                    mQueueId = task.getQueueId();
                    mQueueState = task.getQueueState();
                    mBrandTv.setText(task.getVehicleBrandName());
                    mRegNoTv.setText(task.getVehicleRegNo());
                    mModelNameTv.setText(task.getVehicleModel());
                    mJobDetailsTv.setText(task.getRsaDesc());
                    // Only the first location supplies the customer name and phone numbers;
                    // without one the call button is hidden.
                    if (task.getLocationsList() != null && task.getLocationsList().size() > 0) {
                        Locations locations = task.getLocationsList().get(0);
                        mCustomerNameTv.setText(locations.getName());
                        ArrayList<CallList> callList = new ArrayList<>();
                        CallList list = new CallList();
                        list.setName(getString(R.string.primary_no));
                        list.setPhone(locations.getPhone1());
                        callList.add(list);

                        // The secondary entry depends on the task's phone2 being non-zero, while
                        // its number is taken from the first location's phone2.
                        if (task.getPhone2() != 0) {
                            list = new CallList();
                            list.setName(getString(R.string.secondary_no));
                            list.setPhone(locations.getPhone2());
                            callList.add(list);
                        }
                        if (callList.size() > 0) {
                            CallAdapter adapter = new CallAdapter(this, callList, callConfirmedListener, new ProgressListener() {
                                @Override
                                public void onShowProgress() {
                                    showProgressBar();
                                }

                                @Override
                                public void onHideProgress(String response, String url) {
                                    hideProgressBar();
                                    // Call-request responses go to the two-argument setData, which
                                    // reacts only to the call URL.
                                    setData(response, url);
                                }
                            });
                            mCallRv.setAdapter(adapter);
                        } else {
                            mPrimaryCallBtn.setVisibility(View.GONE);
                        }
                    } else {
                        mPrimaryCallBtn.setVisibility(View.GONE);
                    }
                    // Read before the adapter is built, because the adapter receives the ticket
                    // id.
                    mTicketId = task.getTicketId();
                    mTicketList.clear();
                    if (task.getTicketsList() != null && task.getTicketsList().size() > 0) {
                        mTicketCv.setVisibility(View.VISIBLE);
                        mTicketHistoryCv.setVisibility(View.VISIBLE);
                        mTicketList.addAll(task.getTicketsList());
                        // Passing this as the ticket listener routes new tickets to onTicketAdded.
                        TicketAdapter ticketAdapter = new TicketAdapter(this, mTicketList, mQueueId, mQueueState, this, mTicketId, new ProgressListener() {
                            @Override
                            public void onShowProgress() {
                                showProgressBar();
                            }

                            @Override
                            public void onHideProgress(String response, String url) {
                                hideProgressBar();
                                try {
                                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                    // A successful ticket request disables completion; a null
                                    // model or parse error falls into the catch and leaves the
                                    // button as it was.
                                    if (baseModel.getSuccess()) {
                                        mOnJobCompletedBtn.setEnabled(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mTicketListRv.setAdapter(ticketAdapter);
                        // No active ticket: the overlay is hidden, completion is enabled, any
                        // running timer stops and the stored time is reset to 0.
                        if (mTicketId == 0) {
                            mTicketTransparentLayout.setVisibility(View.GONE);
                            mOnJobCompletedBtn.setEnabled(true);
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }
                            mTicketTime = 0;
                        } else {
                            // Active ticket: the timer starts from the task's ticket time and
                            // completion stays disabled.
                            mTicketTime = task.getTicketTime();
                            showTicketInfo();
                            mOnJobCompletedBtn.setEnabled(false);
                        }
                    } else {
                        // With no tickets both cards are hidden and completion is enabled; the
                        // overlay and timer are not changed here.
                        mTicketCv.setVisibility(View.GONE);
                        mTicketHistoryCv.setVisibility(View.GONE);
                        mOnJobCompletedBtn.setEnabled(true);
                    }
                }
            }
        } catch (JsonSyntaxException je) {
            // Malformed JSON is shown to the user as a toast; other exceptions are only logged.
            Log.i(TAG, je.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, je.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Method to parse response from the server and show its message for call requests
     *
     * @param response server response
     * @param url      requested url
     */
    private void setData(String response, String url) {
        Log.i(TAG, response);
        try {
            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
            // Only responses whose URL contains REQUEST_EXOTEL_CALL show the server message and
            // close the call sheet; other URLs are just logged.
            if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, baseModel.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
            UtilityMethods.showToast(this, getString(R.string.json_data_error, je.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set views and initialize them
     */
    private void setViews() {
        mBrandTv = findViewById(R.id.brand_name_tv);
        mRegNoTv = findViewById(R.id.registration_no_tv);
        mModelNameTv = findViewById(R.id.model_name_tv);
        mOnJobCompletedBtn = findViewById(R.id.activity_ros_on_job_completed_btn);
        mCustomerNameTv = findViewById(R.id.activity_ros_on_job_customer_name_tv);
        mJobDetailsTv = findViewById(R.id.activity_ros_on_job_details_tv);
        mPrimaryCallBtn = findViewById(R.id.activity_ros_on_job_contact_btn);
        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(linearLayoutManager);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        // Peek height of 500 pixels for the call bottom sheet.
        mBottomSheetBehavior.setPeekHeight(500);
        final FrameLayout ticketLayout = findViewById(R.id.activity_ros_on_job_ticket_layout);
        mTicketCv = findViewById(R.id.activity_ros_on_job_view_ticket_cv);
        mTicketHistoryCv = findViewById(R.id.activity_ros_on_job_ticket_history_cv);
        mTicketListRv = findViewById(R.id.activity_ros_on_job_ticket_list_rv);
        // Tickets are laid out in a two-column grid.
        GridLayoutManager linearLayoutManager1 = new GridLayoutManager(this, 2);
        mTicketListRv.setLayoutManager(linearLayoutManager1);
        mTicketTransparentLayout = findViewById(R.id.activity_ros_on_job_ticket_info_layout);
        mTicketInfoTv = findViewById(R.id.activity_ros_on_job_ticket_info_tv);
        final ImageView ticketHistoryIv = findViewById(R.id.activity_ros_on_job_ticket_history_arrow_iv);
        final ImageView ticketsArrowIv = findViewById(R.id.activity_ros_on_job_view_ticket_arrow_iv);
        mTicketHistoryCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request body with the ambassador id and the fixed report type this screen asks
                // for.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    jsonObject.put("report_type", 16);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                // The progress bar is shown right after the request is issued; both callbacks hide
                // it.
                AmbassadorApp.getInstance().httpJsonRequest(RosOnJobActivity.this, Urls.REQUEST_REPORT, jsonObject.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String msg, String url) {
                        UtilityMethods.showToast(RosOnJobActivity.this, msg);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String response, String url) {
                        hideProgressBar();
                        // Only a successful response that also parses to a ReportModel with data
                        // opens TicketHistoryActivity, which receives the raw response as its
                        // "data" extra.
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.getSuccess()) {
                            ReportModel reportModel = new Gson().fromJson(response, ReportModel.class);
                            if (reportModel != null && reportModel.getData() != null) {
                                startActivity(new Intent(RosOnJobActivity.this, TicketHistoryActivity.class).putExtra("data", response));
                            }
                        } else {
                            UtilityMethods.showToast(RosOnJobActivity.this, baseModel.getMsg());
                        }
                    }
                }, 2);
                showProgressBar();
            }
        });
        mTicketCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the ticket list between GONE and VISIBLE and swaps the arrow to match.
                if (ticketLayout.getVisibility() == View.GONE) {
                    ticketLayout.setVisibility(View.VISIBLE);
                    ticketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    ticketLayout.setVisibility(View.GONE);
                    ticketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_24));
                }
            }
        });
        mPrimaryCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During the cooldown the dialog from UtilityMethods is shown in place of the call
                // sheet.
                if (mAllowedToCallCustomer) {
                    mCallLayout.setVisibility(View.VISIBLE);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    UtilityMethods.callCustomerDialog(RosOnJobActivity.this);
                }
            }
        });
    }

    /**
     * Shows a confirmation alert dialog and, on confirmation, sends the next state of the task to the server.
     * Without a known location it requests the current location instead.
     *
     * @param view Complete Button
     */
    public void sendChat(View view) {
        // A latitude or longitude of exactly 0 counts as unknown; the method then only asks for
        // the current location, and the user must tap again once it is known.
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            final Button onJobCompletedBtn = (Button) view;
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.confirm_text);
            alertDialogBuilder.setPositiveButton(R.string.ok_lbl,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The body is built from the current queue id and state plus the last
                            // known coordinates.
                            JSONObject nextMoveJson = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
                            showProgressBar();
                            // Disabled while the request runs so repeated taps cannot send it
                            // twice; failure or an unsuccessful response enables it again.
                            onJobCompletedBtn.setEnabled(false);
                            AmbassadorApp.getInstance().httpJsonRequest(RosOnJobActivity.this, Urls.REQUEST_NEXT_STAGE, nextMoveJson.toString(), new OnHttpRequestCompleted() {
                                @Override
                                public void onFailure(String msg, String url) {
                                    UtilityMethods.showToast(RosOnJobActivity.this, msg);
                                    hideProgressBar();
                                    onJobCompletedBtn.setEnabled(true);
                                }

                                @Override
                                public void onSuccess(String response, String url) {
                                    hideProgressBar();
                                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                    if (baseModel.getSuccess()) {
                                        // The response is parsed as task data, so when the server
                                        // returns a different screen id setData opens that screen
                                        // and finishes this one.
                                        setData(response);
                                    } else {
                                        onJobCompletedBtn.setEnabled(true);
                                        UtilityMethods.showToast(RosOnJobActivity.this, baseModel.getMsg());
                                    }
                                }
                            }, 2);
                        }
                    });
            alertDialogBuilder.setNegativeButton(getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    /**
     * Overridden method to handle the hardware back press button
     */
    @Override
    public void onBackPressed() {
        // Does not call super, so the back button only shows a toast and the activity stays open.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the data is applied to this running
        // instance without recreating it.
        setIntent(intent);
        if (intent != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    @Override
    public void onTicketAdded(int ticketId) {
        // Keeps the existing mTicketTime, so a ticket added with no earlier time counts up from
        // 0:0.
        mTicketId = ticketId;
        showTicketInfo();
    }

    /**
     * method to show ticket info as a running count-up timer starting from ticket time.
     */
    private void showTicketInfo() {
        // With no ticket id, no timer is started and the overlay is left unchanged.
        if (mTicketId != 0) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // 500000 ms at 1000 ms per tick gives about 500 ticks, roughly 8 minutes 20 seconds of
            // updates; onFinish does nothing, so the text then stops changing.
            mCountDownTimer = new CountDownTimer(500000, 1000) {
                // Start values come from mTicketTime; e.g. 125 gives 5 seconds and 2 minutes, and
                // the int cast drops any fraction.
                int countUpTimerSecs = mTicketTime == 0 ? 0 : (int) (mTicketTime % 60);
                int countUpTimerMins = mTicketTime == 0 ? 0 : (int) (mTicketTime / 60);

                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds are shown before being incremented, so 59 is displayed and the next
                    // tick sees 60, adds a minute and shows 0. The != 0 check keeps a starting 0
                    // from counting as a rollover.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins += 1;
                        countUpTimerSecs = 0;
                    }
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs += 1;
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    @Override
    public void onImageUpload(String images) {
    }
}
