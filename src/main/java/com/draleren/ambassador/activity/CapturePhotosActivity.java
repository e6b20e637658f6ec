/*
 * Shows the photos a vehicle task needs in a grid, lets the user capture each one, and
 * post-processes every capture on a background thread. It also decides when the photos may be
 * submitted, based on photo counts, any raised ticket and the distance from the task location.
 * Task JSON arrives in the "data" intent extra and is parsed by setData, which either sends the
 * user to another screen or builds the photo list, the call controls and the ticket panel. Photo
 * progress lives on disk as files in the upload directory: setPhotosList and getPhotoCount rebuild
 * the counters from those files, then changeSubmitButton refreshes the counts, the progress bar
 * and the submit button. A capture runs from onItemClicked through the permission result and the
 * camera result to updateImageFile, which rewrites or deletes the file and recounts.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.draleren.ambassador.datamodels.Overlay;
import com.draleren.ambassador.datamodels.Ticket;
import com.draleren.ambassador.listeners.CallConfirmedListener;
import com.draleren.ambassador.listeners.ProgressListener;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.TFLiteUtils;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;
import com.draleren.ambassador.viewmodels.FileCountStatusViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import needle.Needle;

import org.json.JSONObject;

/**
 * Capture photos of vehicle for inspection
 */

public class CapturePhotosActivity extends BaseTaskActivity implements PhotosAdapter.PhotoItemClickListener, TicketAdapter.TicketGeneratedListener, ProgressListener {

    private static final String TAG = "CapturePhotosActivity";
    PhotosAdapter mPhotosAdapter;
    Button mSubmitBtn;
    public CoordinatorLayout mLayout;
    private Ambassador.Data mData;
    /**
     * Photo counters and queue identifiers. mNoOfClickedPhotos counts photos whose file exists in
     * the upload directory, and mNoOfNonSkippablePhotos counts the flagged photos among them.
     * mTotalNoOfNonSkippable counts every photo flagged non-skippable. mItemClickPosition is the
     * list index that the next camera result is applied to. mQueueId and mQueueState go into photo
     * file names and into the next-stage request.
     */
    private int
            mTotalNoOfPhotos,
            mNoOfClickedPhotos = 0,
            mQueueId,
            mNoOfNonSkippablePhotos = 0,
            mTotalNoOfNonSkippable,
            mItemClickPosition,
            mQueueState;
    private File mImageFile, mDirectory;
    private RecyclerView mPhotoRv;
    private RecyclerView mCallRv;
    private LinearLayout mCallLayout;
    private ArrayList<ActiveTask.StageData.VehicleImage> mPhotoList;
    private Handler calltimerHandler;
    private Runnable calltimerRunnable;
    private ProgressBar mPhotosPb;
    private TextView mCustomerNameTv;
    private TextView mClickedPhotosCountTv, mTotalPhotosCountTv, mTicketInfoTv, mTicketsArrowTv;
    private Button mPrimaryCallBtn;
    private RecyclerView mTicketsRv;
    private RelativeLayout mTicketTransparentLayout;
    private CardView mTicketCv;
    private FrameLayout mTicketLayout;
    /**
     * mTicketRaised is true whenever the loaded task carries a non-zero ticket id. The other two
     * flags are true only when that id equals the matching constant below.
     */
    private boolean mTicketRaised, mNoInsuranceTicketRaised, mNoRcTicketRaised;
    private int mTicketId;
    private ArrayList<Ticket> mTicketList;
    private TicketAdapter mTicketAdapter;
    /**
     * Elapsed ticket time. showTicketInfo treats it as seconds, so 125 is shown as 2 minutes and 5
     * seconds.
     */
    private float mTicketTime;
    private CountDownTimer mCountDownTimer;
    /**
     * Ticket ids that still let changeSubmitButton enable submission with one or two photos
     * missing.
     */
    private static final int TICKET_NO_INSURANCE = 52;
    private static final int TICKET_NO_RC = 53;
    private List<Locations> locationsList;

    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private ConstraintLayout cl_call_butttons;
    private Button call_advisor;
    private Button call_customer;
    /**
     * False while the last call is less than 120 seconds old. The delayed runnable in
     * setCallButtonEnableDelay sets it back to true.
     */
    private boolean mAllowedToCallCustomer;
    private CallConfirmedListener callConfirmedListener;
    /**
     * Target coordinates and range in kilometres, copied from the first location only when its
     * range is above zero. While either coordinate is still 0, changeSubmitButton skips the
     * distance check.
     */
    private double mLat, mLong, mRange;
    /**
     * Tag of that same location. changeSubmitButton compares it with "Customer" to pick the
     * out-of-range label.
     */
    private String mTag;

    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Model settings for the photo tapped last. Rebuilt on each tap and read later by
     * updateImageFile on a background thread.
     */
    private Overlay overlay;

    // Lets the separately defined callbacks reload the task data.
    static void applyNextStage(CapturePhotosActivity activity, String s) {
        // Runs the full parse again, so a next-stage response can open another screen and finish
        // this one, exactly as an intent would.
        activity.setData(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout goes into the base activity's content view, and it has to be inflated before
        // setViews looks up any of its views.
        getLayoutInflater().inflate(R.layout.activity_capture_photos, getContentView(), true);
        setActionToolbarMenuIcon();
        showStatusLayout(false);

        UtilityMethods.requestPermissions(this);

        mTicketList = new ArrayList<>();

        mDirectory = UtilityMethods.getUploadDirectory(this);

        AmbassadorApp.getInstance().bindFileService(0);
        // Starts empty so the upload observer and getPhotoCount can iterate before any task data
        // has loaded.
        mPhotoList = new ArrayList<>();

        // Registered in onResume and unregistered in onPause, so it listens only while the
        // activity is in the foreground.
        mConnectivityReceiver = new ConnectivityReceiver();
        // setViews must run before initCallConfirmedListener, because the delay setup touches
        // mPrimaryCallBtn and both call buttons.
        setViews();
        initCallConfirmedListener();

        // The task arrives as a raw JSON string. A missing or empty extra leaves the screen
        // unpopulated.
        Intent intent = getIntent();
        if (intent != null) {
            String mData = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(mData)) {
                setData(mData);
            }
        }
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);

        // Each uploaded file name marks every photo whose file name contains it as uploaded. The
        // value is then reset to "", which the empty check ignores, so the same name is not
        // applied again.
        FileCountStatusViewModel model = ViewModelProviders.of(this).get(FileCountStatusViewModel.class);
        model.getFileName().observe(this, s -> {
            if (s == null || s.isEmpty())
                return;
            for (int i = 0; i < mPhotoList.size(); i++) {
                if (mPhotoList.get(i).getFileName().contains(s)) {
                    mPhotoList.get(i).setIsImageUploaded(true);
                }
            }
            mPhotosAdapter.notifyDataSetChanged();
            model.setFileName("");
        });

        ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        // Submit readiness depends on the current location, so a location "update" recomputes the
        // button.
        connectionStatusViewModel.getLocationStatus().observe(this, s -> {
            if (s!=null)
                if (s.equals("update"))
                    changeSubmitButton();
        });

    }

    /**
     * Sets up the call cooldown from the time of the last call. For example, a call 30 seconds ago
     * gives a difference of 30000, so calls are blocked and re-enabled after 90000 ms. At 120000
     * or more the delay is zero or negative, so the handler re-enables the buttons as soon as it
     * runs.
     */
    private void initCallConfirmedListener() {
        long now = System.currentTimeMillis();
        long differnce = now - SessionManager.INSTANCE.getLastCallTime();
        if (differnce >= 120000L) {
            this.mAllowedToCallCustomer = true;
        } else {
            this.mAllowedToCallCustomer = false;
        }

        setCallButtonEnableDelay(120000 - differnce);

        // onCallConfirmed starts a new cooldown using the remaining time it is given.
        // allowToPlaceCall expands the call sheet when the customer call is permitted.
        callConfirmedListener = new CallConfirmedListener() {
            @Override
            public void onCallConfirmed(long difference) {
                mAllowedToCallCustomer = false;
                setCallButtonEnableDelay(difference);

            }

            @Override
            public void allowToPlaceCall(int currentTime, boolean customerCallAllowed) {
                mAllowedToCallCustomer = true;
                if (mAllowedToCallCustomer) {
                    if (customerCallAllowed) {
                        mCallLayout.setVisibility(View.VISIBLE);
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    UtilityMethods.callCustomerDialog(CapturePhotosActivity.this);
                }
            }

        };
    }

    /**
     * Looks up the views and wires their click handlers. Each call button scans every location and
     * keeps the last one whose tag contains "cust" or "serv", ignoring case. If none matches, null
     * is still passed to callButtonClicked.
     */
    private void setViews() {
        cl_call_butttons = findViewById(R.id.cl_call_buttons);
        call_advisor = findViewById(R.id.call_advisor);
        call_customer = findViewById(R.id.call_customer);

        call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationsList != null) {
                    Locations selectedLocation = null;
                    for (Locations locations1 : locationsList) {
                        if (locations1.getTag().toLowerCase().contains("cust")) {
                            selectedLocation = locations1;
                        }
                    }
                    callButtonClicked(selectedLocation, callConfirmedListener);
                }

            }
        });

        call_advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationsList != null) {
                    Locations selectedLocation = null;
                    for (Locations locations1 : locationsList) {
                        if (locations1.getTag().toLowerCase().contains("serv")) {
                            selectedLocation = locations1;
                        }
                    }
                    callButtonClicked(selectedLocation, callConfirmedListener);
                }

            }
        });


        mPhotoRv = findViewById(R.id.activity_take_photos_recycler_view);
        mSubmitBtn = findViewById(R.id.activity_take_photos_submit_btn);
        mLayout = getParentLayout();
        mPhotosPb = findViewById(R.id.activity_take_photos_progress_bar);
        // Tints the progress bar with the accent colour.
        mPhotosPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this,
                R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        mCallRv = findViewById(R.id.call_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mCallRv.setLayoutManager(layoutManager);
        mCallLayout = findViewById(R.id.call_bottom_layout);
        mCustomerNameTv = mCallLayout.findViewById(R.id.call_list_name_tv);

        mBottomSheetBehavior = BottomSheetBehavior.from(mCallLayout);
        // The bottom sheet shows 500 pixels when collapsed.
        mBottomSheetBehavior.setPeekHeight(500);

        mClickedPhotosCountTv = findViewById(R.id.clicked_photo_count_tv);
        mTotalPhotosCountTv = findViewById(R.id.total_photo_count_tv);

        mPrimaryCallBtn = findViewById(R.id.activity_take_photos_customer_no_btn);

        mTicketsRv = findViewById(R.id.activity_take_photos_tickets_rv);
        mTicketTransparentLayout = findViewById(R.id.activity_take_photos_ticket_info_layout);
        mTicketInfoTv = findViewById(R.id.activity_take_photos_ticket_info_tv);
        // Tickets are laid out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mTicketsRv.setLayoutManager(gridLayoutManager);

        mTicketsArrowTv = findViewById(R.id.activity_take_photos_view_ticket_arrow_tv);
        AmbassadorApp.getInstance().setTypeface(mTicketsArrowTv);

        mTicketLayout = findViewById(R.id.activity_take_photos_ticket_layout);
        mTicketCv = findViewById(R.id.activity_take_photos_ticket_cv);
        // Tapping the ticket card toggles the ticket list and flips the arrow between up and down.
        findViewById(R.id.activity_take_photos_ticket_cv).setOnClickListener(view -> {
            if (mTicketLayout.getVisibility() == View.GONE) {
                mTicketLayout.setVisibility(View.VISIBLE);
                mTicketsArrowTv.setText(getString(R.string.up_arrow));
            } else {
                mTicketLayout.setVisibility(View.GONE);
                mTicketsArrowTv.setText(getString(R.string.down_arrow));
            }
        });
        // The primary call button uses the current cooldown flag, so CallAdapter can refuse the
        // call while the 120-second wait is running.
        mPrimaryCallBtn.setOnClickListener(view -> CallAdapter.canMakeCallConfirm(callConfirmedListener, this, mAllowedToCallCustomer, 0, true));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the parsed data as a Parcelable. onCreate itself rebuilds only from the intent's
        // string extra.
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mData);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, and the new task JSON is then
        // parsed in place.
        setIntent(intent);
        if (intent != null) {
            String mData = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(mData)) {
                setData(mData);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.ambassador.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
        // Rebuilds the cooldown because onPause removed the pending re-enable runnable.
        initCallConfirmedListener();
    }

    /**
     * Parses task JSON. Screen id 2 is handled here; any other id forwards the same JSON to the
     * screen UtilityMethods.getIntent returns and finishes this one. If no intent comes back,
     * nothing is updated. A task-less response sets SocketService.mSendSessionData and returns to
     * MainActivity. Any exception is only printed.
     */
    private void setData(String mData) {
        try {
            Gson gson = new Gson();
            Ambassador ambassador = gson.fromJson(mData, Ambassador.class);

            if (ambassador != null && ambassador.getData() != null) {
                this.mData = ambassador.getData();
                ActiveTask task = this.mData.getTask();

                if (task != null) {
                    int screenId = task.getScreenId();

                    if (screenId != 2) {
                        Intent i = UtilityMethods.getIntent(this, screenId);
                        if (i != null) {
                            i.putExtra("data", mData);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        super.setData(ambassador.getData());
                        setToolbarTitle(getString(R.string.service_name, task.getServiceMainType(),
                                task.getServiceSubType()));
                        mQueueId = task.getQueueId();
                        mQueueState = task.getQueueState();

                        SessionManager.INSTANCE.setHasCustomerVehicle(false);

                        // Rebuilds the photo list and adapter only while no photo has been
                        // counted. Once photos exist, later reloads keep the current list, paths
                        // and adapter.
                        if (mNoOfClickedPhotos == 0) {
                            mTotalNoOfPhotos = task.getPhotosCount();

                            mPhotoList = task.getStageData().getVehicleImagesList();
                            setPhotosList();

                            // Three-column photo grid.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

                            mPhotosAdapter = new PhotosAdapter(this, this, mPhotoList);
                            mPhotoRv.setLayoutManager(gridLayoutManager);
                            mPhotoRv.setAdapter(mPhotosAdapter);
                        }

                        // Shows each call button only when some location tag contains "serv" or
                        // "cust", ignoring case. Without locations, all call controls are hidden.
                        if (task.getLocationsList() != null && task.getLocationsList().size() > 0) {
                            locationsList = task.getLocationsList();
                            boolean hasAdvisor = false, hasCustomer = false;
                            for (Locations locations : locationsList) {
                                if (locations.getTag().toLowerCase().contains("serv"))
                                    hasAdvisor = true;
                                if (locations.getTag().toLowerCase().contains("cust"))
                                    hasCustomer = true;
                            }
                            if (hasCustomer)
                                call_customer.setVisibility(View.VISIBLE);
                            else
                                call_customer.setVisibility(View.GONE);
                            if (hasAdvisor)
                                call_advisor.setVisibility(View.VISIBLE);
                            else
                                call_advisor.setVisibility(View.GONE);
                            cl_call_butttons.setVisibility(View.VISIBLE);
                            // Only the first location supplies the distance target, the displayed
                            // name and the phone numbers. A range of zero leaves the previous
                            // target untouched.
                            Locations selectedLaction = task.getLocationsList().get(0);
                            if (selectedLaction.getRange() > 0.0f) {
                                mLat = selectedLaction.getLatitude();
                                mLong = selectedLaction.getLongitude();
                                mRange = selectedLaction.getRange();
                                mTag = selectedLaction.getTag();
                            }
                            mCustomerNameTv.setText(selectedLaction.getName());

                            ArrayList<CallList> callList1 = new ArrayList<>();
                            CallList callList = new CallList();
                            callList.setName(getString(R.string.primary_no));
                            callList.setPhone(selectedLaction.getPhone1());
                            callList1.add(callList);

                            // Whether the secondary entry appears depends on the task's phone2.
                            // The number it dials comes from the selected location.
                            if (task.getPhone2() != 0) {
                                CallList callList2 = new CallList();
                                callList2.setName(getString(R.string.secondary_no));
                                callList2.setPhone(selectedLaction.getPhone2());
                                callList1.add(callList2);
                            }

                            if (callList1.size() > 0) {
                                // Progress callbacks for call requests: a non-empty response goes
                                // to setData(response, url), which handles the call request URL.
                                CallAdapter callAdapter = new CallAdapter(this, callList1, callConfirmedListener, new ProgressListener() {
                                    @Override
                                    public void onShowProgress() {
                                        showProgressDialog("Placing call request please wait!!");
                                    }

                                    @Override
                                    public void onHideProgress(String response, String url) {
                                        hideProgressDialog();
                                        if (UtilityMethods.checkNotNull(response))
                                            setData(response, url);

                                    }
                                });
                                mPrimaryCallBtn.setVisibility(View.GONE);
                                mCallRv.setAdapter(callAdapter);
                            } else {
                                mPrimaryCallBtn.setVisibility(View.GONE);
                            }
                        } else {
                            mPrimaryCallBtn.setVisibility(View.GONE);
                            cl_call_butttons.setVisibility(View.GONE);
                        }

                        mTicketId = task.getTicketId();
                        mTicketRaised = mTicketId != 0;

                        // The queue id is handed to TicketAdapter as the step.
                        int step = task.getQueueId();

                        mNoRcTicketRaised = mTicketId == TICKET_NO_RC;
                        mNoInsuranceTicketRaised = mTicketId == TICKET_NO_INSURANCE;

                        // Cleared before refilling so repeated loads do not duplicate tickets.
                        mTicketList.clear();

                        if (this.mData.getTask().getTicketsList() != null && this.mData.getTask().getTicketsList().size() > 0) {

                            mTicketList.addAll(this.mData.getTask().getTicketsList());
                            mTicketAdapter = new TicketAdapter(this, mTicketList, step, mQueueState, this, mTicketId, this);
                            mTicketsRv.setAdapter(mTicketAdapter);

                            // With no active ticket, the overlay is hidden, any running count-up
                            // is stopped and the elapsed time is reset. Otherwise the count-up
                            // resumes from the server's ticket time.
                            if (mTicketId == 0) {
                                mTicketTransparentLayout.setVisibility(View.GONE);

                                if (mCountDownTimer != null)
                                    mCountDownTimer.cancel();
                                mTicketTime = 0;

                            } else {
                                mTicketTime = task.getTicketTime();

                                showTicketInfo();
                            }
                        } else {
                            // The ticket card is hidden entirely when the task has no ticket
                            // options.
                            mTicketCv.setVisibility(View.GONE);
                        }

                    }
                } else {
                    SocketService.mSendSessionData = true;
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables calling at once by greying the primary button and disabling both call buttons, then
     * restores the orange icon and enables everything after the given number of milliseconds. Each
     * call replaces the stored handler and runnable, so onPause removes only the latest one.
     */
    private void setCallButtonEnableDelay(long delay) {
        mPrimaryCallBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_call_grey), null, null, null);
        mPrimaryCallBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
        call_advisor.setEnabled(false);
        call_customer.setEnabled(false);

        calltimerHandler = new Handler();
        calltimerRunnable = new Runnable() {
            @Override
            public void run() {
                mAllowedToCallCustomer = true;
                mPrimaryCallBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(CapturePhotosActivity.this, R.drawable.ic_call_orange), null, null, null);
                mPrimaryCallBtn.setTextColor(ContextCompat.getColor(CapturePhotosActivity.this, R.color.colorAccent));
                call_advisor.setEnabled(true);
                call_customer.setEnabled(true);
            }
        };
        calltimerHandler.postDelayed(calltimerRunnable, delay);
    }

    /**
     * Reacts only to responses whose tag contains the call request URL: it shows the server
     * message and hides the call sheet. Malformed JSON is reported in a toast.
     */
    private void setData(String response, String tag) {
        Log.i(TAG, response);

        try {
            Gson gson = new Gson();

            BaseModel baseModel = gson.fromJson(response, BaseModel.class);

            if (tag.contains(Urls.REQUEST_EXOTEL_CALL)) {
                UtilityMethods.showToast(this, baseModel.getMsg());
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

        } catch (JsonSyntaxException e) {
            Log.i(TAG, e.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Uses a CountDownTimer as a count-up clock. It ticks once a second for 500000 ms, so the
     * label stops changing after about 8 minutes and 20 seconds. Cancelling the previous timer
     * first keeps two timers from writing the same label.
     */
    private void showTicketInfo() {

        if (mTicketId != 0) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);

            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            mCountDownTimer = new CountDownTimer(500000, 1000) {

                // Seeds the clock from mTicketTime when the timer is built. For 125 that gives 2
                // minutes and 5 seconds.
                int countUpTimerSecs = mTicketTime == 0 ? 0 : (int) (mTicketTime % 60);
                int countUpTimerMins = mTicketTime == 0 ? 0 : (int) (mTicketTime / 60);

                public void onTick(long millisUntilFinished) {

                    // When the seconds reach 60, this tick rolls over before showing. For example,
                    // 2:59 is followed by 3:0 rather than 2:60.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins++;
                        countUpTimerSecs = 0;
                    }

                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs++;

                }

                public void onFinish() {

                }
            }.start();
        }
    }

    private boolean checkFiles(File file) {
        return file.exists();
    }

    /**
     * Gives each photo its expected file name and counts the ones already on disk. A file counts
     * only if it exists and is non-empty. The name comes from a string resource filled with queue
     * id, photo id and queue state, with a separate resource for photos whose sanitisation flag is
     * 1.
     */
    private void setPhotosList() {
        mNoOfClickedPhotos = 0;
        mTotalNoOfNonSkippable = 0;

        if (mPhotoList == null)
            mPhotoList = new ArrayList<>();

        for (int i = 0; i < mPhotoList.size(); i++) {
            ActiveTask.StageData.VehicleImage photo = mPhotoList.get(i);

            String fileFormat = getString(R.string.photo_file_name,
                    String.valueOf(mQueueId), String.valueOf(photo.getId()), String.valueOf(mQueueState));

            if (photo.getSanitisation_check() == 1){
                fileFormat = getString(R.string.photo_file_name_sanitised,
                        String.valueOf(mQueueId), String.valueOf(photo.getId()), String.valueOf(mQueueState));
            }

            photo.setFileName(fileFormat);

            if (photo.getNonSkippablePhoto() == 1)
                mTotalNoOfNonSkippable++;

            if (mDirectory != null && mDirectory.exists()) {

                File file = new File(mDirectory, photo.getFileName());

                if (checkFiles(file) && file.length() > 0) {
                    mNoOfClickedPhotos++;

                    photo.setIsImagePath(true);
                    photo.setImagePath(file.getAbsolutePath());

                    if (photo.getNonSkippablePhoto() == 1)
                        mNoOfNonSkippablePhotos++;
                }
            }
        }
        // Refreshes the counts, progress bar and submit state from the counters just computed.
        changeSubmitButton();
    }

    /**
     * Updates the count labels, the progress bar and the submit button. Submission needs every
     * photo, or at least every non-skippable photo. For example, with 10 photos, 6 taken and all 4
     * non-skippable ones among them, nonSkippablePending is 0 and the location rule decides.
     */
    private void changeSubmitButton() {
        int pendingPhotos = mTotalNoOfPhotos - mNoOfClickedPhotos;
        int nonSkippablePending = mTotalNoOfNonSkippable - mNoOfNonSkippablePhotos;

        mClickedPhotosCountTv.setText(String.valueOf(mNoOfClickedPhotos));
        mTotalPhotosCountTv.setText(String.valueOf(mTotalNoOfPhotos));

        // A total of zero is stored back as 1 so the division cannot fail. The label above has
        // already shown the raw total.
        mTotalNoOfPhotos = mTotalNoOfPhotos == 0 ? 1 : mTotalNoOfPhotos;
        // Integer percentage: 4 of 10 photos gives 40.
        int progress = mNoOfClickedPhotos * 100 / mTotalNoOfPhotos;

        mPhotosPb.setProgress(progress);


        if (!isTicketRaised()) {

            if (pendingPhotos == 0 || nonSkippablePending == 0) {
                // With no location target, submission is allowed anywhere. Otherwise the user must
                // be inside the range, and the label says which place they are not at.
                if (mLat == 0 || mLong == 0) {
                    mSubmitBtn.setText(getString(R.string.submit_btn_lbl));
                    mSubmitBtn.setEnabled(true);
                } else {
                    if (distanceWithSVCRange(mLat, mLong, mRange)) { //check if user is at service center location
                        mSubmitBtn.setText(getString(R.string.at_svc_submit_photos_text));
                        mSubmitBtn.setEnabled(true);
                    } else {
                        if (mTag.equals("Customer")) {
                            mSubmitBtn.setText(getString(R.string.not_at_customer_place_btn_text));
                        } else {
                            mSubmitBtn.setText(getString(R.string.not_at_svc_submit_photos_text));
                        }
                        mSubmitBtn.setEnabled(false);
                    }
                }
            } else {
                mSubmitBtn.setEnabled(false);
            }

        } else {
            // While a ticket is raised, only the insurance and RC tickets can enable submit, with
            // one photo missing (9 of 10) or two when both flags hold. Any other ticket leaves the
            // button state as it was.
            if (mNoInsuranceTicketRaised || mNoRcTicketRaised) {
                mSubmitBtn.setEnabled((mNoInsuranceTicketRaised && mNoRcTicketRaised && mNoOfClickedPhotos == (mTotalNoOfPhotos - 2)) || mNoOfClickedPhotos == mTotalNoOfPhotos - 1);
            }
        }
    }

    /**
     * Returns true when the app's last known position is strictly closer than range kilometres to
     * the target. distanceTo returns metres, so 1500 m becomes 1.5 and passes a range of 2. An
     * unknown position, where either coordinate is 0, prompts a location update and fails the
     * check.
     */
    private boolean distanceWithSVCRange(double lat, double lon, double range) {
        if (AmbassadorApp.mLatitude == 0 || AmbassadorApp.mLongitude == 0) {
            UtilityMethods.showToast(this, getString(R.string.update_location_text));
            return false;
        }
        Location locationA = new Location("Point A");
        locationA.setLatitude(AmbassadorApp.mLatitude);
        locationA.setLongitude(AmbassadorApp.mLongitude);

        Location locationB = new Location("Point B");
        locationB.setLatitude(lat);
        locationB.setLongitude(lon);
        double distance = locationA.distanceTo(locationB)/1000.0;
        System.out.println("Location A: "+locationA+" Location B: "+locationB+" Distance: "+distance+" Range: "+range);
        if (distance < range)
            return true;
        else
            return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable means the call buttons stay disabled until onResume starts
        // the cooldown again.
        unregisterReceiver(mConnectivityReceiver);
        if (calltimerHandler!= null && calltimerRunnable!= null)
            calltimerHandler.removeCallbacks(calltimerRunnable);
    }

    /**
     * An unresolved ticket blocks submission with a snackbar. Otherwise the user is asked to
     * confirm.
     */
    public void submitPhotos(View view) {
        if (mTicketRaised) {
            Snackbar.make(mLayout, R.string.ticket_not_resolved, Snackbar.LENGTH_SHORT).show();
        } else {
            showNextMoveDialog();
        }
    }

    /**
     * Needs a known position. Without one it only requests the current location, and the user has
     * to tap submit again.
     */
    private void showNextMoveDialog() {
        if (AmbassadorApp.mLatitude != 0 && AmbassadorApp.mLongitude != 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.submit_photos_msg));
            alertDialog.setPositiveButton(getText(R.string.yes_lbl), (dialog, which) -> {

                JSONObject nextMoveJson = UtilityMethods.getNextMoveJson(mQueueId, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude, mQueueState);

                // Disabled before sending so the request cannot be fired twice. onHideProgress
                // enables it again when the response is empty.
                mSubmitBtn.setEnabled(false);

                AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_NEXT_STAGE, nextMoveJson.toString(), new CapturePhotosNextStageCallback(this), 2);

                showProgressDialog(getResources().getString(R.string.nextmove_dialog_message));
            });

            alertDialog.setNegativeButton(getText(R.string.cancel_lbl), (dialog, which) -> dialog.cancel());

            alertDialog.show();
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is blocked on this screen.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request 605 opens the camera for mImageFile only when exactly three permissions were
        // returned and all were granted.
        if (requestCode == 605) {
            Log.i(TAG, "Received response for location permission request.");

            if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED)) {

                Snackbar.make(mLayout, R.string.permission_read_write_storage, Snackbar.LENGTH_SHORT).show();
                Snackbar.make(mLayout, R.string.permission_available_camera, Snackbar.LENGTH_SHORT).show();

                UtilityMethods.dispatchTakePictureIntent(this, mImageFile);

            } else {
                Log.i(TAG, "Read and write external storage permission was NOT granted.");
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 701 processes the photo at the remembered index. The bounds check guards against
        // a list replaced since the tap.
        if (resultCode == (RESULT_OK)) {
            switch (requestCode) {
                case 701:

                    if (mPhotoList != null && mItemClickPosition < mPhotoList.size()) {
                        try {
                            ActiveTask.StageData.VehicleImage vehicleImage = mPhotoList.get(mItemClickPosition);

                            updateImageFile(vehicleImage);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Recounts photos from disk after a capture. Here a file counts if it merely exists, and the
     * path of any missing file is cleared. If the directory is missing, both counts stay 0.
     */
    final void getPhotoCount() {
        //Reset the photo count after clicking photo
        mNoOfClickedPhotos = 0;
        mNoOfNonSkippablePhotos = 0;

        for (ActiveTask.StageData.VehicleImage photo : mPhotoList) {
            if (mDirectory != null && mDirectory.exists()) {

                File file = new File(mDirectory, photo.getFileName());

                if (checkFiles(file)) {
                    mNoOfClickedPhotos++;

                    photo.setIsImagePath(true);
                    photo.setImagePath(file.getAbsolutePath());

                    if (photo.getNonSkippablePhoto() == 1)
                        mNoOfNonSkippablePhotos++;
                } else {
                    photo.setIsImagePath(false);
                    photo.setImagePath("");
                }
            }
        }

        changeSubmitButton();
    }

    /**
     * Remembers which photo was tapped, builds the overlay used by the later image check, and asks
     * for camera and storage access for the photo's target file.
     */
    @Override
    public void onItemClicked(String fileName, int position, ActiveTask.StageData.VehicleImage vehicleImages) {
        try {
            // Replaces the process StrictMode VM policy with an empty one, so no VM-level checks
            // apply while the file is handed to the camera.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            mItemClickPosition = position;

            File file = new File(mDirectory, fileName);

            overlay = new Overlay();
            overlay.setId(vehicleImages.getId());
            overlay.setImageTitle(vehicleImages.getImageTitle());
            overlay.setModelName(vehicleImages.getModelName());
            overlay.setPanelsV2(vehicleImages.getPanelsV2());
            overlay.setModelThreashold(vehicleImages.getModelThreashold());
            overlay.setCheckWithoutPanel(true);

            if (mDirectory != null) {
                mImageFile = file;
                Log.i("image_path", mImageFile.getPath());
                UtilityMethods.requestCameraAndStoragePermission(this, file, true);
            }

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTicketAdded(int ticketId) {
        mTicketId = ticketId;
        showTicketInfo();
    }

    /**
     * The image check depends only on the session's guidance-code flag; the photo argument is not
     * used.
     */
    private boolean checkForML(ActiveTask.StageData.VehicleImage vehicleImage) {
        if (SessionManager.INSTANCE.getGuidanceCodeEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Starts the same camera flow as a tap, but keeps the previous click position and overlay.
     */
    @Override
    public void onImageUpload(String fileName) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File file = new File(UtilityMethods.getUploadDirectory(this), fileName);

        if (UtilityMethods.getUploadDirectory(this) != null) {
            mImageFile = file;
            Log.i("image_path", mImageFile.getPath());
            UtilityMethods.requestCameraAndStoragePermission(this, file, true);
        }
    }

    @Override
    public void onShowProgress() {
        showProgressDialog("");
    }

    /**
     * A successful response disables submit. An empty response enables it again so the user can
     * retry.
     */
    @Override
    public void onHideProgress(String response, String url) {
        hideProgressDialog();
        if (UtilityMethods.checkNotNull(response)) {
            Gson gson = new Gson();

            try {
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);

                if (baseModel.getSuccess())
                    mSubmitBtn.setEnabled(false);
            } catch (JsonSyntaxException e) {
                Log.i(TAG, "" + e.getMessage());
                UtilityMethods.showToast(this, getString(R.string.json_data_error, e.getMessage()));
            }
        } else {
            mSubmitBtn.setEnabled(true);
        }
    }

    /**
     * Runs on a Needle background pool with 20 threads. It decodes and rotates the capture, and
     * when the guidance check is on it validates the image against the overlay, where a null
     * overlay counts as valid. A rejected image is deleted. An accepted one, or any image when the
     * check is off, is scaled with 750, rewritten as JPEG at quality 100 over the same file, and
     * then counted on the UI thread.
     */
    private void updateImageFile(final ActiveTask.StageData.VehicleImage vehicleImage) {
        Needle.onBackgroundThread().withThreadPoolSize(20).execute(() -> {
            try {
                final File file = new File(mDirectory, vehicleImage.getFileName());
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {

                        Bitmap rotatedBitmap = UtilityMethods.rotateImage(bitmap, file.getPath());

                        boolean mIsCorrectImage = false;
                        if (checkForML(vehicleImage)) {
                            Overlay currentOverlay = overlay;
                            mIsCorrectImage = currentOverlay == null || TFLiteUtils.checkImageValidity(rotatedBitmap, currentOverlay, CapturePhotosActivity.this);
                        }

                        // A rejected image is deleted and the photo is cleared and recounted on
                        // the UI thread. An empty AlertDialog is shown and handed to errorDialog's
                        // callback, which cancels it.
                        if (checkForML(vehicleImage) && !mIsCorrectImage) {
                            file.delete();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vehicleImage.setImagePath(null);
                                    vehicleImage.setIsImagePath(false);
                                    mNoOfClickedPhotos = 0;
                                    mNoOfNonSkippablePhotos = 0;
                                    mPhotosAdapter.notifyDataSetChanged();

                                    getPhotoCount();

                                    AlertDialog dialog = new AlertDialog.Builder(CapturePhotosActivity.this).show();

                                    UtilityMethods.errorDialog(CapturePhotosActivity.this,
                                            getString(R.string.inspection_incorrect_image_text), () -> dialog.cancel());
                                }
                            });
                        }

                        Log.d("condition ", (checkForML(vehicleImage) && mIsCorrectImage || !checkForML(vehicleImage) && !mIsCorrectImage) + "");
                        // With the check off, mIsCorrectImage stays false, so the second clause
                        // reduces to "check disabled".
                        if ((checkForML(vehicleImage) && mIsCorrectImage || !checkForML(vehicleImage) && !mIsCorrectImage)
                                && rotatedBitmap != null) {
                                Bitmap scaledBitmap = UtilityMethods.scaleImage(rotatedBitmap, file.getPath(), 750);
                                if (scaledBitmap != null) {
                                    // Overwrites the original capture. The bitmaps are recycled
                                    // only after the write succeeds.
                                    FileOutputStream out = new FileOutputStream(file);
                                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();

                                    scaledBitmap.recycle();
                                    rotatedBitmap.recycle();
                                    bitmap.recycle();

                                    runOnUiThread(() -> {
                                        // A zero-length result clears the photo and asks for a
                                        // recapture instead of counting it.
                                        if (file.length() > 0) {
                                            vehicleImage.setImagePath(file.getAbsolutePath());
                                            vehicleImage.setIsImagePath(true);
                                            mNoOfClickedPhotos = 0;
                                            mNoOfNonSkippablePhotos = 0;
                                            mPhotosAdapter.notifyDataSetChanged();
                                            getPhotoCount();
                                        } else {
                                            vehicleImage.setImagePath(null);
                                            vehicleImage.setIsImagePath(false);
                                            mNoOfClickedPhotos = 0;
                                            mNoOfNonSkippablePhotos = 0;
                                            mPhotosAdapter.notifyDataSetChanged();

                                            getPhotoCount();

                                            UtilityMethods.showToast(CapturePhotosActivity.this, getString(R.string.recapture_vehicle_image_text));
                                        }
                                    });
                                }
                        }
                    }
                } else {
                    // The camera returned without a file, so the photo is cleared and the
                    // recapture prompt is posted to the UI thread.
                    vehicleImage.setImagePath(null);
                    vehicleImage.setIsImagePath(false);
                    mNoOfClickedPhotos = 0;
                    mNoOfNonSkippablePhotos = 0;
                    runOnUiThread(new CapturePhotosRecapturePrompt(this));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
