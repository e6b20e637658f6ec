/*
 * Drives the call-and-confirm step of an active task, where the user phones the customer or
 * service contact, confirms address and payment, and submits to move the task on. A JSON response
 * string, from the launching intent, a new intent or the next-stage request, goes through setData,
 * which fills the screen when its screen id is 12 and otherwise opens the screen mapped to that
 * id. A two-minute call lock is kept from the last call time held in SessionManager, and a Handler
 * re-enables the call buttons when it runs out. Ticket state (id and elapsed seconds) disables
 * submission and drives a count-up display, while the range check against the first unfinished
 * location enables or dims the submit button.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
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
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.AmbassadorViewModel;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ticket listener handed to TicketAdapter, so onTicketAdded is called when a
 * ticket is raised from the list.
 */
public class CallAndConfirmActivity extends BaseTaskActivity implements TicketAdapter.TicketGeneratedListener {
    private final static String TAG = CallAndConfirmActivity.class.getSimpleName();
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Queue id and state come from the active task in setData and are sent with the next-stage
     * request and to the ticket adapter. A queue id of 0 makes setData return early, so these keep
     * their previous values in that case.
     */
    private int mQueueId;
    private int mQueueState;
    private TextView mBrandTv, mRegNoTv, mModelNameTv;
    private Button mSubmitBtn;
    private TextView mCustomerNameTv, mAddressTv;
    /**
     * Drop coordinates come from the second location in the task list and are used only to build
     * the navigation URI for the map icon and its label.
     */
    private double mDropLat, mDropLong;
    private RadioGroup mPaymentRadioGroup;
    private RadioButton mOnlinePaymentRb, mCardPaymentRb, mPaymentAtSvcRb;
    private SwitchCompat mConfirmAddressSw, mConfirmAmountSw;
    private TextView mAmountTv, mAmountTvLabel;
    private Button mPrimaryCallBtn;
    /**
     * True once the two-minute lock since the last call has passed. When false, the primary call
     * button shows a dialog instead of placing a call.
     */
    private boolean mAllowedToCallCustomer;
    /**
     * Kept only when the task returns a non-empty list. The call buttons pick entries from it by
     * tag text.
     */
    private List<Locations> locationsList;
    private CallConfirmedListener callConfirmedListener;
    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;
    private LinearLayout mCallLayout;
    /**
     * Set by setData to true when the task has a non-zero invoice amount or asks for payment to be
     * shown. When true, submission also needs the amount switch on and a payment mode chosen.
     */
    private boolean mCheckPayment;
    private RecyclerView mCallRv;
    /**
     * Handler and runnable for the call lock. onPause removes the pending runnable so it does not
     * run while the screen is paused.
     */
    private Handler calltimerHandler;
    private Runnable calltimerRunnable;
    private ArrayList<Ticket> mTicketList;
    //Ticket Layout
    private FrameLayout mTicketLayout;
    private ImageView mTicketsArrowIv;
    private RecyclerView mTicketsRv;
    /**
     * Non-zero while a ticket is open for the task. Non-zero blocks submission and starts the
     * count-up display.
     */
    private int mTicketId;
    private RelativeLayout mTicketTransparentLayout;
    private TextView mTicketsInfoTv;
    private CountDownTimer mCountDownTimer;
    private TicketAdapter mTicketAdapter;
    /**
     * Elapsed ticket time in seconds, split into minutes and seconds by the count-up timer. For
     * example, 125 gives 2 minutes and 5 seconds.
     */
    private int mTicketTime;

    /**
     * Assigned only while still null, so the first task data received fixes which location the
     * ticket adapter is given.
     */
    private Locations currentActiveLocation;
    private double mLocationLatitude;
    private double mLocationLongitude;
    /**
     * Range in kilometres, compared with the straight-line distance in distanceBtwPoints. At 0 or
     * below, updateTaskBtn never changes the submit button.
     */
    private double mRange;

    private ConstraintLayout cl_call_butttons;
    private Button call_advisor;
    private Button call_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity layout is inflated into the base class's content container rather than set
        // with setContentView, so the toolbar from the base activity stays in place.
        getLayoutInflater().inflate(R.layout.activity_call_and_confirm, getContentView(), true);
        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.call_confirmation_lbl));
        // Created before setViews and setData because setData clears and fills this list, and the
        // view model observer replaces its contents.
        mTicketList = new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();
        // Views must be bound before initCallConfirmedListener, which touches the call buttons,
        // and before setData, which writes into the text views.
        setViews();
        initCallConfirmedListener();
        // Data only arrives as a JSON string extra named data. An absent or empty extra leaves the
        // screen with its layout defaults.
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        // When the view model exposes a ticket list, each change replaces the local list in place
        // and refreshes the adapter created in setData.
        final AmbassadorViewModel ambassadorViewModel = ViewModelProviders.of(this).get(AmbassadorViewModel.class);
        if (ambassadorViewModel.getTicketList() != null) {
            ambassadorViewModel.getTicketList().observe(this, new Observer<ArrayList<Ticket>>() {
                @Override
                public void onChanged(ArrayList<Ticket> ticketList) {
                    CallAndConfirmActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTicketList.clear();
                            mTicketList.addAll(ticketList);
                            mTicketAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        // Location updates arrive as the string "update". Each one re-runs the range check so the
        // submit button follows the user's position.
        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s != null && s.equals("update")) {
                    updateTaskBtn();
                }
            }
        });
        // Runs the base activity's shift and attendance timers and greeting dialog after the
        // screen is set up.
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    /**
     * Recomputes the call lock from the stored last call time and schedules the buttons to be
     * re-enabled. For example, a call 45 seconds ago gives 45000 ms elapsed, which is under
     * 120000, so calls stay blocked and the delay is 75000 ms.
     */
    private void initCallConfirmedListener() {
        long currentTime = System.currentTimeMillis(); //Current time
        long savedCallTime = currentTime - SessionManager.INSTANCE.getLastCallTime(); //saved time
        Log.d("saved call time ", (savedCallTime) + "");
        Log.d("get last call time ", SessionManager.INSTANCE.getLastCallTime() + "");
        // 120000 ms is the two-minute lock between calls.
        if (savedCallTime >= 120000) { //2 min lock
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        // When the lock has already passed, the delay is zero or negative, so the handler runs the
        // re-enable runnable as soon as the main looper reaches it. The buttons are still greyed
        // out briefly first.
        setCallButtonEnableDelay(120000 - savedCallTime);


        // The same listener instance is passed to the call buttons and the call adapter, so a
        // confirmed call anywhere restarts the lock, using the reported value as the delay.
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long savedCallTime) {
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(savedCallTime);
            }

            @Override
            public void allowToPlaceCall(int tempId, boolean status) {
                // The call bottom sheet is only revealed and expanded when the call is allowed. A
                // false status leaves it as it is.
                if (status) {
                    mCallLayout.setVisibility(View.VISIBLE);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on each resume and unregistered in onPause, so both calls
        // must stay paired. Unregistering a receiver that is not registered throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
        // The lock is recalculated on resume because time passes while the screen is paused and
        // the pending runnable was removed.
        initCallConfirmedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
        if (calltimerHandler != null && calltimerRunnable != null) {
            calltimerHandler.removeCallbacks(calltimerRunnable);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so getIntent later returns the latest data, and
        // its payload is applied straight away.
        setIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }

    }

    /**
     * Binds every view and wires the click handlers. Its fields must be set before anything reads
     * the call buttons or text views.
     */
    private void setViews() {
        cl_call_butttons = findViewById(R.id.cl_call_buttons);
        call_advisor = findViewById(R.id.call_advisor);
        call_customer = findViewById(R.id.call_customer);

        call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans every location and keeps the last one whose tag contains "cust", ignoring
                // case. If none matches, or there is no list, null is passed to the base call
                // handler.
                Locations call_Location = null;
                if (locationsList != null) {
                    for (Locations callLocation : locationsList) {
                        if (callLocation.getTag().toLowerCase().contains("cust")) {
                            call_Location = callLocation;
                        }
                    }
                }
                CallAndConfirmActivity.super.callButtonClicked(call_Location, callConfirmedListener);
            }
        });

        call_advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Locations call_Location = null;
                if (locationsList != null) {
                    for (Locations callLocation : locationsList) {
                        // Same scan as the customer button, but matching tags that contain "serv".
                        if (callLocation.getTag().toLowerCase().contains("serv")) {
                            call_Location = callLocation;
                        }
                    }
                }
                CallAndConfirmActivity.super.callButtonClicked(call_Location, callConfirmedListener);
            }
        });


        mBrandTv = findViewById(R.id.brand_name_tv);
        mRegNoTv = findViewById(R.id.registration_no_tv);
        mModelNameTv = findViewById(R.id.model_name_tv);
        mSubmitBtn = findViewById(R.id.activity_cc_submit_btn);
        mCustomerNameTv = findViewById(R.id.activity_cc_name_tv);
        mAddressTv = findViewById(R.id.activity_cc_address_tv);
        mAmountTv = findViewById(R.id.activity_cc_amount_tv);
        mAmountTvLabel = findViewById(R.id.activity_cc_amount_lbl_tv);
        mPrimaryCallBtn = findViewById(R.id.activity_cc_primary_call_btn);
        ImageView mMapIv = findViewById(R.id.activity_cc_map_iv);
        mConfirmAddressSw = findViewById(R.id.activity_cc_confirm_address_sw);
        mConfirmAmountSw = findViewById(R.id.activity_cc_confirm_amount_sw);
        mOnlinePaymentRb = findViewById(R.id.activity_cc_online_payment_rb);
        mCardPaymentRb = findViewById(R.id.activity_cc_card_payment_rb);
        mPaymentAtSvcRb = findViewById(R.id.activity_cc_payment_svc_rb);
        mPaymentRadioGroup = findViewById(R.id.activity_cc_payment_rg);

        //Tickets Views
        mTicketTransparentLayout = findViewById(R.id.activity_cc_ticket_info_layout);
        mTicketsInfoTv = findViewById(R.id.activity_cc_ticket_info_tv);
        mTicketLayout = findViewById(R.id.activity_cc_ticket_layout);
        mTicketsArrowIv = findViewById(R.id.activity_cc_view_ticket_arrow_iv);
        mTicketsRv = findViewById(R.id.activity_cc_tickets_rv);
        GridLayoutManager ticketLayoutManager = new GridLayoutManager(this, 2);
        mTicketsRv.setLayoutManager(ticketLayoutManager);

        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(linearLayoutManager);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        // Peek height is in pixels, so the visible part of the collapsed sheet differs across
        // screen densities.
        mBottomSheetBehavior.setPeekHeight(500);



        // Toggles the ticket list and flips the arrow icon to match. The layout's visibility is
        // the only state this toggle uses.
        findViewById(R.id.activity_cc_view_ticket_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTicketLayout.getVisibility() == View.GONE) {
                    mTicketLayout.setVisibility(View.VISIBLE);
                    mTicketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                } else {
                    mTicketLayout.setVisibility(View.GONE);
                    mTicketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_24));
                }
            }
        });

        mPrimaryCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two smaller call buttons, which are only disabled during the lock,
                // this button stays clickable and shows the call-customer dialog while calls are
                // blocked.
                if (mAllowedToCallCustomer) {
                    Locations call_Location = null;
                    if (locationsList != null) {
                        for (Locations callLocation : locationsList) {
                            if (callLocation.getTag().toLowerCase().contains("cust")) {
                                call_Location = callLocation;
                            }
                        }
                    }
                    CallAndConfirmActivity.super.callButtonClicked(call_Location, callConfirmedListener);
                } else {
                    UtilityMethods.callCustomerDialog(CallAndConfirmActivity.this);
                }
            }
        });

        mMapIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a turn-by-turn navigation URI from the drop coordinates and targets the
                // Google Maps app directly. If no activity can handle it, the tap does nothing.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mDropLat + "," + mDropLong);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

        findViewById(R.id.activity_cc_map_lbl_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mDropLat + "," + mDropLong);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
        // Validation order is address switch first, then, only when payment is checked, the amount
        // switch and one of the three payment radio buttons. Any failure shows the matching toast,
        // and success opens the confirmation dialog.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checkedRbId = mPaymentRadioGroup.getCheckedRadioButtonId();
                if (!mConfirmAddressSw.isChecked()) {
                    showErrorMsg();
                } else if (!mCheckPayment) {
                    confirmDialog();
                } else {
                    if (!mConfirmAmountSw.isChecked()) {
                        showErrorMsg();
                    } else if (checkedRbId == mOnlinePaymentRb.getId()
                            || checkedRbId == mCardPaymentRb.getId()
                            || checkedRbId == mPaymentAtSvcRb.getId()) {
                        confirmDialog();
                    } else {
                        showErrorMsg();
                    }
                }
            }
        });
    }

    /**
     * method to display toast based on error
     */
    private void showErrorMsg() {
        // Walks the same checks as the submit handler to pick the first unmet condition. If none
        // applies, the toast is shown with a null message.
        String errorMsg = null;
        if (!mConfirmAddressSw.isChecked()) {
            errorMsg = getString(R.string.check_in_error_msg, getString(R.string.confirm_address_lbl));
        } else if (mCheckPayment) {
            if (!mConfirmAmountSw.isChecked()) {
                errorMsg = getString(R.string.check_in_error_msg, getString(R.string.confirm_amount_lbl));
            } else if (mPaymentRadioGroup.getCheckedRadioButtonId() == -1) {
                errorMsg = getString(R.string.select_error_msg, getString(R.string.payment_mode_lbl));
            }
        }
        UtilityMethods.showToast(this, errorMsg);
    }


    /**
     * Parses the full task response. A null body, missing data, missing task or queue id 0 ends
     * the method with no change. For screen id 12 it fills this screen, and for any other id it
     * opens the mapped activity with the same JSON.
     */
    private void setData(String response) {
        Ambassador ambassador;
        try {
            ambassador = new Gson().fromJson(response, Ambassador.class);
            // These guards stop parsing at the first missing level, so later reads of getData and
            // getTask in this block are not null.
            if (ambassador == null || ambassador.getData() == null) {
                return;
            }
            final ActiveTask activeTask = ambassador.getData().getTask();
            if (activeTask == null || activeTask.getQueueId() == 0) {
                return;
            }
            final int status = activeTask.getScreenId();
            // 12 is the call and confirm screen
            if (status == 12) {
                // The base class receives the parsed data first so its shared task state is set
                // before this screen's fields are filled.
                super.setData(ambassador.getData());
                setToolbarTitle(getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));
                mQueueId = activeTask.getQueueId();
                mQueueState = activeTask.getQueueState();
                mBrandTv.setText(activeTask.getVehicleBrandName());
                mRegNoTv.setText(activeTask.getVehicleRegNo());
                mModelNameTv.setText(activeTask.getVehicleModel());
                // The call buttons are shown only when there is at least one location to match by
                // tag.
                if (activeTask.getLocationsList() != null && activeTask.getLocationsList().size() > 0) {
                    locationsList = activeTask.getLocationsList();
                    cl_call_butttons.setVisibility(View.VISIBLE);
                } else {
                    cl_call_butttons.setVisibility(View.GONE);
                }


                // Payment confirmation is skipped only when the invoice amount is 0 and the task
                // does not ask for payment. Either condition alone keeps the payment section and
                // its checks.
                if (activeTask.getInvoiceAmount() == 0 && !activeTask.showPayment()) {
                    mCheckPayment = false;
                    findViewById(R.id.activity_cc_confirm_payment_ll).setVisibility(View.GONE);
                } else {
                    mCheckPayment = true;
                }
                mAmountTv.setText(getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(activeTask.getInvoiceAmount())));
                if (activeTask.getIsAmountUpdated()) {
                    mAmountTvLabel.setText(getString(R.string.updated_amount_lbl2));
                }
                // Clears the stored vehicle flag in SessionManager each time this screen's data is
                // applied.
                SessionManager.INSTANCE.setHasCustomerVehicle(false);

                // The first location not marked done becomes the target for the range check. When
                // all are done, the previous target and range are kept.
                for (int i = 0; activeTask.getLocationsList() != null && i < activeTask.getLocationsList().size(); i++) {
                    if (!activeTask.getLocationsList().get(i).isDone()) {
                        mLocationLatitude = activeTask.getLocationsList().get(i).getLatitude();
                        mLocationLongitude = activeTask.getLocationsList().get(i).getLongitude();
                        mRange = activeTask.getLocationsList().get(i).getRange();
                        break;
                    }
                }

                // The customer details come from the second location in the list, at index 1. With
                // fewer than two locations the primary call button is hidden.
                if (activeTask.getLocationsList() != null && activeTask.getLocationsList().size() > 1) {
                    Locations locations = activeTask.getLocationsList().get(1);
                    if (currentActiveLocation == null) {
                        currentActiveLocation = locations;
                        locations.setShowMap(true);
                    }
                    mCustomerNameTv.setText(locations.getName());
                    mDropLat = locations.getLatitude();
                    mDropLong = locations.getLongitude();
                    mAddressTv.setText(locations.getAddress());
                    ArrayList<CallList> callList = new ArrayList<>();
                    CallList primaryCall = new CallList();
                    primaryCall.setName(getString(R.string.primary_no));
                    primaryCall.setPhone(locations.getPhone1());
                    callList.add(primaryCall);
                    // The secondary entry is added when the task's phone2 is non-zero, but its
                    // number is taken from the location. The primary entry is always added, so the
                    // list is never empty here.
                    if (activeTask.getPhone2() != 0) {
                        CallList secondaryCall = new CallList();
                        secondaryCall.setName(getString(R.string.secondary_no));
                        secondaryCall.setPhone(locations.getPhone2());
                        callList.add(secondaryCall);
                    }
                    if (callList.size() > 0) {
                        // Progress callbacks from the call adapter show and hide the base progress
                        // bar, then pass the reply to the two-argument setData.
                        CallAdapter callAdapter = new CallAdapter(this, callList, callConfirmedListener, new ProgressListener() {
                            @Override
                            public void onShowProgress() {
                                showProgressBar();
                            }

                            @Override
                            public void onHideProgress(String response, String url) {
                                hideProgressBar();
                                CallAndConfirmActivity.this.setData(response, url);
                            }
                        });
                        mCallRv.setAdapter(callAdapter);
                    } else {
                        mPrimaryCallBtn.setVisibility(View.GONE);
                    }
                } else {
                    mPrimaryCallBtn.setVisibility(View.GONE);
                }
                // When the call status flag is false, the confirmation section stays hidden and
                // the info dialog is shown. Submitting then needs the call to be completed first.
                if (activeTask.getExotelCallStatus()) {
                    findViewById(R.id.activity_cc_confirmation_layout).setVisibility(View.VISIBLE);
                    mSubmitBtn.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.activity_cc_confirmation_layout).setVisibility(View.GONE);
                    infoDialog();
                }
                // The range check runs before the ticket section below updates mTicketId, so it
                // sees the ticket id from the previous data.
                updateTaskBtn();
                // The list is cleared in place, not replaced, because the view model observer and
                // the adapter hold this same instance.
                this.mTicketList.clear();
                if (ambassador.getData().getTask().getTicketsList() != null && ambassador.getData().getTask().getTicketsList().size() > 0) {
                    this.mTicketList.addAll(ambassador.getData().getTask().getTicketsList());
                }
                if (mTicketList != null && mTicketList.size() > 0) {
                    //Tickets Adapter
                    mTicketId = activeTask.getTicketId();
                    // Ticket time is truncated to whole seconds for the count-up display.
                    mTicketTime = (int) activeTask.getTicketTime();
                    // A new adapter is built on every data update, and only when tickets exist.
                    // Ticket actions return their reply to the one-argument setData, which can
                    // route away from this screen.
                    mTicketAdapter = new TicketAdapter(this, mTicketList, mQueueId, mQueueState, this, mTicketId, new ProgressListener() {
                        @Override
                        public void onShowProgress() {
                            showProgressBar();
                        }

                        @Override
                        public void onHideProgress(String response, String url) {
                            hideProgressBar();
                            if (UtilityMethods.checkNotNull(response)) {
                                CallAndConfirmActivity.this.setData(response, url);
                            }
                        }
                    });
                    mTicketAdapter.setCurrentLocation(currentActiveLocation);
                    mTicketsRv.setAdapter(mTicketAdapter);
                    // An open ticket shows the expanded ticket list with the running timer and
                    // blocks submission. With no ticket, the overlay is hidden, any timer is
                    // stopped and the elapsed time is reset to 0.
                    boolean showTimer = mTicketId != 0;
                    if (showTimer) {
                        mTicketLayout.setVisibility(View.VISIBLE);
                        mTicketsArrowIv.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_24));
                        showTicketInfo();
                        mSubmitBtn.setEnabled(false);
                    } else {
                        mTicketTransparentLayout.setVisibility(View.GONE);
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }
                        mTicketTime = 0;
                        mSubmitBtn.setEnabled(true);
                    }
                }

            } else {
                // For any other screen id, the response is forwarded so the next activity can
                // parse it. This one finishes only when an intent exists for that id.
                Intent intent = UtilityMethods.getIntent(this, status);
                if (intent != null) {
                    intent.putExtra("data", response);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (JsonSyntaxException jse) {
            Log.i(TAG, jse.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, jse.getMessage()));
        } catch (Exception e) {
            // Errors other than JSON syntax are only logged, so the screen keeps whatever was
            // filled before the failure.
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Greys out the call buttons and posts a runnable to restore them after the given delay in
     * milliseconds. Each call creates a new handler and runnable, and the fields point only to the
     * latest ones.
     */
    private void setCallButtonEnableDelay(long savedCallTime) {
        mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(CallAndConfirmActivity.this, R.drawable.ic_call_grey_24dp));
        call_advisor.setEnabled(false);
        call_customer.setEnabled(false);

        calltimerHandler = new Handler();
        calltimerRunnable = new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                call_advisor.setEnabled(true);
                call_customer.setEnabled(true);
                mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(CallAndConfirmActivity.this, R.drawable.ic_call_black_24dp));
            }
        };
        calltimerHandler.postDelayed(calltimerRunnable, savedCallTime);
    }

    /**
     * Handles replies from the call adapter. Only a reply from the call-request URL shows the
     * server message and hides the call bottom sheet, and other URLs are parsed but ignored.
     */
    private void setData(String response, String url) {
        try {
            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
            if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, baseModel.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            UtilityMethods.showToast(this, getString(R.string.json_data_error, jse.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDialog() {
        // The dialog only appears when the app holds a non-zero latitude and longitude. Otherwise
        // submit does nothing.
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            String message = getString(R.string.confirm_text);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(message)
                    .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sendChat();
                        }
                    })
                    .setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Payment mode codes are 1 for online, 2 for card and 3 for payment at the service centre.
     * When no button is checked, 0 is sent, which happens when payment confirmation was skipped.
     */
    private void sendChat() {
        int paymentMode = 0;
        if (mCardPaymentRb.isChecked()) {
            paymentMode = 2;
        } else if (mOnlinePaymentRb.isChecked()) {
            paymentMode = 1;
        } else if (mPaymentAtSvcRb.isChecked()) {
            paymentMode = 3;
        }
        final String msg = getResources().getString(R.string.nextmove_dialog_message);
        // The next-stage body is built by UtilityMethods from the queue id, the current
        // coordinates and the queue state, and the payment mode is added after.
        JSONObject jsonObject = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);

        try {
            jsonObject.put("payment_mode", paymentMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog(msg);
        // Submit is disabled while the request is in flight to stop duplicate submissions. It is
        // re-enabled on failure or when the server reports no success.
        mSubmitBtn.setEnabled(false);
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, jsonObject.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String response, String url) {
                UtilityMethods.showToast(CallAndConfirmActivity.this, response);
                hideProgressDialog();
                mSubmitBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(String response, String url) {
                hideProgressDialog();
                BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                // On success the whole reply is fed back into setData, which normally moves to the
                // activity for the new screen id.
                if (baseModel.getSuccess()) {
                    CallAndConfirmActivity.this.setData(response);
                } else {
                    mSubmitBtn.setEnabled(true);
                    UtilityMethods.showToast(CallAndConfirmActivity.this, baseModel.getMsg());
                }
            }
        }, 2);
    }

    /**
     * Shows the ticket overlay and restarts a count-up display from the stored elapsed time. Any
     * earlier timer is cancelled first so only one updates the text.
     */
    private void showTicketInfo() {
        if (mTicketId != 0) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // The countdown is used only for its one-second ticks. The display counts up for about
            // 500 seconds and then stops, since onFinish does nothing.
            mCountDownTimer = new CountDownTimer(500000, 1000) {
                int countUpTimerSecs = mTicketTime == 0 ? 0 : mTicketTime % 60;  // time in seconds;
                int countUpTimerMins = mTicketTime == 0 ? 0 : mTicketTime / 60;  // time in minutes;

                @Override
                public void onTick(long l) {
                    // Seconds roll over into minutes when they reach 60. For example, starting at
                    // 2 minutes 58 seconds, ticks show 2:58 and 2:59, then 3:0.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins++;
                        countUpTimerSecs = 0;
                    }
                    mTicketsInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs++;
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * showing alert dialog on call confirmation completion
     */
    public void infoDialog() {
        AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater infoInflater = LayoutInflater.from(this);
        // The dialog view is inflated with a null parent because AlertDialog supplies its own
        // container when setView is used.
        View infoView = infoInflater.inflate(R.layout.call_confirm_info_layout, null);
        infoDialogBuilder.setView(infoView);
        final AlertDialog infoAlertDialog = infoDialogBuilder.create();
        infoAlertDialog.show();
        infoView.findViewById(R.id.layout_cc_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoAlertDialog.dismiss();
            }
        });
    }

    @Override
    public void onTicketAdded(int ticketId) {
        // A newly raised ticket replaces the stored id and restarts the timer display. The submit
        // button is not disabled here; that only happens in setData or through the range check.
        mTicketId = ticketId;
        showTicketInfo();
    }

    @Override
    public void onImageUpload(String url) {

    }

    /**
     * Only runs the range check when a positive range is known. Otherwise the submit button keeps
     * the state set by setData.
     */
    private void updateTaskBtn() {
        if (mRange > 0) {
            final boolean isGreater = distanceBtwPoints();
            changeButtonText(isGreater);
        }
    }

    /**
     * method to check whether current location coordinates are within task range or not
     *
     * @return true if the current location is within the task range
     */
    private boolean distanceBtwPoints() {
        // Zero latitude and longitude from the app are treated as no fix, so the method shows a
        // toast and reports out of range.
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            Location locationA = new Location("Point A");
            locationA.setLatitude(AmbassadorApp.mLatitude);
            locationA.setLongitude(AmbassadorApp.mLongitude);

            Location locationB = new Location("Point B");
            locationB.setLatitude(mLocationLatitude);
            locationB.setLongitude(mLocationLongitude);
            // distanceTo gives metres along the ellipsoid, converted to kilometres below. For
            // example, 850 m is 0.85 km, which is inside a range of 1.
            double distance = locationA.distanceTo(locationB);
            System.out.println("Locations A: " + locationA + " Locations B: " + locationB + " Distance: " + distance + " Range: " + mRange);
            double distInKm = distance / 1000;
            if (distInKm < mRange) {
                return true;
            }
        } else {
            //Location not found
            UtilityMethods.showToast(this, getString(R.string.update_location_text));
        }
        return false;
    }

    /**
     * method to change button to normal or active mode
     *
     * @param isRange whether the current location is within the task range
     */
    private void changeButtonText(final boolean isRange) {
        // Submit is active only when the user is inside range and no ticket is open. Otherwise it
        // is dimmed to 20% opacity and disabled.
        if (isRange && mTicketId == 0) {
            mSubmitBtn.setAlpha(1);
            mSubmitBtn.setEnabled(true);
        } else {
            mSubmitBtn.setAlpha((float) 0.2);
            mSubmitBtn.setEnabled(false);
        }
    }
}
