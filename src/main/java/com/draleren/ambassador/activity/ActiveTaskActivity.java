/*
 * Shows one live service task to a field worker and drives it stage by stage from JSON task data.
 * The data arrives in the launching or new intent, or in a next-stage response, and setData
 * rebuilds every list, the ticket state, the info line and the target location from it. A
 * location-status observer and the task button's range check decide whether the button is usable.
 * Ticket generation, photo capture and upload, customer calls and a speed alert all feed back into
 * the same shared fields: queue id and state, ticket id and time, the target point and range, and
 * one shared count-up timer. The safe-driving video dialog opens only from onCreate, when the
 * initial data asks for it.
 */
package com.draleren.ambassador.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.CustomerServiceAdapter;
import com.draleren.ambassador.adapters.DocumentsAdapter;
import com.draleren.ambassador.adapters.NotesAdapter;
import com.draleren.ambassador.adapters.TicketAdapter;
import com.draleren.ambassador.constants.AppConstants;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Locations;
import com.draleren.ambassador.datamodels.ReportModel;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.AmbassadorViewModel;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the task currently in progress, built on BaseTaskActivity; it receives ticket
 * callbacks from TicketAdapter and call-button clicks from CustomerServiceAdapter.
 */
public class ActiveTaskActivity extends BaseTaskActivity implements TicketAdapter.TicketGeneratedListener, CustomerServiceAdapter.CallListener {

    private static final String TAG = ActiveTaskActivity.class.getSimpleName();

    /**
     * Ticket id that marks a customer-absent ticket; the absent dialog branch also sends this same
     * value as ticket_type.
     */
    private final static int TICKET_CUSTOMER_ABSENT = 37;
    /**
     * Joins the slot, ETA and amount parts of the task info line, e.g. "Slot 7:30 AM | ETA 8:00
     * AM".
     */
    private final static String SEPARATOR = " | ";
    private TextView mTicketInfoTv, mCustomerAbsentTicketInfoTv, mTaskInfoTv;
    private Button mTaskBtn;
    private Button mRequestRideBtn;
    private RecyclerView mCustomerSvcInfoRv, mDocumentsRv, mNotesRv;
    /**
     * Queue id of the current task; it is sent with speed reports, next-stage requests and ticket
     * requests, and a value of 0 in incoming data means the data is ignored.
     */
    private int mQueueId;
    private boolean mHasVehicle;
    /**
     * Current ticket id; 0 means no open ticket, and any other value keeps the task button
     * disabled.
     */
    private int mTicketId;
    /**
     * Elapsed ticket time from the data, which the timers split into minutes (value / 60) and
     * seconds (value % 60).
     */
    private float mTicketTime;
    private ArrayList<Locations> mCustomerSvcInfoList;
    private ArrayList<ActiveTask.VehicleDocument> mDocumentsList;
    private ArrayList<ActiveTask.Note> mNotesList;
    private CardView mTicketCv, mTicketHistoryCv;
    private RecyclerView mTicketListRv;
    private ArrayList<Ticket> mTicketList;
    private TicketAdapter mTicketAdapter;
    private File mImageFile;
    private CardView mCustomerAbsentTicketTransparentLayout;
    private RelativeLayout mTicketTransparentLayout;
    /**
     * One timer shared by the normal and the customer-absent ticket displays; each display cancels
     * the previous timer before starting its own.
     */
    private CountDownTimer mCountDownTimer;
    private CustomerServiceAdapter mCustomerSvcAdapter;
    private LinearLayout mCallLayout;
    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;
    private RecyclerView mCallRv;
    private ConnectivityReceiver mConnectivityReceiver;
    private CallConfirmedListener callConfirmedListener;
    /**
     * True only when at least 120000 ms (two minutes) have passed since the last recorded call.
     */
    private boolean mAllowedToCallCustomer;
    private AlertDialog mAlertDialog;
    private AlertDialog mSafeDrivingDialog;
    private Locations currentActiveLocation;
    private double mLocationLatitude;
    private double mLocationLongitude;
    /**
     * Arrival radius in kilometres around the target point; when it is 0 or less, updateTaskBtn
     * leaves the button as it is.
     */
    private double mRange;
    /**
     * Tag of the target location; distanceBtwPoints compares it with the customer-type string to
     * pick which distance text to show.
     */
    private String mTag;
    /**
     * Queue state from the data; it chooses the confirmation dialog and is passed to the
     * next-stage and ticket requests.
     */
    private int mQueueState;
    AmbassadorViewModel model;
    private boolean mShowSafeDrivingVideo;
    private boolean mReload;

    /**
     * The layout is inflated into the base class's content view, and views are bound before
     * setData runs, because setData writes into those views straight away. The safe-driving check
     * at the end depends on setData having run first, since setData sets that flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_active_task, getContentView(), true);

        setActionToolbarMenuIcon();
        setTitleTextColorAccent();

        mTicketList = new ArrayList<>();
        // Each list is created once here; setData clears and refills them in place for every new
        // payload.
        mCustomerSvcInfoList = new ArrayList<>();
        mDocumentsList = new ArrayList<>();
        mNotesList = new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();

        setViews();

        // Runs before any adapter exists, so here it only computes the two-minute call gate and
        // creates the listener that setData later hands to CustomerServiceAdapter.
        initCallConfirmedListener();

        model = ViewModelProviders.of(this).get(AmbassadorViewModel.class);

        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(json)) {
                // Logs how many ms have passed since AppConstants.TIMER_TESTING was last set, then
                // resets it to now.
                long receiverTiming = System.currentTimeMillis() - AppConstants.TIMER_TESTING.longValue();
                Log.d("Timer", "broadcast received from MainActivity: " + receiverTiming);
                AppConstants.TIMER_TESTING = System.currentTimeMillis();
                setData(json);
            }
        }

        ConnectionStatusViewModel updateLocation = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        // Location status acts as a one-shot event: "update" rechecks the task button against the
        // new position, and "speed_overlimit" raises the speed alert for tasks that have a
        // vehicle.
        updateLocation.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String status) {
                if (status != null) {
                    if (status.equals("update")) {
                        updateTaskBtn();
                    } else if (status.equals("speed_overlimit")) {
                        if (mHasVehicle) {
                            JSONObject params = new JSONObject();
                            // Scales the stored speed by 3.6 to the km/h value named in the inline
                            // note, rounded half-up to three places; for example 20.0 becomes 72.0
                            // and is sent as 72.
                            double currentSpeed = UtilityMethods.round(AmbassadorApp.mSpeed * 3.6, 3, BigDecimal.ROUND_HALF_UP); // speed in kmph
                            try {
                                params.put("speed", (int) Math.round(currentSpeed));
                                params.put("queue_id", mQueueId);
                                params.put("lat", AmbassadorApp.mLatitude);
                                params.put("long", AmbassadorApp.mLongitude);
                                params.put("device_id", SessionManager.INSTANCE.getUuid());
                                params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The speed report is fire-and-forget: both callbacks are empty, and
                            // the alarm and dialog below run without waiting for the response.
                            AmbassadorApp.getInstance().httpJsonRequest(Urls.SPEED_LIMIT_URL, params.toString(), new OnHttpRequestCompleted() {
                                @Override
                                public void onSuccess(String json, String url) {

                                }

                                @Override
                                public void onFailure(String json, String url) {

                                }
                            });
                            // The alarm keeps running until the OK button of the speed dialog
                            // calls stopAlarm; the dialog is shown only while the app is in the
                            // foreground.
                            UtilityMethods.startAlarm(ActiveTaskActivity.this);
                            if (AmbassadorApp.getInstance().applicationInForeground(ActiveTaskActivity.this)) {
                                showSpeedDialog();
                            }
                        }
                    }
                    // Resets the status to an empty string after each non-null event; an empty
                    // string matches neither branch above.
                    updateLocation.setLocationStatus("");
                }
            }
        });

        UtilityMethods.checkMockLocation(this);

        // Binds the file service again here, in addition to the call inside setData, so that it
        // also happens when the intent carried no usable data.
        AmbassadorApp.getInstance().bindFileService(1);

        startEndShiftTimer(this);

        startNextDayAttendanceTimer(this);

        showbirthdayDialog(ActiveTaskActivity.this);

        // mShowSafeDrivingVideo is set only by setData, so the video can appear only if the
        // launching intent held valid data for this screen.
        if (mShowSafeDrivingVideo) {
            showSafeDrivingVideo();
        }
    }

    /**
     * Computes the two-minute call gate from the stored last call time. Example: a call 30000 ms
     * ago gives elapsed 30000, so calling is not allowed and 90000 ms remain. The adapter update
     * is skipped while no adapter exists yet.
     */
    private void initCallConfirmedListener() {
        long elapsedTime = System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime();
        if (elapsedTime >= 120000L) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        if (mCustomerSvcAdapter != null) {
            mCustomerSvcAdapter.setCallAllowedData(mAllowedToCallCustomer, 120000L - elapsedTime);
            mCustomerSvcAdapter.notifyDataSetChanged();
        }
        // Replaced with a new instance on every call; adapters built earlier keep the older
        // instance, which still works on the same mCustomerSvcAdapter field.
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long callTime) {
                // After a confirmed call, the adapter gets the call time in place of a remaining
                // time, and the call buttons become blocked.
                mAllowedToCallCustomer = false;
                mCustomerSvcAdapter.setCallAllowedData(mAllowedToCallCustomer, callTime);
                mCustomerSvcAdapter.notifyDataSetChanged();
            }

            @Override
            public void allowToPlaceCall(int position, boolean callOk) {
                if (callOk) {
                    onCallButtonClicked(position);
                }
            }
        };
    }

    /**
     * Parses the Ambassador JSON and rebuilds the screen from it. Data with a missing task or
     * queue id 0 changes nothing, and any exception is caught and logged, so a bad payload leaves
     * the screen as it was.
     */
    private void setData(String json) {
        try {
            Ambassador ambassador = new Gson().fromJson(json, Ambassador.class);
            if (ambassador != null && ambassador.getData() != null) {
                Ambassador.Data taskData = ambassador.getData();
                if (taskData != null) {
                    ActiveTask data = taskData.getTask();
                    if (data != null && data.getQueueId() != 0) {//Correct data
                        int screenId = data.getScreenId();
                        // Any screen id other than 1 belongs to another activity: the same JSON is
                        // forwarded and this activity finishes. The method returns even when no
                        // intent is found for that id.
                        if (screenId != 1) {//Check which screen to open here
                            Intent intent = UtilityMethods.getIntent(this, screenId);
                            if (intent != null) {
                                intent.putExtra("data", json);
                                startActivity(intent);
                                finish();//Finished activity because no need of this one.
                            }
                            return;
                        }
                        // Passes the task data to BaseTaskActivity before this class reads its own
                        // fields from it.
                        super.setData(taskData);
                        AmbassadorApp.getInstance().bindFileService(1);

                        setToolbarTitle(getString(R.string.service_name, data.getServiceMainType(), data.getServiceSubType()));
                        mQueueId = data.getQueueId();
                        mQueueState = data.getQueueState();
                        float amount = data.getInvoiceAmount();
                        mHasVehicle = data.hasVehicle() == 1;
                        SessionManager.INSTANCE.setHasCustomerVehicle(mHasVehicle);

                        // Index 0 of the customer-service list is always this "current location"
                        // entry marked done, so adapter positions are offset by one from the
                        // task's location list.
                        mCustomerSvcInfoList.clear();//Clearing this list always

                        Locations locations = new Locations();
                        locations.setName(getString(R.string.current_location_text));
                        locations.setDone(true);
                        mCustomerSvcInfoList.add(locations);

                        mTaskBtn.setText(data.getTaskBtnText());

                        //Notes Rv
                        mNotesList.clear();//Clearing this list always when new data comes
                        // An empty or missing notes list is replaced by a single placeholder note
                        // with the "no notes" text, so the notes list is never empty.
                        if (data.getNotes() != null && data.getNotes().size() > 0) {
                            mNotesList.addAll(data.getNotes());
                        } else {
                            ActiveTask.Note dummyNote = new ActiveTask.Note();
                            dummyNote.setNote(getString(R.string.no_notes));
                            mNotesList.add(dummyNote);
                        }
                        NotesAdapter notesRvAdapter = new NotesAdapter(this, mNotesList);
                        mNotesRv.setAdapter(notesRvAdapter);


                        //Documents Rv
                        if (data.getVehicleDocuments() != null && data.getVehicleDocuments().size() > 0) {
                            mDocumentsList.clear();
                            mDocumentsList.addAll(data.getVehicleDocuments());
                            DocumentsAdapter documentsRvAdapter = new DocumentsAdapter(this, mDocumentsList);

                            mDocumentsRv.setAdapter(documentsRvAdapter);
                        }


                        /*Find the first pending location and show the map for it*/
                        currentActiveLocation = null;
                        // Marks only the first location that is not done to show its map, and that
                        // same location becomes the current active location given to the ticket
                        // adapter.
                        if (data.getLocationsList() != null && data.getLocationsList().size() > 0) {
                            for (int index = 0; index < data.getLocationsList().size(); index++) {
                                Locations location = data.getLocationsList().get(index);
                                if (!location.isDone()) {
                                    if (currentActiveLocation == null) {
                                        currentActiveLocation = location;
                                    }
                                    location.setShowMap(true);
                                    break;
                                }
                            }

                            mCustomerSvcInfoList.addAll(data.getLocationsList());
                            // A new adapter is created for each payload; the true flag and both
                            // listeners are fixed at construction.
                            mCustomerSvcAdapter = new CustomerServiceAdapter(this, mCustomerSvcInfoList, true, this, callConfirmedListener);
                            mCustomerSvcInfoRv.setAdapter(mCustomerSvcAdapter);

                            /*reset target location and range for current tasks*/
                            for (int index = 0; index < data.getLocationsList().size(); index++) {
                                // Picks the first location that is not done as the range target.
                                // When the queue state is 400 the test passes at index 0, so the
                                // first location is used whether or not it is done.
                                if (!data.getLocationsList().get(index).isDone() || mQueueState == 400) {
                                    mLocationLatitude = data.getLocationsList().get(index).getLatitude();
                                    mLocationLongitude = data.getLocationsList().get(index).getLongitude();
                                    mRange = data.getLocationsList().get(index).getRange();
                                    mTag = data.getLocationsList().get(index).getTag();
                                    break;
                                }
                            }
                            // Called again now that the adapter exists, so the new adapter gets
                            // the current call gate and remaining time.
                            initCallConfirmedListener();
                        }

                        /*Tickets Rv*/
                        mTicketId = data.getTicketId();
                        mTicketList.clear();//Clearing every time new data is received
                        // Ticket id 0 clears both ticket overlays, stops the count-up, resets the
                        // time and enables the button. Any other id starts the ticket timer and
                        // disables the button.
                        if (mTicketId == 0) {
                            //Hide the mTicketTransparentLayout
                            mTicketTransparentLayout.setVisibility(View.GONE);
                            mCustomerAbsentTicketTransparentLayout.setVisibility(View.GONE);

                            //Stop the timer
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }

                            //initialize mTicketTime
                            mTicketTime = 0.0F;

                            mTaskBtn.setEnabled(true);

                        } else {
                            mTicketTime = data.getTicketTime();
                            showTicketInfo();
                            mTaskBtn.setEnabled(false);
                        }

                        // With a ticket list present, the ticket card is shown with a fresh
                        // TicketAdapter and the same id-0 check is applied again. Without one,
                        // only the history card stays visible.
                        if (taskData.getTask().getTicketsList() != null && taskData.getTask().getTicketsList().size() > 0) {//If list is not empty then show tickets
                            mTicketCv.setVisibility(View.VISIBLE);
                            mTicketHistoryCv.setVisibility(View.VISIBLE);

                            mTicketList.addAll(taskData.getTask().getTicketsList());

                            mTicketAdapter = new TicketAdapter(ActiveTaskActivity.this, mTicketList, mQueueId, mQueueState, this, mTicketId, null, new ProgressListener() {
                                @Override
                                public void onShowProgress() {
                                    // The adapter's ticket request shows this progress dialog. A
                                    // successful response disables the task button, and an empty
                                    // response re-enables it.
                                    showProgressDialog("Sending Request To Generate New Ticket!!");
                                }

                                @Override
                                public void onHideProgress(String json, String url) {
                                    hideProgressDialog();
                                    if (UtilityMethods.checkNotNull(json)) {
                                        try {
                                            BaseModel response = new Gson().fromJson(json, BaseModel.class);
                                            if (response.getSuccess()) {
                                                mTaskBtn.setEnabled(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        mTaskBtn.setEnabled(true);
                                    }
                                }
                            });
                            mTicketAdapter.setCurrentLocation(currentActiveLocation);
                            mTicketListRv.setAdapter(mTicketAdapter);

                            if (mTicketId == 0) {
                                mTicketTransparentLayout.setVisibility(View.GONE);
                                mCustomerAbsentTicketTransparentLayout.setVisibility(View.GONE);
                                if (mCountDownTimer != null) {
                                    mCountDownTimer.cancel();
                                }
                                mTicketTime = 0.0F;

                                mTaskBtn.setEnabled(true);
                            } else {
                                mTicketTime = data.getTicketTime();
                                showTicketInfo();
                                mTaskBtn.setEnabled(false);
                            }

                        } else {
                            mTicketCv.setVisibility(View.GONE);

                            mTicketHistoryCv.setVisibility(View.VISIBLE);
                            // A customer-absent ticket has no ticket list, so its own overlay and
                            // timer take the place of the ticket card and the button stays
                            // disabled.
                            if(mTicketId == TICKET_CUSTOMER_ABSENT){
                                //This one will not show mTicketsCv and byDefault mTaskBtn will not be enabled
                                mTaskBtn.setEnabled(false);
                                mTicketTime = data.getTicketTime();
                                showCustomerAbsentTicketInfo();
                            } else {
                                mTaskBtn.setEnabled(true);
                            }
                        }

                        // Builds the info line from whichever of slot time, ETA and amount are
                        // present, with SEPARATOR only between parts. Example: slot and amount
                        // only give "slot | amount". Payment status is appended after a space. The
                        // line is rendered as HTML.
                        String message = "";
                        if(UtilityMethods.checkNotNull(data.getQueueTime())) {
                            message = getString(R.string.slot_lbl, UtilityMethods.getTime(data.getQueueTime()));//e.g 7:30 AM
                        }

                        if (UtilityMethods.checkNotNull(data.getEta())) {
                            if(UtilityMethods.checkNotNull(message)) {
                                message = message + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(data.getEta()));
                            }else{
                                message = getString(R.string.eta_lbl, UtilityMethods.getTime(data.getEta()));
                            }
                        }

                        if(data.getShowAmount()==1){
                            if(UtilityMethods.checkNotNull(message)){
                                // Uses the "updated amount" label when the amount has been
                                // updated, otherwise the plain amount label, each with the session
                                // currency symbol.
                                message += SEPARATOR + getString(!data.getIsAmountUpdated() ? R.string.amount_lbl : R.string.updated_amount_lbl, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(amount));
                            }else {
                                message = getString(!data.getIsAmountUpdated() ? R.string.amount_lbl : R.string.updated_amount_lbl, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(amount));
                            }

                            if(data.getPaymentStatus()!=null)
                                message += " "+getString(R.string.payment_status,data.getPaymentStatus());
                        }

                        if(UtilityMethods.checkNotNull(message))
                            mTaskInfoTv.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);

                        // Runs after the ticket handling, so when a range is set the distance
                        // check has the final say on the button, and it enables the button only
                        // when mTicketId is 0.
                        updateTaskBtn();

                        /*Open FuelActivity directly for fuel tickets*/
                        int ticketStatus = data.getTicketStatus();
                        // When the ticket id is 84 or 85 and the ticket status is not 0, the alarm
                        // is stopped and FuelActivity opens with the queue and ticket details.
                        // This activity is not finished.
                        if(mTicketId==85 || mTicketId ==84) {
                            if (ticketStatus != 0) {
                                UtilityMethods.stopAlarm();
                                startActivity(new Intent(ActiveTaskActivity.this, FuelActivity.class).
                                        putExtra("queue_id", mQueueId).
                                        putExtra("queue_status", mQueueState).
                                        putExtra("ticket_id", mTicketId).
                                        putExtra("ticket_status", ticketStatus));
                            }
                        }

                        // Only read in onCreate, so a payload that arrives later through
                        // onNewIntent or sendChat sets the flag but shows no video.
                        mShowSafeDrivingVideo = data.getSafeDrivingTips()==1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * With a positive range, the button's enabled state and alpha follow distanceBtwPoints; with
     * no range, the button is left as setData set it.
     */
    private void updateTaskBtn() {
        //Enable the task button only when within range of the target location
        if (mRange > 0) {
            if ((distanceBtwPoints())) {
                changeButtonText(true);
            } else {
                changeButtonText(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the cached active location; setData sets it again from the next payload.
        currentActiveLocation = null;
        IntentFilter locationIntentFilter = new IntentFilter();
        locationIntentFilter.addAction("com.draleren.ambassador.main");
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is resumed.
        registerReceiver(mConnectivityReceiver, locationIntentFilter);
        // Recomputes the two-minute call gate on each resume, so call buttons unlock once the time
        // has passed.
        initCallConfirmedListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then rebuilds the screen from its
        // data like onCreate does.
        setIntent(intent);
        if (intent != null) {
            String json = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(json)) {
                setData(json);
            }
        }
    }

    /**
     * Binds every view and layout manager once. The document and ticket lists use two-column
     * grids, and the card click handlers toggle the notes, ticket and document sections and swap
     * the arrow icons.
     */
    private void setViews() {
        mTicketTransparentLayout = findViewById(R.id.activity_active_task_ticket_info_layout);
        mCustomerAbsentTicketTransparentLayout = findViewById(R.id.active_absent_customer_ticket_info_layout);
        mTicketInfoTv = findViewById(R.id.activity_active_task_ticket_info_tv);
        mCustomerAbsentTicketInfoTv = findViewById(R.id.active_absent_customer_ticket_info_tv);

        //Customer Svc Info Rv
        mCustomerSvcInfoRv = findViewById(R.id.task_cust_svc_info_rv);
        //Documents Rv
        mDocumentsRv = findViewById(R.id.task_document_rv);


        findViewById(R.id.task_cust_svc_info_cv).setVisibility(View.VISIBLE);

        LinearLayoutManager locationLayoutManager = new LinearLayoutManager(this);
        mCustomerSvcInfoRv.setLayoutManager(locationLayoutManager);
        GridLayoutManager documentsLayoutManager = new GridLayoutManager(this, 2);
        GridLayoutManager ticketLayoutManager = new GridLayoutManager(this, 2);
        mDocumentsRv.setLayoutManager(documentsLayoutManager);
        FrameLayout ticketLayout = findViewById(R.id.activity_active_task_ticket_layout);
        mTicketCv = findViewById(R.id.activity_active_task_view_ticket_cv);

        mTicketHistoryCv = findViewById(R.id.activity_active_task_ticket_history_cv);

        mTicketListRv = findViewById(R.id.activity_active_task_ticket_list_rv);
        mTicketListRv.setLayoutManager(ticketLayoutManager);
        mTaskBtn = findViewById(R.id.activity_active_task_stop_btn);
        final ImageView txtNotesArrowIv = findViewById(R.id.activity_active_task_notes_arrow_iv);
        final ImageView ticketsArrowIv = findViewById(R.id.activity_active_task_view_ticket_arrow_iv);
        final ImageView documentArrowIv = findViewById(R.id.activity_active_task_document_arrow_iv);
        final ImageView ticketHistoryArrowIv = findViewById(R.id.activity_active_task_ticket_history_arrow_iv);
        //Notes Rv
        mNotesRv = findViewById(R.id.activity_active_task_notes_rv);
        LinearLayoutManager notesLayoutManager = new LinearLayoutManager(this);
        mNotesRv.setLayoutManager(notesLayoutManager);


        //Segregation: Task Info TextView
        mTaskInfoTv = findViewById(R.id.task_info_tv);
        findViewById(R.id.task_time_cv).setVisibility(View.VISIBLE);

        //Ticket History view
        mTicketHistoryCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    params.put("report_type", 16);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AmbassadorApp.getInstance().httpJsonRequest(ActiveTaskActivity.this, Urls.REQUEST_REPORT, params.toString(), new OnHttpRequestCompleted() {
                    @Override
                    public void onSuccess(String json, String url) {
                        hideProgressDialog();
                        BaseModel errorResponse = new Gson().fromJson(json, BaseModel.class);
                        if (errorResponse.getSuccess()) {
                            ReportModel reportModel = new Gson().fromJson(json, ReportModel.class);
                            if (reportModel != null && reportModel.getData() != null) {
                                startActivity(new Intent(ActiveTaskActivity.this, TicketHistoryActivity.class).putExtra("data",json));
                            }
                        } else {
                            UtilityMethods.showToast(ActiveTaskActivity.this, errorResponse.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String json, String url) {
                        UtilityMethods.showToast(ActiveTaskActivity.this,json);
                        hideProgressDialog();
                    }
                }, 2);

                // The progress dialog is shown after the request call returns, and both callbacks
                // hide it.
                showProgressDialog("Fetching Ticket Details Please wait!!");
            }
        });

        //View Ticket
        mTicketCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketLayout.getVisibility() == View.GONE) {
                    ticketLayout.setVisibility(View.VISIBLE);
                    ticketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    ticketLayout.setVisibility(View.GONE);
                    ticketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_24));
                }
            }
        });

        //For the Task Notes
        View txtNoteToggleView = findViewById(R.id.activity_active_task_notes_cv);
        txtNoteToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotesRv.getVisibility() == View.GONE) {
                    mNotesRv.setVisibility(View.VISIBLE);
                    txtNotesArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    mNotesRv.setVisibility(View.GONE);
                    txtNotesArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_24));
                }
            }
        });

        CardView documentToggleView = findViewById(R.id.activity_active_task_document_cv);
        documentToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden document list is shown with an up arrow; otherwise only the arrow icon
                // is changed to the next icon.
                if (mDocumentsRv.getVisibility() == View.GONE) {
                    mDocumentsRv.setVisibility(View.VISIBLE);
                    documentArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    documentArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_next_24));
                }
            }
        });


        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager callLayoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(callLayoutManager);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);

        // The call bottom sheet peeks at 500 px, and its state and slide callbacks do nothing.
        mBottomSheetBehavior.setPeekHeight(500);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Handles raw responses by URL. Only a call-request response is acted on: its message is shown
     * and the bottom sheet is hidden. Bad JSON is logged and shown as a toast.
     */
    private void setData(String json, String url) {
        Log.i(TAG, json);
        try {
            BaseModel response = new Gson().fromJson(json, BaseModel.class);
            if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, response.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (JsonSyntaxException e) {
            Log.i(TAG, e.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Returns true when the straight-line distance to the target is within mRange kilometres, and
     * may first put a distance message on the button. Example: 2500 m gives 2.5 km; with a
     * customer tag and a range of 0.2, 2.5 is at most 4 and above 0.2, so the text shows 2500 and
     * the method returns false.
     */
    private boolean distanceBtwPoints() {
        // A latitude or longitude of exactly 0 is treated as "no location yet": the user gets a
        // toast and the button stays blocked.
        if (AmbassadorApp.mLatitude == 0 || AmbassadorApp.mLongitude == 0) {
            UtilityMethods.showToast(this, getString(R.string.update_location_text));
            return false;
        }
        Location locationA = new Location("Point A");
        locationA.setLatitude(AmbassadorApp.mLatitude);
        locationA.setLongitude(AmbassadorApp.mLongitude);

        Location locationB = new Location("Point B");
        locationB.setLatitude(mLocationLatitude);
        locationB.setLongitude(mLocationLongitude);

        boolean canClick = false;
        double distance = locationA.distanceTo(locationB);
        double distanceInKms = distance / 1000;

        // The distance text is shown within 4 km of a customer-tagged target and within 1 km of
        // any other, and only while still outside the range.
        if (mTag.equalsIgnoreCase(getString(R.string.type_customer))) {
            if (distanceInKms <= 4.0 && distanceInKms > mRange) {
                mTaskBtn.setText(getString(R.string.distance_from_customer_text, String.valueOf((int) distance)));
            }

        } else {
            if (distanceInKms <= 1.0 && distanceInKms > mRange) {
                mTaskBtn.setText(getString(R.string.distance_from_svc_text, String.valueOf((int) distance)));
            }
        }
        System.out.println("Locations A: " + locationA + " Locations B: " + locationB + " Distance: " + distance + " Range: " + mRange);
        if (distanceInKms <= mRange)
            canClick = true;
        return canClick;
    }

    /**
     * Even inside the range, the button stays dimmed to 0.2 alpha and disabled while a ticket is
     * open.
     */
    private void changeButtonText(boolean isReachedDestination) {

        if (isReachedDestination && mTicketId == 0) {//If ticket is generated mTaskBtn needs to be false
            mTaskBtn.setAlpha(1f);//Make visible button
            mTaskBtn.setEnabled(true);
        } else {
            mTaskBtn.setAlpha(0.2f);//Dim the button
            mTaskBtn.setEnabled(false);
        }
    }

    public void showAlertDialog(View view) {
        //Get Lat & Lang and send data up chat
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActiveTaskActivity.this);

            // Queue states 802 and 803 ask whether the customer is present: "present" moves the
            // task on, and "absent" raises a ticket of type 37.
            if (mQueueState == 802 || mQueueState == 803) {
                builder.setMessage(R.string.is_customer_present_or_absent);
                builder.setPositiveButton(R.string.customer_present, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendChat();
                    }
                }).setNegativeButton(R.string.customer_absent, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        JSONObject taskJson = new JSONObject();

                        try {
                            taskJson.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                            taskJson.put("queue_id", mQueueId);
                            taskJson.put("ticket_type", 37);

                            AmbassadorApp.getInstance().httpJsonRequest(ActiveTaskActivity.this, Urls.REQUEST_GENERATE_NEW_TICKET, taskJson.toString(), new OnHttpRequestCompleted() {
                                @Override
                                public void onSuccess(String json, String url) {
                                    Log.i("ticket api", json);
                                    BaseModel response = new Gson().fromJson(json, BaseModel.class);
                                    // On success the absent overlay's timer starts from the
                                    // current mTicketTime, which is whatever value the last
                                    // setData or reset left in it.
                                    if (response.getSuccess()) {
                                        mTaskBtn.setEnabled(false);
                                        mTicketId = TICKET_CUSTOMER_ABSENT;
                                        showCustomerAbsentTicketInfo();
                                    }
                                    UtilityMethods.showToast(ActiveTaskActivity.this, response.getMsg());
                                }

                                @Override
                                public void onFailure(String json, String url) {
                                    UtilityMethods.showToast(ActiveTaskActivity.this, getString(R.string.gen_ticket_error_text));
                                }
                            }, 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (mQueueState == 110) {
                builder.setMessage(R.string.have_reach_customer_place_text);
                builder.setPositiveButton(R.string.yes_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendChat();
                    }
                }).setNegativeButton(R.string.no_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();//cancel the alert_card box
                    }
                });
            } else {
                builder.setMessage(R.string.confirm_text);
                builder.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendChat();
                    }
                }).setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();//cancel the alert_card box
                    }
                });
            }
            builder.create().show();
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();//If there is no location yet
        }
    }

    /**
     * Sends the next-stage request with the current position and queue state. The button is
     * disabled during the request and enabled again on failure or when the response reports no
     * success.
     */
    private void sendChat() {
        JSONObject taskJson = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
        mTaskBtn.setEnabled(false);
        showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));

        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, taskJson.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String json, String url) {
                hideProgressDialog();
                BaseModel errorResponse = new Gson().fromJson(json, BaseModel.class);

                if (errorResponse.getSuccess()) {
                    // A successful response has the same shape as the launch data, so setData
                    // rebuilds the screen from it and may switch to another screen.
                    setData(json);
                } else {
                    mTaskBtn.setEnabled(true);
                    UtilityMethods.showToast(ActiveTaskActivity.this, errorResponse.getMsg());
                }
            }

            @Override
            public void onFailure(String json, String url) {
                UtilityMethods.showToast(ActiveTaskActivity.this,json);
                hideProgressDialog();
                mTaskBtn.setEnabled(true);
            }
        },2);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back button only shows a toast and never leaves the task.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    @Override
    public void onTicketAdded(int ticketId) {
        // Starts the normal ticket timer for the new id, using the mTicketTime already held rather
        // than a new time.
        mTicketId = ticketId;
        showTicketInfo();
    }

    @Override
    public void onImageUpload(String prefix) {
        // Replaces the process VM policy with a freshly built one that has no checks set, before
        // the file is handed to the permission and capture helper.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File imageFile = new File(UtilityMethods.getUploadDirectory(ActiveTaskActivity.this), prefix);
        // Remembers the target file for onActivityResult only when an upload directory exists;
        // otherwise nothing is requested.
        if (UtilityMethods.getUploadDirectory(this) != null) {
            mImageFile = imageFile;
            Log.i("image_path", imageFile.getPath());
            UtilityMethods.requestCameraAndStoragePermission(this, imageFile, true);
        }
    }

    /**
     * Shows the ticket overlay and starts a count-up from mTicketTime. Example: 125 starts at 2
     * min 5 s, and when the seconds reach 60 the minutes go up by one and the seconds return to 0.
     * The timer runs 500000 ms at one tick per second and its onFinish is empty, so the display
     * stops changing after about 500 ticks.
     */
    private void showTicketInfo() {
        if (mTicketId != 0) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            //Stop the timer
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mCountDownTimer = new CountDownTimer(500000L, 1000L) {
                // The starting minutes and seconds are computed once, when the timer object is
                // created, from the mTicketTime value at that moment.
                int countUpTimerSecs = (mTicketTime == 0.0F) ? (0) : ((int) (mTicketTime % 60.0F));
                int countUpTimerMins = (mTicketTime != 0.0F) ? ((int) (mTicketTime / 60.0F)) : (0);

                @Override
                public void onTick(long l) {

                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins += 1;
                        countUpTimerSecs = 0;
                    }
                    // Shows the current value before adding one, so the first tick shows the
                    // starting time itself.
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs += 1;
                }

                @Override
                public void onFinish() {

                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Same count-up as showTicketInfo, but it has no ticket-id check and writes to the
     * customer-absent overlay and text view.
     */
    private void showCustomerAbsentTicketInfo() {
        mCustomerAbsentTicketTransparentLayout.setVisibility(View.VISIBLE);
        //Stop the timer
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(500000L, 1000L) {
            int countUpTimerSecs = (mTicketTime == 0.0F) ? (0) : ((int) (mTicketTime % 60.0F));
            int countUpTimerMins = (mTicketTime != 0.0F) ? ((int) (mTicketTime / 60.0F)) : (0);

            @Override
            public void onTick(long l) {

                if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                    countUpTimerMins += 1;
                    countUpTimerSecs = 0;
                }
                mCustomerAbsentTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                countUpTimerSecs += 1;
            }

            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the safe-driving dialog is dismissed so it does
        // not stay open while the screen is paused.
        unregisterReceiver(mConnectivityReceiver);
        if (mSafeDrivingDialog != null && mSafeDrivingDialog.isShowing()) {
            mSafeDrivingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, and only when onImageUpload has first stored
        // mImageFile. Request code 701 reads the image from that file, and 702 reads it from the
        // returned URI.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            try {
                //Load the captured or picked image, then rotate, scale and upload it
                if (mImageFile != null) {
                    if (requestCode == 701) {
                        bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                    } else if (requestCode == 702) {
                        bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    }
                    if (bitmap != null) {
                        // The image is rotated and then scaled by helpers that also take the file
                        // path. The result overwrites mImageFile as JPEG at quality 90 before the
                        // upload.
                        Bitmap rotateBitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());
                        if (rotateBitmap != null) {

                            rotateBitmap = UtilityMethods.scaleImage(rotateBitmap, mImageFile.getPath());
                            if (rotateBitmap != null) {
                                FileOutputStream out = new FileOutputStream(mImageFile);
                                rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                                out.close();
                                rotateBitmap.recycle();
                                bitmap.recycle();
                                // Uploads under "queue-images" with the local file name. Success
                                // tells the ticket adapter the file is ready, and an upload error
                                // shows a recapture message only when the file is empty.
                                AmbassadorApp.getInstance().uploadFileToS3("queue-images", "", mImageFile.getName(), mImageFile, new S3FileUploaded() {
                                    @Override
                                    public void success() {
                                        mTicketAdapter.setFileStatus(true);
                                    }

                                    @Override
                                    public void error() {
                                        if (mImageFile.length() <= 0) {
                                            UtilityMethods.showToast(ActiveTaskActivity.this, getString(R.string.recapture_image_text));
                                        }
                                    }

                                    @Override
                                    public void setProgress(int progress) {

                                    }
                                }, null);
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallButtonClicked(int position) {
        List<String> phoneNumbers = new ArrayList<>();

        // The position indexes mCustomerSvcInfoList, whose index 0 is the placeholder
        // current-location entry.
        super.callButtonClicked(mCustomerSvcInfoList.get(position), callConfirmedListener);
    }

    /**
     * Skipped while the activity is finishing; any open speed dialog is replaced so only one
     * shows, and its OK button stops the alarm started by the speed event.
     */
    public void showSpeedDialog() {
        if (isFinishing())
            return;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ActiveTaskActivity.this);
        builder.setTitle(getString(R.string.speed_alert_lbl));
        builder.setMessage(getString(R.string.speed_alert_text));
        builder.setPositiveButton(getText(R.string.ok_lbl), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UtilityMethods.stopAlarm();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Opens a non-cancelable dialog that plays a safe-driving animation loaded from a URL; it does
     * nothing if the dialog is already showing.
     */
    private void showSafeDrivingVideo() {
        if (mSafeDrivingDialog!=null && mSafeDrivingDialog.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.safe_driving_video_layout, null);
        builder.setView(view);
        builder.setCancelable(false);
        mSafeDrivingDialog = builder.create();
        mSafeDrivingDialog.show();
        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        animationView.animate();
        final ProgressBar animationProgressBar = view.findViewById(R.id.animation_progress_bar);
        final int taskIndex;
        final String taskType;
        if (mHasVehicle) {
            taskIndex = 14;
            taskType = "departure";
        } else {
            taskIndex = 5;
            taskType = "arrival";
        }
        // Picks a random clip number from 1 to taskIndex: 1 to 14 for departure when the task has
        // a vehicle, otherwise 1 to 5 for arrival.
        int random = (int) (Math.random() * (taskIndex - 1 + 1) + 1);
        System.out.println(random);
        try {
            animationView.setAnimationFromUrl(String.format(Urls.SAFE_DRIVING_URL, taskType, random));
            animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value runs from 0 to 1 and is scaled to a percent. At 98 or
                    // above the dialog closes itself; above 0 the loading text is hidden once the
                    // clip has started.
                    int progress = (int) (((float) animation.getAnimatedValue()) * 100f);
                    animationProgressBar.setProgress(progress);
                    if (progress >= 98) {
                        if (mSafeDrivingDialog != null && mSafeDrivingDialog.isShowing()) {
                            mSafeDrivingDialog.cancel();
                        }
                    } else if (progress > 0) {
                        view.findViewById(R.id.loading_tv).setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cancels the safe-driving dialog here, alongside the dismiss in onPause.
        if (mSafeDrivingDialog!=null && mSafeDrivingDialog.isShowing())
            mSafeDrivingDialog.cancel();
    }
}
