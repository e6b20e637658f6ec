/*
 * Runs the safety-photograph stage of an active task: it parses an ambassador JSON payload, builds
 * the list of required safety photos, and lets the user capture each one with the camera before
 * submitting the stage. The one-argument setData is the hub. It is fed by the launching intent,
 * onNewIntent and a successful next-stage response, and it either forwards to another screen's
 * activity or fills the photo grid, the call list, the ticket panel and the call buttons. Captured
 * images are rotated and scaled on a background thread and then recounted on the UI thread, and
 * the count drives the progress bar and the submit button. A shared last-call time gates the call
 * buttons for two minutes after any call.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.CallAdapter;
import com.draleren.ambassador.adapters.PhotosAdapter;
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
import com.draleren.ambassador.viewmodels.FileCountStatusViewModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import needle.Needle;

import org.json.JSONObject;

/**
 * Acts as the listener for the photo adapter's item clicks, for the ticket adapter's ticket and
 * upload events, and for progress callbacks from the ticket adapter. The shared fields below are
 * only touched on the UI thread, except inside the image-processing worker in onActivityResult.
 */
public class SafetyPhotographActivity extends BaseTaskActivity implements
        PhotosAdapter.PhotoItemClickListener, TicketAdapter.TicketGeneratedListener,
        ProgressListener {
    private static final String TAG = "SafetyPhotographActivity";
    private RecyclerView mPhotoRv;
    PhotosAdapter mPhotosAdapter;
    public CoordinatorLayout mLayout;
    private Button mSubmitBtn;
    /**
     * Photo descriptors from the task's stage data, in the order the grid shows them. Each item's
     * file name is built by setPhotosList, and that name links the item to a file in mDirectory.
     */
    private ArrayList<ActiveTask.StageData.VehicleImage> mPhotoList;
    /**
     * The capture request code is matched in onActivityResult, and the storage code is matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 701;
    private static final int REQUEST_READ_WRITE_STORAGE = 605;
    private File mDirectory;
    /**
     * Queue id and queue state are taken from the active task in setData. They are used both to
     * build photo file names and to build the next-stage request.
     */
    private int mQueueId;
    private int mQueueState;
    /**
     * Grid position of the last tapped photo, saved so onActivityResult knows which item the
     * returned capture belongs to.
     */
    private int mItemClickPosition;
    /**
     * Target file for the pending capture. It is set before the permission request, so that
     * onRequestPermissionsResult can launch the camera with it.
     */
    private File mImageFile;
    private ProgressBar mPhotosPb;
    private LinearLayout mCallLayout;
    private RecyclerView mCallRv;
    private CallConfirmedListener callConfirmedListener;

    private TextView mTicketsArrowTv;
    private TicketAdapter mTicketAdapter;
    private RecyclerView mTicketsRv;
    private RelativeLayout mTicketTransparentLayout;
    private TextView mTicketInfoTv;
    private TextView mClickedPhotosCountTv;
    private TextView mTotalPhotosCountTv;
    private Button mPrimaryCallBtn;
    private FrameLayout mTicketLayout;
    private CardView mTicketCv;
    /**
     * Non-zero while a ticket is open on the task. Zero means no ticket, which hides the ticket
     * overlay and stops its timer.
     */
    private int mTicketId;
    private CountDownTimer mCountDownTimer;
    private static final String GLOVES = "Gloves";
    private static final String MASK = "Mask";
    private Ambassador.Data mData;
    private ArrayList<Ticket> mTicketList;
    /**
     * Starting value of the ticket count-up timer. showTicketInfo splits it into minutes with /60
     * and seconds with %60.
     */
    private float mTicketTime;
    private boolean mHasVehicle;
    private AlertDialog mSafeDrivingDialog;
    private boolean mShowSafeDrivingVideo;
    private ConstraintLayout cl_call_butttons;
    private Button call_customer, call_advisor;
    /**
     * Locations from the active task. Their tags are searched for "cust" and "serv" to pick the
     * target of each call button.
     */
    private List<Locations> locationsList;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    /**
     * Blocks submitPhotos while true; it is set from mTicketId in setData.
     */
    private boolean mTicketRaised;

    /**
     * False during the two-minute cool-down after a call; it is passed to
     * CallAdapter.canMakeCallConfirm for the primary call button.
     */
    private boolean mAllowedToCallCustomer;

    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Handler and runnable that re-enable the call buttons after the cool-down; onPause cancels
     * the pending runnable.
     */
    private Handler calltimerHandler;
    private Runnable calltimerRunnable;
    private boolean mReload;
    /**
     * Number of photos the task requires, taken from the task's photo count rather than from the
     * list size.
     */
    private int mTotalNoOfPhotos;
    /**
     * Photos found on disk. While it is non-zero, setData keeps the existing photo list and
     * adapter, so local capture state survives a reload of the same screen.
     */
    private int mNoOfClickedPhotos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated into the base activity's content view, so base-class helpers such
        // as getParentLayout and the toolbar work on this screen.
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_safety_photograph, getContentView(), true);
        setActionToolbarMenuIcon();
        showStatusLayout(false);
        mTicketList = new ArrayList<>();
        mDirectory = UtilityMethods.getUploadDirectory(this);
        AmbassadorApp.getInstance().bindFileService(0);
        mPhotoList = new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();
        // setViews must run before initCallConfirmedListener and setData, because both of them
        // dereference the buttons, recycler views and bottom sheet it looks up.
        setViews();
        initCallConfirmedListener();
        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra("data");
            // A missing or empty "data" extra leaves the screen empty, with no photos, calls or
            // tickets.
            if (UtilityMethods.checkNotNull(data))
                setData(data);
        }
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
        AmbassadorViewModel ambassadorViewModel = ViewModelProviders.of(this).get(AmbassadorViewModel.class);
        if (ambassadorViewModel.getTicketList() != null) {
            ambassadorViewModel.getActiveTask().observe(this, new Observer<ActiveTask>() {
                @Override
                public void onChanged(ActiveTask activeTask) {
                }
            });
        }

        // The file service reports each uploaded file name here. The matching photo tiles are then
        // marked as uploaded.
        FileCountStatusViewModel fileCountStatusViewModel = ViewModelProviders.of(this).get(FileCountStatusViewModel.class);
        fileCountStatusViewModel.getFileName().observe(this, fileName -> {
            // The observer resets the value to "" after handling it, so this early return both
            // ignores that reset and stops it from repeating.
            if (fileName == null || fileName.isEmpty()) {
                return;
            }
            for (int i = 0; i < mPhotoList.size(); i++) {

                // The match uses contains rather than equality, so a reported name that is only
                // part of a stored file name still marks that photo.
                if (mPhotoList.get(i).getFileName().contains(fileName)) {
                    mPhotoList.get(i).setIsImageUploaded(true);
                }
            }
            mPhotosAdapter.notifyDataSetChanged();
            // Clearing the value stops a later re-delivery of the same name, for example after a
            // configuration change, from being processed again.
            fileCountStatusViewModel.setFileName("");
        });
        // Both flags are set by setData, so the safe-driving video is only decided from the intent
        // data present at creation.
        if (mHasVehicle && mShowSafeDrivingVideo) {
            showSafeDrivingVideo();
        }
    }

    /**
     * Compares the time since the last recorded call with 120000 ms (two minutes). It then sets
     * the permission flag and schedules the re-enable for the time remaining. For example, a call
     * made 30000 ms ago gives an elapsed time of 30000, so calls are blocked and re-enabled after
     * 90000 ms.
     */
    private void initCallConfirmedListener() {
        long callAllowedToCustomer = (System.currentTimeMillis() - SessionManager.INSTANCE.getLastCallTime());
        if (callAllowedToCustomer >= 120000) {
            mAllowedToCallCustomer = true;
        } else {
            mAllowedToCallCustomer = false;
        }
        // After the cool-down the delay is zero or negative, and postDelayed then runs the
        // re-enable almost at once. The buttons are still briefly disabled first.
        setCallButtonEnableDelay(120000 - callAllowedToCustomer);
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long delay) {
                // Called after a call has been placed: calls are blocked again for the delay the
                // caller supplies.
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(delay);
            }

            @Override
            public void allowToPlaceCall(
                    int callType,
                    boolean isServiceRequest) {
                // Only service-request calls open the call list bottom sheet; other call types
                // leave the sheet unchanged.
                if (isServiceRequest) {
                    mCallLayout.setVisibility(View.VISIBLE);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

        };
    }

    /**
     * Looks up every view and wires the click handlers. The customer and advisor buttons only act
     * once setData has filled locationsList.
     */
    private void setViews() {
        cl_call_butttons = findViewById(R.id.cl_call_buttons);
        call_advisor = findViewById(R.id.call_advisor);
        call_customer = findViewById(R.id.call_customer);
        call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsList != null) {
                    Locations customerlocation = null;
                    // When several locations match, the last matching one wins. If none matches,
                    // null is passed to the base class's callButtonClicked.
                    for (Locations locations : locationsList) {
                        if (locations.getTag().toLowerCase().contains("cust")) {
                            customerlocation = locations;
                        }
                    }
                    SafetyPhotographActivity.super.callButtonClicked(customerlocation, callConfirmedListener);
                }
            }
        });
        call_advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsList != null) {
                    Locations servicelocation = null;
                    // Same search as the customer button, using the "serv" tag.
                    for (Locations locations : locationsList) {
                        if (locations.getTag().toLowerCase().contains("serv")) {
                            servicelocation = locations;
                        }
                    }
                    SafetyPhotographActivity.super.callButtonClicked(servicelocation, callConfirmedListener);
                }
            }
        });
        mPhotoRv = (RecyclerView) findViewById(R.id.activity_safety_photo_recycler_view);
        mSubmitBtn = (Button) findViewById(R.id.activity_safety_photo_submit_btn);
        mLayout = getParentLayout();
        mPhotosPb = (ProgressBar) findViewById(R.id.activity_safety_photo_progress_bar);
        mPhotosPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mCallRv = findViewById(R.id.call_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(linearLayoutManager);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        // The peek height is in pixels, so the collapsed height of the call sheet varies with
        // screen density.
        mBottomSheetBehavior.setPeekHeight(500);
        mClickedPhotosCountTv = findViewById(R.id.clicked_photo_count_tv);
        mTotalPhotosCountTv = findViewById(R.id.total_photo_count_tv);
        mPrimaryCallBtn = findViewById(R.id.activity_safety_photo_customer_no_btn);
        mTicketsRv = findViewById(R.id.activity_safety_photo_tickets_rv);
        mTicketTransparentLayout = findViewById(R.id.activity_safety_photo_ticket_info_layout);
        mTicketInfoTv = findViewById(R.id.activity_safety_photo_ticket_info_tv);
        // Tickets are shown in two columns, while the photo grid layout is chosen later in setData
        // from the photo count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mTicketsRv.setLayoutManager(layoutManager);

        mTicketsArrowTv = findViewById(R.id.activity_safety_photo_view_ticket_arrow_tv);
        AmbassadorApp.getInstance().setTypeface(mTicketsArrowTv);
        mTicketLayout = findViewById(R.id.activity_safety_photo_ticket_layout);
        mTicketCv = findViewById(R.id.activity_safety_photo_ticket_cv);
        // Tapping the ticket card toggles the ticket list between visible and gone, and flips the
        // arrow glyph to match.
        findViewById(R.id.activity_safety_photo_ticket_cv).setOnClickListener(view -> {
            if (mTicketLayout.getVisibility() == View.GONE) {
                mTicketLayout.setVisibility(View.VISIBLE);
                mTicketsArrowTv.setText(getString(R.string.up_arrow));
            } else {
                mTicketLayout.setVisibility(View.GONE);
                mTicketsArrowTv.setText(getString(R.string.down_arrow));
            }

        });
        mPrimaryCallBtn.setOnClickListener(view -> {
            // The primary call button goes through CallAdapter's confirmation, which receives the
            // cool-down flag and the shared listener so it can start a new cool-down.
            CallAdapter.canMakeCallConfirm(callConfirmedListener, SafetyPhotographActivity.this, mAllowedToCallCustomer, 0, true);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the parsed data object is saved, and putParcelable requires Ambassador.Data to be
        // Parcelable.
        outState.putParcelable("data", mData);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent for the rest of the activity's life.
        // The new payload is then parsed exactly as in onCreate.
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

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        // Registered here and unregistered in onPause, so registration stays balanced across each
        // resume and pause. unregisterReceiver throws if the receiver is not registered.
        registerReceiver(mConnectivityReceiver, intentFilter);
        Log.d(TAG, "init handler ");
        // Recomputed on every resume, because onPause cancels the pending re-enable and the
        // cool-down may have passed in the background.
        initCallConfirmedListener();
    }

    /**
     * Parses the full ambassador payload. If the active task belongs to another screen, it starts
     * that screen's activity with the same JSON and finishes this one. Otherwise it fills this
     * screen. Any exception, including bad JSON, is only printed, leaving the screen as it was.
     */
    private void setData(String data) {
        try {
            Gson gson = new Gson();
            Ambassador ambassador = gson.fromJson(data, Ambassador.class);
            if (ambassador != null && ambassador.getData() != null) {
                mData = ambassador.getData();
                ActiveTask activeTask = ambassador.getData().getTask();
                if (activeTask != null) {
                    int screenId = activeTask.getScreenId();
                    // 17 is the safety photograph screen; any other screen is handed off
                    if (screenId != 17) {
                        // If UtilityMethods has no activity for the screen id, this activity stays
                        // open and shows nothing new.
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // The base class gets the data first, so its shared task state is in place
                        // before this screen's own fields are filled.
                        super.setData(ambassador.getData());
                        setToolbarTitle(getString(R.string.service_name, activeTask.getServiceMainType(), activeTask.getServiceSubType()));
                        mQueueId = activeTask.getQueueId();
                        mQueueState = activeTask.getQueueState();
                        SessionManager sessionManager = SessionManager.INSTANCE;
                        // The customer-vehicle flag is cleared every time this screen loads its
                        // data.
                        sessionManager.setHasCustomerVehicle(false);
                        // The list and adapter are rebuilt only when no photo has been found on
                        // disk yet. Otherwise a re-delivered payload would replace items that
                        // already hold captured image paths.
                        if (mNoOfClickedPhotos == 0) {
                            mTotalNoOfPhotos = activeTask.getPhotosCount();
                            mPhotoList = activeTask.getStageData().getVehicleImagesList();
                            // setPhotosList replaces a null list with an empty one, so it must run
                            // before the size checks below.
                            setPhotosList();
                            int photoCnt = mPhotoList != null ? mPhotoList.size() : 0;
                            mPhotosAdapter = new PhotosAdapter(this, this, mPhotoList);
                            // A single photo fills the full width in one column; any other count
                            // uses three columns.
                            if (mPhotoList.size() == 1) {
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
                                mPhotoRv.setLayoutManager(gridLayoutManager);
                            } else {
                                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
                                mPhotoRv.setLayoutManager(gridLayoutManager1);
                            }
                            mPhotoRv.setAdapter(mPhotosAdapter);
                        }

                        // The call buttons are shown only when the task has at least one location.
                        // Both a null list and an empty list hide them.
                        locationsList = activeTask.getLocationsList();
                        if (locationsList == null) {
                            cl_call_butttons.setVisibility(View.GONE);
                        } else if (locationsList.size() > 0) {
                            cl_call_butttons.setVisibility(View.VISIBLE);
                        } else {
                            cl_call_butttons.setVisibility(View.GONE);
                        }
                        ArrayList<CallList> callLists = new ArrayList<>();
                        CallList call = new CallList();
                        call.setName(getString(R.string.primary_no));
                        call.setPhone(activeTask.getPhone1());
                        callLists.add(call);
                        // The primary number is always added, and a second entry is added only
                        // when phone2 is non-zero.
                        if (activeTask.getPhone2() != 0) {
                            CallList secondResultPhoneNo = new CallList();
                            secondResultPhoneNo.setName(getString(R.string.secondary_no));
                            secondResultPhoneNo.setPhone(activeTask.getPhone2());
                            callLists.add(secondResultPhoneNo);
                        }
                        if (callLists.size() > 0) {
                            // The call adapter gets OldProgressListener, so call responses go to
                            // the two-argument setData rather than to this activity's own
                            // onHideProgress.
                            CallAdapter adapter = new CallAdapter(this, callLists, callConfirmedListener, new SafetyPhotographActivity.OldProgressListener());
                            mCallRv.setAdapter(adapter);
                        } else {
                            mPrimaryCallBtn.setVisibility(View.GONE);
                        }
                        mTicketId = activeTask.getTicketId();
                        // A raised ticket blocks submission in submitPhotos until a payload
                        // arrives with ticket id 0.
                        mTicketRaised = mTicketId != 0;
                        int queueId = activeTask.getQueueId();
                        // Clearing first stops a repeated setData from appending the same tickets
                        // twice.
                        mTicketList.clear();
                        if (ambassador.getData().getTask().getTicketsList() != null && ambassador.getData().getTask().getTicketsList().size() > 0) {
                            mTicketList.addAll(ambassador.getData().getTask().getTicketsList());
                            mTicketAdapter = new TicketAdapter(this, mTicketList, queueId, mQueueState, this, mTicketId, this);
                            mTicketsRv.setAdapter(mTicketAdapter);
                            // With no open ticket, the overlay is hidden and any running count-up
                            // is stopped. Otherwise the count-up restarts from the task's ticket
                            // time.
                            if (mTicketId == 0) {
                                mTicketTransparentLayout.setVisibility(View.GONE);
                                if (mCountDownTimer != null)
                                    mCountDownTimer.cancel();
                                mTicketTime = 0;
                            } else {
                                mTicketTime = activeTask.getTicketTime();
                                showTicketInfo();
                            }
                        } else {
                            // Without tickets the whole ticket card is hidden, and mTicketAdapter
                            // stays as it was.
                            mTicketCv.setVisibility(View.GONE);
                        }
                        // Both flags are ints in the payload, where 1 means true; onCreate reads
                        // them to decide on the safe-driving video.
                        mHasVehicle = (activeTask.hasVehicle() == 1);
                        mShowSafeDrivingVideo = (activeTask.getSafeDrivingTips() == 1);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables every call button and greys the primary one at once, then re-enables them all after
     * the given delay. Each call replaces the stored handler and runnable, which onPause uses to
     * cancel.
     */
    private void setCallButtonEnableDelay(long time) {
        mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(SafetyPhotographActivity.this, R.drawable.ic_call_button_grey));
        call_advisor.setEnabled(false);
        call_customer.setEnabled(false);
        calltimerRunnable = new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                mPrimaryCallBtn.setBackground(ContextCompat.getDrawable(SafetyPhotographActivity.this, R.drawable.ic_call_button));
                call_advisor.setEnabled(true);
                call_customer.setEnabled(true);
            }
        };
        calltimerHandler = new Handler();
        calltimerHandler.postDelayed(calltimerRunnable, time);
    }

    /**
     * Progress callbacks for CallAdapter requests: it toggles the base progress bar and passes any
     * non-empty response on with its URL.
     */
    private class OldProgressListener implements ProgressListener {

        @Override
        public void onShowProgress() {
            showProgressBar();
        }

        @Override
        public void onHideProgress(String response, String url) {
            hideProgressBar();
            if (UtilityMethods.checkNotNull(response)) {
                setData(response, url);
            }
        }


    }

    /**
     * Handles the responses of call requests. Only the call-request URL is acted on: its message
     * is toasted and the call sheet is hidden. A JSON syntax error is reported to the user, and
     * other exceptions are only logged.
     */
    private void setData(String data, String url) {
        Log.i(TAG, data);
        try {
            Gson gson = new Gson();
            BaseModel baseModel = gson.fromJson(data, BaseModel.class);
            if (url.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, baseModel.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

        } catch (JsonSyntaxException jse) {
            Log.i(TAG, jse.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, jse.getMessage()));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, ex.getMessage());
        }
    }

    /**
     * Starts a count-up display for an open ticket. It reuses CountDownTimer as a one-second
     * ticker that ends after 500000 ms (500 seconds), when the text stops updating. Any previous
     * timer is cancelled first, so that only one ticker writes to the text.
     */
    private void showTicketInfo() {
        if (mTicketId != 0) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            mCountDownTimer = new CountDownTimer(500000, 1000) {

                // Worked example: a ticket time of 125 starts the display at 2 minutes and 5
                // seconds.
                int countUpTimerMins = mTicketTime == 0 ? 0 : (int) (mTicketTime / 60.0F);
                int countUpTimerSecs = mTicketTime == 0 ? 0 : (int) (mTicketTime % 60.0F);

                @Override
                public void onTick(long millisUntilFinished) {

                    // When the seconds reach 60, they roll over into one more minute before being
                    // shown. For example, 1:59 is followed by 2:0.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins++;
                        countUpTimerSecs = 0;
                    }
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text,
                            String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    // Incremented after display, so the first tick shows the starting value
                    // unchanged.
                    countUpTimerSecs++;
                }

                @Override
                public void onFinish() {

                }

            }.start();
        }
    }

    private boolean checkFiles(File file) {
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Gives each photo its expected file name, built from queue id, photo id and queue state. It
     * then counts the photos whose file already exists in the upload directory and marks those as
     * captured. The count restarts from zero on each call.
     */
    private void setPhotosList() {
        mNoOfClickedPhotos = 0;
        if (mPhotoList == null)
            mPhotoList = new ArrayList<>();
        for (int i = 0; i < mPhotoList.size(); i++) {

            ActiveTask.StageData.VehicleImage photos = mPhotoList.get(i);

            String imageName = getString(R.string.photo_file_name, String.valueOf(mQueueId), String.valueOf(photos.getId()), String.valueOf(mQueueState));
            // Photos flagged for sanitisation use a different name format, so the capture,
            // upload-status matching and counting all use that variant.
            if (photos.getSanitisation_check() == 1) {
                imageName = getString(R.string.photo_file_name_sanitised
                        , String.valueOf(mQueueId), String.valueOf(photos.getId()), String.valueOf(mQueueState));
            }

            photos.setFileName(imageName);
            // If the upload directory is missing, names are still set, but no photo counts as
            // captured.
            if (mDirectory != null && mDirectory.exists()) {
                File file = new File(mDirectory, photos.getFileName());
                if (checkFiles(file)) {
                    mNoOfClickedPhotos++;
                    photos.setIsImagePath(true);
                    photos.setImagePath(file.getAbsolutePath());
                }
            }

        }
        changeSubmitButton();
    }

    /**
     * Refreshes the counters, the progress bar and the submit button from the clicked and total
     * counts. Pending photos are computed before the zero guard below, so with a total of 0 and
     * nothing clicked, pending is 0.
     */
    private void changeSubmitButton() {
        int mPhotosPending = mTotalNoOfPhotos - mNoOfClickedPhotos;
        mClickedPhotosCountTv.setText(String.valueOf(mNoOfClickedPhotos));
        mTotalPhotosCountTv.setText(String.valueOf(mTotalNoOfPhotos));

        // Guards the division below. Because the field itself is changed, later calls use and show
        // a total of 1.
        if (mTotalNoOfPhotos == 0)
            mTotalNoOfPhotos = 1;
        // Integer arithmetic is done before the cast to float. For example, 2 of 3 gives 200 / 3 =
        // 66.
        float percentage = (mNoOfClickedPhotos * 100) / mTotalNoOfPhotos;
        mPhotosPb.setProgress((int) percentage);

        // With no ticket, every required photo must be present. With a ticket, submission is
        // allowed only when exactly one or two photos are missing. For example, with a total of 5,
        // only 3 or 4 clicked photos enable it.
        if (!isTicketRaised())
            mSubmitBtn.setEnabled(mPhotosPending == 0);
        else
            mSubmitBtn.setEnabled(mNoOfClickedPhotos == (mTotalNoOfPhotos - 2) || mNoOfClickedPhotos == (mTotalNoOfPhotos - 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
        Log.d(TAG, "Killing handler ");
        // Stops a pending re-enable from firing while paused; onResume schedules a new one.
        if (null != calltimerHandler && null != calltimerRunnable) {
            calltimerHandler.removeCallbacks(calltimerRunnable);
        }
    }

    public void submitPhotos(View view) {
        // Submitting is refused while a ticket from the last payload is open, whatever the button
        // state.
        if (mTicketRaised) {
            Snackbar.make(mLayout, R.string.ticket_not_resolved, Snackbar.LENGTH_SHORT).show();
        } else {
            showNextMoveDialog();
        }
    }

    /**
     * Asks for confirmation and then sends the next-stage request with the current location. If
     * latitude or longitude is still 0, it only asks the app for a location fix, and the user must
     * tap submit again.
     */
    private void showNextMoveDialog() {
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(this.getString(R.string.submit_photos_msg));
            dialog.setPositiveButton(this.getText(R.string.yes_lbl),
                    (dialog1, which) -> {
                        JSONObject object = UtilityMethods.getNextMoveJson(mQueueId,
                                AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);
                        // The button is disabled during the request so that a second tap cannot
                        // send the stage twice. It is re-enabled on failure or on an unsuccessful
                        // response.
                        mSubmitBtn.setEnabled(false);
                        AmbassadorApp.getInstance().httpJsonRequest(this,
                                Urls.REQUEST_NEXT_STAGE, object.toString(), new OnHttpRequestCompleted() {
                                    @Override
                                    public void onFailure(String message, String url) {
                                        UtilityMethods.showToast(SafetyPhotographActivity.this, message);
                                        hideProgressDialog();
                                        mSubmitBtn.setEnabled(true);
                                    }

                                    @Override
                                    public void onSuccess(String response, String url) {
                                        hideProgressDialog();
                                        Gson gson = new Gson();
                                        BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                                        // A successful response is a new ambassador payload.
                                        // setData then usually hands off to the next screen's
                                        // activity.
                                        if (baseModel.getSuccess()) {
                                            setData(response);

                                        } else {
                                            mSubmitBtn.setEnabled(true);
                                            UtilityMethods.showToast(SafetyPhotographActivity.this, baseModel.getMsg());
                                        }
                                    }
                                }, 2);
                        // The progress dialog is shown after the request is started, and it is
                        // hidden in both callbacks.
                        showProgressDialog(this.getResources().getString(R.string.nextmove_dialog_message));
                    });
            dialog.setNegativeButton(this.getText(R.string.cancel_lbl),
                    (dialog12, which) -> dialog12.cancel());
            dialog.show();
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    /**
     * super is not called, so the back button never leaves this screen; it only shows a message.
     */
    @Override
    public void onBackPressed() {
        UtilityMethods.showToast(this, this.getString(R.string.back_press_not_allowed));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_WRITE_STORAGE) {
            Log.i(TAG, "Received response for location permission request.");
            // Exactly three results, all granted, are required before the camera is launched with
            // mImageFile. Any other outcome only shows a snackbar.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mLayout, R.string.permission_read_write_storage, Snackbar.LENGTH_SHORT).show();
                Snackbar.make(mLayout, R.string.permission_available_camera, Snackbar.LENGTH_SHORT).show();
                UtilityMethods.dispatchTakePictureIntent(this, mImageFile);
            } else {
                Log.i(TAG, "Read and write external storage permission was NOT granted.");
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On a successful capture, it processes the photo at the saved click position. The file is
     * decoded, rotated, scaled and written back over itself on a background thread, and the
     * UI-thread part then refreshes the grid and recounts the photos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_IMAGE_CAPTURE)) {
            // The position check keeps a list replaced since the click from causing an index
            // error.
            if (mPhotoList != null && mItemClickPosition < mPhotoList.size()) {
                try {

                    final ActiveTask.StageData.VehicleImage photoImages;
                    photoImages = mPhotoList.get(mItemClickPosition);
                    Needle.onBackgroundThread()
                            .withThreadPoolSize(20)
                            .execute(() -> {
                                try {
                                    File file = new File(mDirectory, photoImages.getFileName());
                                    if (file.exists()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                        if (bitmap != null) {
                                            Bitmap rotatedBitmap = UtilityMethods.rotateImage(bitmap, file.getPath());
                                            if (rotatedBitmap != null) {
                                                // The scaling target is 480, applied by
                                                // UtilityMethods.scaleImage.
                                                Bitmap scaledBitmap = UtilityMethods.scaleImage(rotatedBitmap, file.getPath(), 480);
                                                if (scaledBitmap != null) {
                                                    // Writing to the same path replaces the camera's
                                                    // original file with the processed JPEG at quality
                                                    // 100.
                                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                                    try {
                                                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                                        fileOutputStream.flush();
                                                    } finally {
                                                        fileOutputStream.close();
                                                    }
                                                    // The three bitmaps are recycled after the write,
                                                    // which frees their memory for the next capture.
                                                    scaledBitmap.recycle();
                                                    rotatedBitmap.recycle();
                                                    bitmap.recycle();

                                                    // List changes, adapter refresh and recount happen
                                                    // on the UI thread, because the adapter and the
                                                    // counters belong to it.
                                                    runOnUiThread(() -> {
                                                        if (file.length() > 0) {
                                                            photoImages.setImagePath(file.getAbsolutePath());
                                                            photoImages.setIsImagePath(true);
                                                            // getPhotoCount only adds to the counter, so the
                                                            // counter is zeroed first to avoid counting the same
                                                            // photos twice.
                                                            mNoOfClickedPhotos = 0;
                                                            mPhotosAdapter.notifyDataSetChanged();
                                                            getPhotoCount();
                                                        } else {
                                                            photoImages.setImagePath(null);
                                                            photoImages.setIsImagePath(false);
                                                            mNoOfClickedPhotos = 0;
                                                            mPhotosAdapter.notifyDataSetChanged();
                                                            getPhotoCount();
                                                            UtilityMethods.showToast(SafetyPhotographActivity.this, getString(R.string.recapture_vehicle_image_text));
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } else {
                                        // No file at the expected path means the camera saved
                                        // nothing there. The item is cleared here, and the prompt
                                        // refreshes the UI thread.
                                        photoImages.setImagePath(null);
                                        photoImages.setIsImagePath(false);
                                        mNoOfClickedPhotos = 0;
                                        runOnUiThread(new RecapturePrompt(this));
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    UtilityMethods.showToast(SafetyPhotographActivity.this, ex.getMessage());
                                }
                            });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    UtilityMethods.showToast(SafetyPhotographActivity.this, ex.getMessage());
                }
            }
        }
    }

    /**
     * Recounts the captured photos by checking each item's file on disk. Items whose file is
     * missing get an empty path. Callers must reset mNoOfClickedPhotos first, because this method
     * only increments it before updating the submit state.
     */
    final void getPhotoCount() {
        for (ActiveTask.StageData.VehicleImage photos : mPhotoList) {
            if (mDirectory != null && mDirectory.exists()) {
                File file = new File(mDirectory, photos.getFileName());
                if (checkFiles(file)) {
                    mNoOfClickedPhotos++;
                    photos.setIsImagePath(true);
                    photos.setImagePath(file.getAbsolutePath());
                } else {
                    photos.setIsImagePath(false);
                    photos.setImagePath("");
                }
            }
        }
        changeSubmitButton();
    }

    /**
     * Stores the tapped position and the target file for a later capture, then shows the guidance
     * dialog for that photo. Nothing happens if the upload directory is null.
     */
    @Override
    public void onItemClicked(String fileName, int position, ActiveTask.StageData.VehicleImage photo) {
        // Installs an empty VM policy, so no VM-level StrictMode checks apply while the camera is
        // launched with a file target.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mItemClickPosition = position;
        File file = new File(mDirectory, fileName);
        if (mDirectory != null) {
            mImageFile = file;
            Log.i("image_path", file.getPath());
            // get(position) throws if the position is past the list end, so the adapter must pass
            // positions within the list.
            if (mPhotoList != null && mPhotoList.get(position) != null) {
                showImageDialog(position, file);
            }
        }
    }

    /**
     * Chooses the guidance text and button label by photo id: 100 gets the mask text and a selfie
     * label, 101 to 103 get the gloves, shoes and sanitiser texts, and any other id gets the wipe
     * text. It then shows the item's reference image and a button that starts the permission and
     * camera flow.
     */
    private void showImageDialog(int position, File file) {
        String url = mPhotoList.get(position).getUrl();
        String msg;
        String photoBtnTxt;
        if (mPhotoList.get(position).getId() == 100) {
            msg = getString(R.string.mask_dialog_text);
            photoBtnTxt = (String) getText(R.string.take_selfie_btn_lbl);
        } else if (mPhotoList.get(position).getId() == 101) {
            msg = getString(R.string.gloves_dialog_text);
            photoBtnTxt = (String) getText(R.string.take_photo_lbl);
        } else if (mPhotoList.get(position).getId() == 102) {
            msg = getString(R.string.shoes_dialog_text);
            photoBtnTxt = (String) getText(R.string.take_photo_lbl);
        } else if (mPhotoList.get(position).getId() == 103) {
            msg = getString(R.string.sanitiser_dialog_text);
            photoBtnTxt = (String) getText(R.string.take_photo_lbl);
        } else {
            msg = getString(R.string.wipe_dialog_text);
            photoBtnTxt = (String) getText(R.string.take_photo_lbl);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.safety_photgraph_dialog_layout, null);
        TextView textView = view.findViewById(R.id.safety_msg_tv);
        textView.setText(msg);
        ImageView imageView = view.findViewById(R.id.safety_iv);
        Picasso.get().load(url).into(imageView);
        Button takePhotoBtn = view.findViewById(R.id.take_photo_btn);
        takePhotoBtn.setText(photoBtnTxt);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        takePhotoBtn.setOnClickListener(view1 -> {
            // Requesting the permissions leads to onRequestPermissionsResult, which launches the
            // camera with mImageFile. The dialog is closed as soon as the request is made.
            UtilityMethods.requestCameraAndStoragePermission(this, file, true);
            dialog.cancel();
        });
    }

    /**
     * Starts the ticket count-up for the new id, counting from the mTicketTime already stored.
     */
    @Override
    public void onTicketAdded(int ticketId) {
        mTicketId = ticketId;
        showTicketInfo();
    }

    /**
     * Starts a capture for the named file in the upload directory directly, without the guidance
     * dialog. mImageFile is updated, but mItemClickPosition is not.
     */
    @Override
    public void onImageUpload(String fileName) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File file = new File(UtilityMethods.getUploadDirectory(this), fileName);
        if (UtilityMethods.getUploadDirectory(this) != null) {
            mImageFile = file;
            Log.i("image_path", file.getPath());
            UtilityMethods.requestCameraAndStoragePermission(this, file, true);
        }
    }

    @Override
    public void onShowProgress() {
        showProgressBar();
    }

    /**
     * Progress callback from the ticket adapter. A successful response disables submit, and an
     * unsuccessful one leaves the button unchanged.
     */
    @Override
    public void onHideProgress(String response, String url) {
        hideProgressBar();
        Gson gson = new Gson();
        BaseModel baseModel = gson.fromJson(response, BaseModel.class);
        if (baseModel.getSuccess()) {
            mSubmitBtn.setEnabled(false);
        }
    }

    /**
     * Shows a non-cancelable dialog playing one of five remote animations. The dialog closes
     * itself when playback is nearly done. If a dialog is already showing, a second one is not
     * opened.
     */
    private void showSafeDrivingVideo() {
        if (mSafeDrivingDialog == null || !mSafeDrivingDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.safe_driving_video_layout, null);
            builder.setView(view);
            builder.setCancelable(false);
            mSafeDrivingDialog = builder.create();
            mSafeDrivingDialog.show();
            LottieAnimationView animationView = view.findViewById(R.id.animation_view);
            animationView.animate();
            ProgressBar mProgressBar = view.findViewById(R.id.animation_progress_bar);
            // Math.random() is in [0, 1), so the cast yields an integer from 1 to 5 inclusive,
            // which picks the animation in the formatted URL.
            int randomNum = (int) (Math.random() * 5 + 1);
            System.out.println(randomNum);
            try {
                animationView.setAnimationFromUrl(String.format(Urls.SAFE_DRIVING_URL, "arrival", randomNum));
                animationView.addAnimatorUpdateListener(animation -> {
                    float progress = (float) animation.getAnimatedValue();
                    int per = (int) (progress * 100);
                    mProgressBar.setProgress(per);
                    // The dialog cannot be cancelled by the user, so this threshold is the only
                    // way shown here to close it. The loading label is hidden as soon as any
                    // progress is reported.
                    if (per >= 98) {
                        mSafeDrivingDialog.cancel();
                    } else if (per > 0) {
                        view.findViewById(R.id.loading_tv).setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the activity, which Android
        // would report as a leaked window.
        if (mSafeDrivingDialog != null && mSafeDrivingDialog.isShowing()) {
            mSafeDrivingDialog.dismiss();
        }
    }

    /**
     * Runnable posted to the UI thread from the background worker when the captured file is
     * missing. It refreshes the grid, recounts the photos and asks the user to capture again. It
     * relies on the worker having already reset mNoOfClickedPhotos to 0.
     */
    static class RecapturePrompt implements Runnable {
        final SafetyPhotographActivity activity;

        RecapturePrompt(SafetyPhotographActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mPhotosAdapter.notifyDataSetChanged();
            this.activity.getPhotoCount();
            UtilityMethods.showToast(this.activity, this.activity.getString(R.string.recapture_vehicle_image_text));
        }
    }
}
