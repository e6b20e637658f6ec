/*
 * Builds a navigation-drawer shell whose header shows the ambassador's photo, name, rating,
 * vaccination status and a shift button, all read from SessionManager and reloaded each time the
 * drawer opens. onCreate wires the views, requests the profile and observes three
 * ConnectionStatusViewModel streams. The connection and location observers each keep a health
 * flag, block window touches while a problem is shown, and hide the status layout once both flags
 * are true. onResume registers the connectivity receiver and starts the next-day attendance and
 * end-of-shift timers, and onPause unregisters and cancels them, so those calls stay paired.
 * Shift, birthday, attendance and logout actions go through AmbassadorApp.httpJsonRequest, with
 * the progress overlay or a dialog up until the callback returns.
 */
package com.draleren.ambassador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.AppConstants;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Profile;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnMockLocationDetected;
import com.draleren.ambassador.listeners.OnShiftUpdated;
import com.draleren.ambassador.receivers.ConnectivityReceiver;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMockLocationDetected so that onCreate can register this activity with
 * AmbassadorApp.setMockLocationListener and receive onMockDetected callbacks.
 */
public class NavigationDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMockLocationDetected {

    private static final String TAG = NavigationDrawerActivity.class.getSimpleName();
    /**
     * Set by the location observer. The status layout is hidden only when this flag and
     * mConnectionStatusFlag are both true, and both start false.
     */
    private boolean mLocationStatusFlag;
    /**
     * Set by the connection observer: true after "set_connection", or after "active" while on a
     * task, and false after an error status.
     */
    private boolean mConnectionStatusFlag;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private ConstraintLayout mProgressBarLayout;
    private AlertDialog progressDialog;
    private ViewGroup mContentView;
    private Toolbar mToolbar;
    private ImageView mAmbassadorIv;
    private TextView mAmbassadorNameTv, mVaccinationStatus;
    private RatingBar mAmbassadorRatingBar;
    private TextView mTitleTextView;
    private TextView mErrorOnReloadText;
    /**
     * Read only by the connection-error branch of the status observer and changed through
     * showStatusLayout. The "inactive" location branch shows the layout whatever this holds.
     */
    private boolean mShowStatusLayout = true;
    private ImageView mStatusLedIv, mVehicleAnimIv;
    private Button mShiftBtn;
    private Button mNewTaskBtn;
    private LinearLayout mCancelledQueueLayout;
    private TextView mContinueOnCancellationBtn;
    private TextView mQueueDetailsTextView;

    private AlertDialog showLocationupdateDialog;
    private AlertDialog birthdayDialog;
    /**
     * mCountDownTimer is shared by both branches of startEndShiftTimer. Each branch creates a
     * timer only while the field is null, so at most one shift timer runs at a time.
     */
    private CountDownTimer mNextDayAttendanceTimer, mCountDownTimer;
    /**
     * Kept so that onFinish can dismiss a dialog that is already showing, and so that the request
     * callbacks and onDestroy can close it.
     */
    private AlertDialog mNextDayAttendanceDialog;

    private ConnectivityReceiver mConnectivityReceiver;
    private OnShiftUpdated mOnShiftUpdated;
    /**
     * Kept so that onDestroy can dismiss a shift dialog that is still showing.
     */
    private AlertDialog shiftDialog;
    // ----- Notification Data
    private LinearLayout mLayoutNotification;
    private TextView tv_notification_body;
    private TextView bt_notification_ctn;
    /**
     * Created lazily by showLayoutNotification. onDestroy removes its pending callbacks so that
     * none of them runs after the activity is gone.
     */
    private Handler handler_notificationTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered in onResume and unregistered in onPause for the same action string that the
        // queue-cancellation button broadcasts.
        mConnectivityReceiver = new ConnectivityReceiver();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mToolbar.setNavigationIcon(R.drawable.ic_menu_24px);

        mTitleTextView = mToolbar.findViewById(R.id.title_tv);
        mTitleTextView.setText(getText(R.string.app_name));
        mStatusLedIv = mToolbar.findViewById(R.id.led_iv);

        mDrawer = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // The drawer header is the first header view of the NavigationView. It holds the image,
        // name, rating, version text and the shift and new-task buttons.
        View headerView = mNavigationView.getHeaderView(0);
        mAmbassadorIv = headerView.findViewById(R.id.nav_header_ambassador_imageView);
        mAmbassadorNameTv = headerView.findViewById(R.id.nav_header_ambassador_name_tv);
        mAmbassadorRatingBar = headerView.findViewById(R.id.nav_header_ambassador_rating_bar);
        mProgressBarLayout = findViewById(R.id.progress_bar_layout);

        TextView statusTv = findViewById(R.id.status_tv);
        RelativeLayout statusLayout = findViewById(R.id.status_layout);

        TextView versionTv = headerView.findViewById(R.id.app_version_tv);
        mShiftBtn = headerView.findViewById(R.id.shift_btn);
        mNewTaskBtn = headerView.findViewById(R.id.new_task_btn);
        mCancelledQueueLayout = findViewById(R.id.queue_cancellation_notification);
        mQueueDetailsTextView = mCancelledQueueLayout.findViewById(R.id.queue_details_tv);

        // ------------- Internal Notification
        mLayoutNotification = findViewById(R.id.layout_notification);
        tv_notification_body = mLayoutNotification.findViewById(R.id.tv_notification_body);
        bt_notification_ctn = mLayoutNotification.findViewById(R.id.bt_notification_ctn);

        // Closing the banner also clears the stored notification text, so the
        // showLayoutNotification call in onResume finds nothing to show, and it stops the alarm.
        bt_notification_ctn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLayoutNotification.getVisibility() == View.VISIBLE) {
                    mLayoutNotification.setVisibility(View.GONE);
                    SessionManager.INSTANCE.setKeyInternalNotification("");
                    UtilityMethods.stopAlarm();
                }
            }
        });

        mContinueOnCancellationBtn = mCancelledQueueLayout.findViewById(R.id.queue_cancelled_continue_button);

        mVaccinationStatus = headerView.findViewById(R.id.nav_header_amb_vaccination_status);
        mErrorOnReloadText = findViewById(R.id.error_title_tv);

        // Opens AcceptTaskActivity with pre_assigned_task set to true. The button's visibility is
        // controlled through changeNewTaskButtonVisibility.
        mNewTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationDrawerActivity.this, AcceptTaskActivity.class);
                intent.putExtra("pre_assigned_task", true);
                startActivity(intent);
            }
        });

        // Resets the cancelled-queue flag and the on-task state, then broadcasts intent_type 8
        // with data "queue_cancel" on the action that ConnectivityReceiver is registered for in
        // onResume.
        mContinueOnCancellationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelledQueueLayout.setVisibility(View.GONE);
                AppConstants.isQueueCancelled = false;
                SessionManager.INSTANCE.setOnTask(false);
                Intent intent = new Intent();
                intent.setAction("com.draleren.ambassador.main");
                intent.putExtra("intent_type", 8);
                intent.putExtra("data", "queue_cancel");
                AmbassadorApp.getInstance().sendBroadcast(intent);
            }
        });

        // Only sessions where getIsAsp is true get this logout button here. It clears preferences
        // locally with no server call, unlike the logout set up in setNavigationView for
        // non-ambassador sessions, which waits for the server.
        if (SessionManager.INSTANCE.getIsAsp()) {
            TextView logOUtButton = mNavigationView.findViewById(R.id.logout_btn);
            logOUtButton.setVisibility(View.VISIBLE);
            logOUtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionManager.INSTANCE.setUserLoggedIn(false);
                    SessionManager.INSTANCE.clearSharedPreferences();
                    UtilityMethods.showToast(NavigationDrawerActivity.this, getString(R.string.logged_out));
                    Intent intent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // login screen cannot return here. finish() ends this instance, and the socket
                    // service is stopped last.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    AmbassadorApp.getInstance().stopSocketService();
                }
            });
        }
        // Stays null if the package lookup fails, and the version label is still filled in with
        // it.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionTv.setText(getString(R.string.android_version, versionName));

        mVehicleAnimIv = findViewById(R.id.vehicle_iv);
        ImageView stopAlarmIv = findViewById(R.id.stop_alarm_iv);
        mContentView = findViewById(R.id.navigation_content_view);

        stopAlarmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityMethods.stopAlarm();
            }
        });

        // A locally stored image file takes priority. setProfileImage fetches from the URL only
        // when no path is stored, the file is missing, or the rounded bitmap comes back null.
        RoundedBitmapDrawable bitmap = null;
        if (SessionManager.INSTANCE.getAmbImagePath() != null) {
            File imgFile = new File(SessionManager.INSTANCE.getAmbImagePath());

            if (imgFile.exists()) {
                bitmap = UtilityMethods.getRoundBitmapFromPath(NavigationDrawerActivity.this, imgFile.getPath());
            }
        }
        if (bitmap != null) {
            mAmbassadorIv.setImageDrawable(bitmap);
        } else {
            setProfileImage();
        }

        mAmbassadorNameTv.setText(SessionManager.INSTANCE.getAmbassadorName());
        mAmbassadorRatingBar.setRating(SessionManager.INSTANCE.getAmbRating());

        String url = String.format(Urls.REQUEST_PROFILE, SessionManager.INSTANCE.getAmbassadorId());

        // An id of zero or below skips the profile request, so the vaccination label keeps its
        // layout state until onDrawerOpened fills it from SessionManager.
        if (SessionManager.INSTANCE.getAmbassadorId() > 0) {
            AmbassadorApp.getInstance().httpJsonRequest(this, url, null, new OnHttpRequestCompleted() {
                @Override
                public void onFailure(String errMsg, String data) {
                    UtilityMethods.showToast(NavigationDrawerActivity.this, errMsg);
                    hideProgressBar();
                }

                @Override
                public void onSuccess(String response, String data) {
                    hideProgressBar();
                    Gson gson = new Gson();
                    // The response is parsed twice: first as BaseModel to read the success flag,
                    // then as Profile for its data. When success is false, nothing is shown and no
                    // toast appears.
                    BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                    if (baseModel.getSuccess()) {
                        Profile profile = gson.fromJson(response, Profile.class);
                        if (profile != null) {
                            if (profile.getData() != null) {
                                Profile.Data data1 = profile.getData();
                                // The status is stored even when the label ends up hidden, so
                                // onDrawerOpened can reapply it from SessionManager later.
                                SessionManager.INSTANCE.setAmbassadorVaccinationStatus(data1.getVaccinationStatus());
                                if (SessionManager.INSTANCE.getShowVaccinationStatus()) {
                                    mVaccinationStatus.setVisibility(View.VISIBLE);
                                } else {
                                    mVaccinationStatus.setVisibility(View.GONE);
                                }
                                mVaccinationStatus.setText(data1.getVaccinationStatus());
                            }
                        } else {
                            // Reached only when the body parses as a BaseModel with success true
                            // but not as a Profile. The server message is shown instead.
                            UtilityMethods.showToast(NavigationDrawerActivity.this, baseModel.getMsg());
                        }
                    }
                }
            }, 1);
        }
        // Tapping anywhere on the header opens the profile screen and closes the drawer.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationDrawerActivity.this, ProfileActivity.class);
                startActivity(intent);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });

        // Status
        final ConnectionStatusViewModel connectionStatusViewModel =
                ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        // Maps connection status strings onto the LED, the status text, mConnectionStatusFlag and
        // the window's touch-blocking flag. Each non-null value is cleared to "" after it is
        // handled.
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    Log.e("conn. location " , status);
                    // "set_connection" marks the link as healthy: the text is cleared, the LED
                    // turns green and touches are allowed again.
                    if (status.equals("set_connection")){
                        statusTv.setText("");
                        mStatusLedIv.setImageDrawable(ContextCompat.getDrawable(NavigationDrawerActivity.this, R.drawable.green));
                        mConnectionStatusFlag = true;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if (status.equals("active") && SessionManager.INSTANCE.isOnTask()) {
                        // "active" counts as healthy only while the session is on a task. When no
                        // task is in progress, the value falls through to the error check below.
                        statusTv.setText("");
                        mStatusLedIv.setImageDrawable(ContextCompat.getDrawable(NavigationDrawerActivity.this, R.drawable.green));
                        mConnectionStatusFlag = true;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if (UtilityMethods.checkStatusErrorMessage(status)) {
                        String msg = UtilityMethods.getErrorMsg(NavigationDrawerActivity.this, status);
                        statusTv.setText(msg);
                        mConnectionStatusFlag = false;
                        if (mShowStatusLayout) {
                            statusLayout.setVisibility(View.VISIBLE);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                        mStatusLedIv.setImageDrawable(ContextCompat.getDrawable(NavigationDrawerActivity.this, R.drawable.red));
                    } else if (status.equals("logout")) {
                        // On logout, the stored status is cleared first. The activity then opens
                        // the login screen on a fresh task, finishes, and stops the socket
                        // service.
                        connectionStatusViewModel.setConnectionStatus("");
                        SessionManager.INSTANCE.setUserLoggedIn(false);
                        UtilityMethods.showToast(NavigationDrawerActivity.this, getString(R.string.logged_out));
                        Intent intent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        AmbassadorApp.getInstance().stopSocketService();
                    }
                    // Clearing the handled value means an observer that attaches later, for
                    // example after the activity is recreated, gets "" rather than a replay of the
                    // old status.
                    connectionStatusViewModel.setConnectionStatus("");
                }
                // Runs even for a null status. The layout hides only when the location flag is
                // also true, so a healthy connection alone does not clear a location problem.
                if (mConnectionStatusFlag && mLocationStatusFlag) {
                    statusLayout.setVisibility(View.GONE);
                }
            }
        });

        // Maps location status strings onto mLocationStatusFlag, the status text, the touch block,
        // the speed alarm and the staleness check. As with the connection stream, each handled
        // value is reset to "".
        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    Log.e("Status location ", status);
                    // In the "inactive" branch the checks run in order: GPS disabled, then no
                    // location access, then no fix yet. If none of them applies, the location is
                    // treated as usable after all, and the flag is set back to true.
                    if (status.equals("inactive")) {
                        mLocationStatusFlag = false;
                        statusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!UtilityMethods.checkForGPSLocationAccess(NavigationDrawerActivity.this)) {
                            statusTv.setText(getString(R.string.gps_disabled_error_msg));
                        } else if (UtilityMethods.noLocationAccess(NavigationDrawerActivity.this)) {
                            statusTv.setText(getString(R.string.location_not_working_restart_app));
                        } else if (AmbassadorApp.mLatitude == 0) {
                            statusTv.setText(getString(R.string.location_not_found_error_msg));
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        } else {
                            mLocationStatusFlag = true;
                            if (mConnectionStatusFlag && mLocationStatusFlag) {
                                statusLayout.setVisibility(View.GONE);
                            }
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            UtilityMethods.checkLocationMode(NavigationDrawerActivity.this);
                        }
                        // A fresh location is requested in every inactive sub-case, so that a
                        // later fix can move the status on.
                        AmbassadorApp.getInstance().getCurrentLocation();

                    } else if (status.equals("update")) {
                        // "update" hands over to calculateTime, which compares the stored location
                        // and socket timestamps with the current time.
                        mLocationStatusFlag = true;
                        calculateTime();
                    } else if (status.equals("speed_overlimit")) {
                        // When the speed is over the limit, the alarm always starts. The speed
                        // dialog appears only while the app is in the foreground.
                        mLocationStatusFlag = true;
                        UtilityMethods.startAlarm(NavigationDrawerActivity.this);
                        if (AmbassadorApp.getInstance().applicationInForeground(NavigationDrawerActivity.this)) {
                            UtilityMethods.showSpeedDialog(NavigationDrawerActivity.this);
                        }
                    } else {
                        // Any other non-empty status is treated as healthy, and the touch block is
                        // lifted.
                        mLocationStatusFlag = true;
                        if (mConnectionStatusFlag && mLocationStatusFlag) {
                            statusLayout.setVisibility(View.GONE);
                        }
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        UtilityMethods.checkLocationMode(NavigationDrawerActivity.this);
                    }
                    // Location updates are started once for each request, because the static flag
                    // is cleared straight after startLocationUpdates.
                    if (AmbassadorApp.mRequestingLocationUpdates) {
                        AmbassadorApp.getInstance().startLocationUpdates(NavigationDrawerActivity.this);
                        AmbassadorApp.mRequestingLocationUpdates = false;
                    }
                    connectionStatusViewModel.setLocationStatus("");
                }
                if (mConnectionStatusFlag && mLocationStatusFlag) {
                    statusLayout.setVisibility(View.GONE);
                }
            }
        });

        // Sets the status text directly, overriding whatever the other two observers last wrote.
        // Null values are ignored.
        connectionStatusViewModel.getStatusText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String text) {
                if (text != null) {
                    statusTv.setText(text);
                }
            }
        });

        // Creating the Navigation drawer
        final RoundedBitmapDrawable finalBitmap = bitmap;
        // Each time the drawer opens, it reapplies the image decoded in onCreate, or refetches
        // through setProfileImage when there was none. It also reloads the name, rating and
        // vaccination status from SessionManager and re-runs updateShiftButton.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (finalBitmap != null) {
                    mAmbassadorIv.setImageDrawable(finalBitmap);
                } else {
                    setProfileImage();
                }
                mAmbassadorNameTv.setText(SessionManager.INSTANCE.getAmbassadorName());
                mAmbassadorRatingBar.setRating(SessionManager.INSTANCE.getAmbRating());
                mVaccinationStatus.setText(SessionManager.INSTANCE.getAmbassadorVaccinationStatus());
                updateShiftButton();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();
        // Calling onDrawerOpened once by hand fills the header and runs updateShiftButton at
        // startup, before the user has opened the drawer.
        toggle.onDrawerOpened(mDrawer);

        AmbassadorApp.getInstance().setMockLocationListener(this);
    }

    /**
     * status is the shift state being requested: true to go on shift, false to go off. The button
     * stays disabled until either callback runs, so a second tap cannot send a duplicate request.
     * On success the state is stored, the button is relabelled and any OnShiftUpdated listener is
     * notified; on failure the stored state is unchanged.
     */
    private void callShiftRequest(String jsonString, boolean status) {
        mShiftBtn.setEnabled(false);
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_SHIFT, jsonString, new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String errMsg, String data) {
                UtilityMethods.showToast(NavigationDrawerActivity.this, errMsg);
                hideProgressBar();
                mShiftBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(String response, String data) {
                hideProgressBar();
                mShiftBtn.setEnabled(true);
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                UtilityMethods.showToast(NavigationDrawerActivity.this, baseModel.getMsg());
                if (baseModel.getSuccess()) {
                    SessionManager.INSTANCE.setAmbOnShift(status);
                    updateShiftButton();
                    if (mOnShiftUpdated != null) {
                        mOnShiftUpdated.onShiftUpdated();
                    }
                }
            }
        }, 2);
        // The overlay is shown after the request call is made, and both callbacks hide it again.
        showProgressBar();
    }

    /**
     * The show-popup flag is cleared and the dialog closed only when the server reports success. A
     * failure shows a toast and leaves the non-cancelable dialog up, so the user can press
     * continue again.
     */
    private void callBirthdayUpdateRequest() {
        String jsonString = UtilityMethods.getBirthdayUpdateJson();
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.BIRTHDAY_UPDATE, jsonString, new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String errMsg, String data) {
                UtilityMethods.showToast(NavigationDrawerActivity.this, errMsg);
                hideProgressBar();
            }

            @Override
            public void onSuccess(String response, String data) {
                hideProgressBar();
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                if (baseModel.getSuccess()) {
                    SessionManager.INSTANCE.setKeyShowBirthdayPopup(false);
                    // birthdayDialog is set here because this request is sent only from the
                    // continue button inside that dialog.
                    birthdayDialog.dismiss();
                }
            }
        }, 2);
        showProgressBar();
    }

    /**
     * Compares the stored location-update and socket timestamps with the current time, counted in
     * whole minutes. A location that is more than 5 minutes old opens the update dialog, and a
     * socket timestamp that is more than 2 minutes old triggers startSocketService.
     */
    private void calculateTime() {
        long locationUpdateTime = SessionManager.INSTANCE.getLocationUpdateTime();
        long socketServiceRunning = SessionManager.INSTANCE.getSocketServiceRunning();
        String relativeTimeStampLocation = String.valueOf(DateUtils.getRelativeTimeSpanString(locationUpdateTime, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        String relativeTimeStampSocket = String.valueOf(DateUtils.getRelativeTimeSpanString(socketServiceRunning, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));

        if (UtilityMethods.checkNotNull(relativeTimeStampLocation)) {
            // Whole minutes since the last location update, with the remainder dropped. For
            // example, 5 min 59 s gives 5, which does not trigger the dialog, while 6 min 0 s
            // gives 6, which does.
            long relativeTimeValue = (Calendar.getInstance().getTimeInMillis() - locationUpdateTime) / DateUtils.MINUTE_IN_MILLIS;

            // The isFinishing check stops a dialog from being attached to an activity that is
            // closing.
            if (relativeTimeValue > 5 && !isFinishing()) {
                showUpdateLocationDialog();
            }
        }

        if (UtilityMethods.checkNotNull(relativeTimeStampSocket)) {
            long relativeTimeValue = (Calendar.getInstance().getTimeInMillis() - socketServiceRunning) / DateUtils.MINUTE_IN_MILLIS;
            // For example, 3 whole minutes gives 3, which is more than 2, so a restart is
            // attempted. startSocketService skips the start when SocketService is already running.
            if (relativeTimeValue > 2) {
                startSocketService();
            }
        }
    }

    /**
     * From API 26 (O), a service started while the app may be in the background has to be started
     * with startForegroundService. Older releases use plain startService with the same intent from
     * AmbassadorApp.
     */
    protected void startSocketService() {
        Log.i("Mita", "startSocketService");

        if (!UtilityMethods.isMyServiceRunning(NavigationDrawerActivity.this, SocketService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(AmbassadorApp.getInstance().getSocketServiceIntent());
            } else {
                startService(AmbassadorApp.getInstance().getSocketServiceIntent());
            }
            Log.i(TAG, "Starting Socket Service.");
        }
    }

    /**
     * A non-cancelable prompt whose OK button requests a fresh location before closing. The dialog
     * is kept in a field so that onDestroy can dismiss it.
     */
    private void showUpdateLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationDrawerActivity.this);
        builder.setTitle(R.string.update_location_lbl);
        builder.setMessage(R.string.update_location_msg);
        builder.setCancelable(false);

        builder.setPositiveButton
                (getText(R.string.ok_lbl),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                AmbassadorApp.getInstance().getCurrentLocation();
                                dialog.cancel();
                            }
                        });
        showLocationupdateDialog = builder.create();
        showLocationupdateDialog.show();
    }

    public ImageView getVehicleImageView() {
        return mVehicleAnimIv;
    }

    /**
     * This overload always makes the button visible. The int overload below accepts any View
     * visibility constant, including GONE.
     */
    public void changeNewTaskButtonVisibility() {
        mNewTaskBtn.setVisibility(View.VISIBLE);
    }

    public void changeNewTaskButtonVisibility(int visibility) {
        mNewTaskBtn.setVisibility(visibility);
    }

    /**
     * Does nothing when the stored URL fails checkNotNull, which leaves the current image in
     * place. A loaded bitmap is rounded before display, and a failed load shows the stock account
     * icon.
     */
    private void setProfileImage() {
        if (UtilityMethods.checkNotNull(SessionManager.INSTANCE.getAmbImageUrl())) {
            Picasso.get().load(SessionManager.INSTANCE.getAmbImageUrl()).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        RoundedBitmapDrawable dr = UtilityMethods.getRoundBitmap(NavigationDrawerActivity.this, bitmap);
                        mAmbassadorIv.setImageDrawable(dr);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    mAmbassadorIv.setImageResource(R.drawable.ic_account_circle_white_48px);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * When the drawer is open, Back closes it. Only a closed drawer lets the default back handling
     * run.
     */
    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any exception from closing the drawer or from the default back handling is logged
            // and swallowed, leaving the screen as it was.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the drawer menu and the shift and logout controls from the current session. The
     * menu is cleared first, so repeated calls replace the items instead of appending to them.
     */
    public void setNavigationView() {
        //clear menu
        mNavigationView.getMenu().clear();

        // Ambassador sessions pick one of three menu pairs by country code: "91" first, then "65"
        // or "62", then any other code. Within each pair, the logout variant is used only when
        // getIsAllowedLogout returns 1 and no task is in progress.
        if (SessionManager.INSTANCE.getIsAmbassador()) {
            if (SessionManager.INSTANCE.getCountryCode().equals("91")) {
                if (SessionManager.INSTANCE.getIsAllowedLogout() == 1 && !SessionManager.INSTANCE.isOnTask()) {
                    mNavigationView.inflateMenu(R.menu.drawer_logout);
                } else {
                    mNavigationView.inflateMenu(R.menu.default_drawer);
                }
            } else if (SessionManager.INSTANCE.getCountryCode().equals("65") || SessionManager.INSTANCE.getCountryCode().equals("62")) {
                if (SessionManager.INSTANCE.getIsAllowedLogout() == 1 && !SessionManager.INSTANCE.isOnTask()) {
                    mNavigationView.inflateMenu(R.menu.drawer_logout_singapore);
                } else {
                    mNavigationView.inflateMenu(R.menu.drawer_singapore);
                }
            } else {
                if (SessionManager.INSTANCE.getIsAllowedLogout() == 1 && !SessionManager.INSTANCE.isOnTask()) {
                    mNavigationView.inflateMenu(R.menu.drawer_logout_eu);
                } else {
                    mNavigationView.inflateMenu(R.menu.drawer_eu);
                }
            }

            // Not every menu variant may contain the vaccination item, so it is looked up and
            // hidden only when it exists.
            if (!SessionManager.INSTANCE.getShowVaccinationStatus()) {
                MenuItem vaccinationMenuItem = mNavigationView.getMenu().findItem(R.id.nav_vaccination_status);
                if (vaccinationMenuItem != null) {
                    vaccinationMenuItem.setVisible(false);
                }
            }
            mShiftBtn.setVisibility(View.VISIBLE);
            mShiftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button label is what records the current state. If it reads the on-shift
                    // label, the request is for false (go off shift); any other label requests
                    // true.
                    boolean status = !(mShiftBtn.getText().equals(getString(R.string.on_shift_lbl)));
                    String jsonString = UtilityMethods.getShiftJson(status);
                    callShiftRequest(jsonString, status);
                }
            });
        } else {
            // Non-ambassador sessions get the rsa menu with no shift button, and their logout
            // button is hidden while a task is in progress.
            mNavigationView.inflateMenu(R.menu.rsa_drawer);
            mShiftBtn.setVisibility(View.GONE);
            TextView logoutBtn = mNavigationView.findViewById(R.id.logout_btn);
            if (SessionManager.INSTANCE.isOnTask()) {
                logoutBtn.setVisibility(View.GONE);
            } else {
                logoutBtn.setVisibility(View.VISIBLE);
            }
            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server is asked to release this id before logging out. The session is
                    // cleared and the login screen opened only on success; a failure or an
                    // unsuccessful response just shows a toast.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());

                        AmbassadorApp.getInstance().httpJsonRequest(NavigationDrawerActivity.this, Urls.REQUEST_FREE_ASP, jsonObject.toString(), new OnHttpRequestCompleted() {
                            @Override
                            public void onFailure(String errMsg, String data) {
                                UtilityMethods.showToast(NavigationDrawerActivity.this, errMsg);
                                hideProgressBar();
                            }

                            @Override
                            public void onSuccess(String response, String data) {
                                hideProgressBar();
                                Gson gson = new Gson();
                                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                                if (baseModel.getSuccess()) {
                                    SessionManager.INSTANCE.setUserLoggedIn(false);
                                    SessionManager.INSTANCE.clearSharedPreferences();
                                    UtilityMethods.showToast(NavigationDrawerActivity.this, getString(R.string.logged_out));
                                    Intent intent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                    AmbassadorApp.getInstance().stopSocketService();
                                } else {
                                    UtilityMethods.showToast(NavigationDrawerActivity.this, baseModel.getMsg());
                                }
                            }
                        }, 3);
                        showProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Maps each drawer item to an activity. Several items share ReportsActivity and differ only in
     * the report_type extra. Unmatched ids start nothing, and the drawer closes in every case.
     * Returning false tells NavigationView not to mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.nav_goals) {
            intent = new Intent(NavigationDrawerActivity.this, GoalsActivity.class);
        } else if (id == R.id.nav_task_history) {
            intent = new Intent(NavigationDrawerActivity.this, TaskHistoryActivity.class);
            intent.putExtra("report_type", 1);
        } else if (id == R.id.nav_attendance) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 24);
        } else if (id == R.id.nav_conveyance) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 3);
        } else if (id == R.id.nav_customer_cash) {
            intent = new Intent(NavigationDrawerActivity.this, CustomerCashActivity.class);
        } else if (id == R.id.nav_incentives) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 28);
        } else if (id == R.id.nav_payout) {
            intent = new Intent(NavigationDrawerActivity.this, PayoutActivity.class);
        } else if (id == R.id.nav_payment){
            intent = new Intent(NavigationDrawerActivity.this, PaymentListActivity.class);
        } else if (id == R.id.nav_deductions) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 27);
        }else if (id == R.id.nav_mishaps) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 26);
        } else if (id == R.id.nav_bank_details) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 23);
        } else if (id == R.id.nav_notifications) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_type", 29);
        } else if (id == R.id.nav_audit) {
            intent = new Intent(NavigationDrawerActivity.this, AmbassadorAuditActivity.class);
        } else if (id == R.id.nav_performance) {
            intent = new Intent(NavigationDrawerActivity.this, OnTimePerformanceActivity.class);
        } else if (id == R.id.nav_training) {
            intent = new Intent(NavigationDrawerActivity.this, RetrainingActivity.class);
        } else if (id == R.id.nav_vaccination_status) {
            intent = new Intent(NavigationDrawerActivity.this, VaccinationActivity.class);
        } else {
            intent = null;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (intent != null) {
            startActivity(intent);
        }
        return false;
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * Blocks all touches on the window while the overlay is up. The status observers set and clear
     * the same window flag, so whichever call runs last decides whether touches get through.
     */
    public void showProgressBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mErrorOnReloadText.setVisibility(View.GONE);
    }

    /**
     * Same as showProgressBar, but it also shows the error-on-reload text above the spinner.
     */
    public void showProgressBarOnReload() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mErrorOnReloadText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the touch block unconditionally, even if a status error had set it.
     */
    public void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mProgressBarLayout.setVisibility(View.GONE);
        mErrorOnReloadText.setVisibility(View.GONE);
    }

    /**
     * Switches to back-arrow mode: the drawer is locked closed, and the arrow routes through
     * onBackArrowClicked to onBackPressed.
     */
    public void setActionToolbarHomeShow() {
        mToolbar.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackArrowClicked();
            }
        });
    }

    /**
     * Re-attaches the toolbar as the support action bar, turns off the home indicator and locks
     * the drawer closed. Any navigation icon and click listener set earlier are left as they were.
     */
    public void setActionToolHomeHide() {
        mToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Switches back to drawer mode: the drawer is unlocked, and the menu icon opens it from the
     * start edge.
     */
    public void setActionToolbarMenuIcon() {
        mToolbar.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mToolbar.setNavigationIcon(R.drawable.ic_menu_24px);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Falls back to the app name when the title fails checkNotNull.
     */
    public void setToolbarTitle(String title) {
        if (UtilityMethods.checkNotNull(title)) {
            mTitleTextView.setText(title);
        } else {
            mTitleTextView.setText(getString(R.string.app_name));
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setTitleTextColorAccent() {
        mTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * Affects only whether connection errors show the status layout and block touches. Location
     * errors are not affected.
     */
    public void showStatusLayout(boolean flag) {
        mShowStatusLayout = flag;
    }

    public ImageView getStatusView() {
        return mStatusLedIv;
    }

    /**
     * Re-attaches the toolbar as the action bar before hiding it, and locks the drawer, since no
     * toolbar remains to open it from.
     */
    public void hideToolbar() {
        setSupportActionBar(mToolbar);
        mToolbar.setVisibility(View.GONE);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void onBackArrowClicked() {
        onBackPressed();
    }

    /**
     * Server location updates are stopped first, whatever state the activity is in. The warning
     * dialog is shown only when the activity is not finishing.
     */
    @Override
    public void onMockDetected() {
        AmbassadorApp.getInstance().stopServerLocationUpdates();
        if (!isFinishing()) {
            UtilityMethods.mockLocationsDialog(NavigationDrawerActivity.this);
        }
    }

    /**
     * Everything runs inside one try block, so an exception from any step skips the steps after
     * it. The stored in-app notification is re-shown with a 15 second timeout.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.draleren.ambassador.main");
            registerReceiver(mConnectivityReceiver, iFilter);

            startNextDayAttendanceTimer(this);
            startEndShiftTimer(this);
            showLayoutNotification(SessionManager.INSTANCE.getKeyInternalNotification(), 15);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors onResume: the receiver is unregistered and both timers are cancelled. onResume then
     * reschedules them from the stored session times.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
        if (mNextDayAttendanceTimer != null) {
            mNextDayAttendanceTimer.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // allow the timer to be scheduled again on resume
            mCountDownTimer = null;
        }
    }

    /**
     * Closes every dialog that is still showing, so that no window stays attached to the destroyed
     * activity. It also drops pending banner timeouts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raises the static mSendSessionData flag on SocketService before the service is checked
        // below.
        SocketService.mSendSessionData = true;
        Log.e("On destroy","Called ");
        if (mNextDayAttendanceDialog != null) {
            mNextDayAttendanceDialog.cancel();
            mNextDayAttendanceDialog = null;
        }
        if (birthdayDialog != null && birthdayDialog.isShowing()) {
            birthdayDialog.dismiss();
        }
        if (shiftDialog != null && shiftDialog.isShowing()) {
            shiftDialog.dismiss();
        }
        if (showLocationupdateDialog != null && showLocationupdateDialog.isShowing()){
            showLocationupdateDialog.dismiss();
        }
        // Starts the socket service only if it is not already running, so it keeps going after
        // this activity is gone.
        startSocketService();
        if (handler_notificationTimeout != null) {
            handler_notificationTimeout.removeCallbacksAndMessages(null);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shown only while the stored show-birthday flag is true. The dialog is non-cancelable and has
     * a transparent background, and its continue button sends the birthday update request.
     */
    protected void showbirthdayDialog(final Activity activity) {
        if (SessionManager.INSTANCE.getKeyShowBirthdayPopup()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            final View dialogView = inflater.inflate(R.layout.birthday_layout, null);
            builder.setView(dialogView);
            TextView textMsg = dialogView.findViewById(R.id.tv_msg);
            TextView textSubMsg = dialogView.findViewById(R.id.tv_submsg);
            Button btn_continue = dialogView.findViewById(R.id.btn_continue);

            textMsg.setText(getString(R.string.birthday_msg));

            // The stored next-birthday value is parsed as a plain calendar date, which sets the
            // time of day to midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            int days = 1;
            try {
                Date nextBirthdayDate = sdf.parse(SessionManager.INSTANCE.getKeyNextBirthdayUpdate());
                Date currentDate = new Date();
                long diff = currentDate.getTime() - nextBirthdayDate.getTime();
                // Whole days from that midnight to now, with the remainder dropped. For example,
                // 10 hours after midnight on the stored date gives 0; 30 hours later gives 1; a
                // time before that midnight gives a negative number.
                days = (int) ((diff) / (1000 * 60 * 60 * 24));

            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Only 0 picks the first sub-message. A parse failure keeps the initial value of 1 and
            // so shows the second one.
            if (days == 0) {
                textSubMsg.setText(getString(R.string.birthday_submsg1));
            } else {
                textSubMsg.setText(getString(R.string.birthday_submsg2));
            }

            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBirthdayUpdateRequest();
                }
            });

            // A new dialog instance is built from this builder only when no birthday dialog is
            // showing at that moment.
            if (birthdayDialog != null && birthdayDialog.isShowing()) {
                birthdayDialog.dismiss();
            } else {
                birthdayDialog = builder.create();
                birthdayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                birthdayDialog.setCancelable(false);
            }
            if (!activity.isFinishing() && !birthdayDialog.isShowing()) {
                birthdayDialog.show();
            }
        }
    }

    /**
     * Asks whether to continue past the shift end time shown in the message. Continue requests
     * on-shift true and end requests false, both through callShiftRequest. The dialog is
     * non-cancelable and is shown only while the activity is not finishing.
     */
    protected void shiftDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String shiftTime = SessionManager.INSTANCE.getShiftEndTime();
        shiftTime = UtilityMethods.getFormattedTime(shiftTime);

        builder.setMessage(String.format(activity.getResources().getString(R.string.extend_shift_text).toString(), shiftTime));
        builder.setPositiveButton(
                activity.getText(R.string.continue_shift_lbl),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String jsonString = UtilityMethods.getShiftJson(true);
                        callShiftRequest(jsonString, true);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(activity.getText(R.string.end_shift_lbl),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String jsonString = UtilityMethods.getShiftJson(false);
                        callShiftRequest(jsonString, false);
                        dialog.cancel();
                    }
                });

        builder.setCancelable(false);
        shiftDialog = builder.create();
        if (!activity.isFinishing()) {
            shiftDialog.show();
        }
    }

    /**
     * Schedules one timer from the stored shift start and mark-busy times, both read as HH:mm:ss
     * on today's date. If the start time is still ahead, the timer fires at the start; otherwise,
     * if the mark-busy time is ahead, it fires at mark-busy; if both have passed, nothing is
     * scheduled. Example: at 09:00 with a start of 10:00 and mark-busy at 18:00, the first timer
     * runs 3,600,000 ms, and the re-run then schedules 28,800,000 ms.
     */
    protected void startEndShiftTimer(Activity activity) {
        String markBusyTime = SessionManager.INSTANCE.getMarkBusyTime();
        String shiftStartTime = SessionManager.INSTANCE.getShiftStartTime();

        // Either time missing means there is no shift to time, so the method returns without
        // scheduling anything.
        if (!UtilityMethods.checkNotNull(shiftStartTime) || !UtilityMethods.checkNotNull(markBusyTime)) {
            return;
        }
        try {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            Date parseTime = dateFormat.parse(shiftStartTime.trim());

            Calendar parseCal = Calendar.getInstance();
            parseCal.setTime(parseTime);

            Calendar shiftCalendar = Calendar.getInstance();
            // HOUR_OF_DAY is set after HOUR, so Calendar resolves the hour from the 24-hour field.
            // The date stays today's.
            shiftCalendar.set(Calendar.HOUR, parseCal.get(Calendar.HOUR));
            shiftCalendar.set(Calendar.HOUR_OF_DAY, parseCal.get(Calendar.HOUR_OF_DAY));
            shiftCalendar.set(Calendar.MINUTE, parseCal.get(Calendar.MINUTE));
            shiftCalendar.set(Calendar.SECOND, parseCal.get(Calendar.SECOND));

            Calendar now = Calendar.getInstance();
            parseTime = dateFormat.parse(markBusyTime.trim());
            parseCal = Calendar.getInstance();
            parseCal.setTime(parseTime);

            Calendar markBusyCalendar = Calendar.getInstance();
            markBusyCalendar.set(Calendar.HOUR, parseCal.get(Calendar.HOUR));
            markBusyCalendar.set(Calendar.HOUR_OF_DAY, parseCal.get(Calendar.HOUR_OF_DAY));
            markBusyCalendar.set(Calendar.MINUTE, parseCal.get(Calendar.MINUTE));
            markBusyCalendar.set(Calendar.SECOND, parseCal.get(Calendar.SECOND));

            long diff;
            if (shiftCalendar.getTimeInMillis() > now.getTimeInMillis()) {
                diff = shiftCalendar.getTimeInMillis() - now.getTimeInMillis();
                if (mCountDownTimer == null) {
                    // The interval equals the duration, so onTick has nothing to do and onFinish
                    // is the only event that matters.
                    mCountDownTimer = new CountDownTimer(diff, diff) {

                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            mShiftBtn.setVisibility(View.GONE);
                            // clear the finished timer so the end-shift timer can be scheduled
                            mCountDownTimer = null;
                            // Re-running the method after the start time finds that the start has
                            // passed, so it moves on to the mark-busy branch and schedules that
                            // timer.
                            startEndShiftTimer(NavigationDrawerActivity.this);
                        }
                    }.start();
                }
            } else if (markBusyCalendar.getTimeInMillis() > now.getTimeInMillis()) {
                // The mark-busy timer only prompts. It does not clear mCountDownTimer, so no
                // further shift timer is created until onPause nulls the field.
                diff = markBusyCalendar.getTimeInMillis() - now.getTimeInMillis();

                if (mCountDownTimer == null) {
                    mCountDownTimer = new CountDownTimer(diff, diff) {

                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {

                            // In the foreground, the continue-or-end dialog is shown. In the
                            // background, a shift notification is posted instead.
                            if (AmbassadorApp.getInstance().applicationInForeground()) {
                                if (!isFinishing()) {
                                    shiftDialog(activity);
                                }
                            } else {
                                AmbassadorApp.getInstance().startShiftNotification();
                            }
                        }
                    }.start();
                }
            }
        } catch (ParseException e) {
            // An unparsable time is logged, and no timer is scheduled.
            e.printStackTrace();
        }
    }

    /**
     * The button is visible while either helper reports a shift window from the stored mark-busy
     * or start time, and hidden otherwise. Both visible branches set the same label and colours,
     * and the label text is what the click handler in setNavigationView reads to decide the next
     * request.
     */
    protected void updateShiftButton() {
        String markBusyTime = SessionManager.INSTANCE.getMarkBusyTime();
        String shiftStartTime = SessionManager.INSTANCE.getShiftStartTime();
        if (UtilityMethods.isShiftEnding(markBusyTime)) {
            mShiftBtn.setVisibility(View.VISIBLE);
            if (SessionManager.INSTANCE.getAmbOnShift()) {
                mShiftBtn.setText(getText(R.string.on_shift_lbl));
                mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                mShiftBtn.setText(getText(R.string.off_shift_lbl));
                mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        } else if (UtilityMethods.hasShiftNotStarted(shiftStartTime)) {
            mShiftBtn.setVisibility(View.VISIBLE);
            if (SessionManager.INSTANCE.getAmbOnShift()) {
                mShiftBtn.setText(getText(R.string.on_shift_lbl));
                mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                mShiftBtn.setText(getText(R.string.off_shift_lbl));
                mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            mShiftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a single listener, and a new call replaces the old one. It is notified only after a
     * successful shift request.
     */
    protected void setShiftUpdateListener(OnShiftUpdated onShiftUpdated) {
        this.mOnShiftUpdated = onShiftUpdated;
    }


    /**
     * queueIDs is split on the dash string resource. The last piece is shown in the details text
     * unless it equals "0", in which case the previous text stays.
     */
    public void showQueueCancelledLayout(Boolean show, String queueIDs) {
        if (show) {
            mCancelledQueueLayout.setVisibility(View.VISIBLE);
            String arr[] = queueIDs.split(getString(R.string.dash));
            if (!arr[arr.length - 1].equals("0")) {
                mQueueDetailsTextView.setText(arr[arr.length - 1]);
            }
        } else {
            mCancelledQueueLayout.setVisibility(View.GONE);
        }
    }


    /**
     * A title that fails checkNotNull, or that equals "0", hides the banner. Any other title shows
     * it, and a timeout of waitDuration seconds is posted. For example, 15 gives 15,000 ms, after
     * which the stored text is cleared, the banner is hidden and the alarm stops.
     */
    public void showLayoutNotification(String title, int waitDuration) {
        if (!UtilityMethods.checkNotNull(title) || title.equals("0")) {
            mLayoutNotification.setVisibility(View.GONE);
            return;
        }
        mLayoutNotification.setVisibility(View.VISIBLE);
        tv_notification_body.setText(title);

        if (handler_notificationTimeout == null) {
            handler_notificationTimeout = new Handler();
        }
        // Each call posts its own timeout runnable on the shared handler.
        handler_notificationTimeout.postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionManager.INSTANCE.setKeyInternalNotification("");
                if (mLayoutNotification != null) {
                    mLayoutNotification.setVisibility(View.GONE);
                    UtilityMethods.stopAlarm();
                }
            }
        }, waitDuration * 1000);
    }

    /**
     * Schedules the next-day attendance prompt for today at the stored HH:mm:ss time, but only
     * while the stored show flag is true. The values "None" and "" mean no time is set and
     * schedule nothing. Any earlier attendance timer is cancelled before the new one starts.
     */
    public void startNextDayAttendanceTimer(final Activity activity) {
        String timeString = SessionManager.INSTANCE.getKeyMarkNextDayAttendance();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date parseTime = null;

        try {
            if (!timeString.equals("None") && !timeString.equals(""))
                parseTime = dateFormat.parse(timeString.trim());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (parseTime != null) {
            Calendar parseCal = Calendar.getInstance();
            parseCal.setTime(parseTime);

            final Calendar nextDayAttendanceCalendar = Calendar.getInstance();
            nextDayAttendanceCalendar.set(Calendar.HOUR, parseCal.get(Calendar.HOUR));
            nextDayAttendanceCalendar.set(Calendar.HOUR_OF_DAY, parseCal.get(Calendar.HOUR_OF_DAY));
            nextDayAttendanceCalendar.set(Calendar.MINUTE, parseCal.get(Calendar.MINUTE));
            nextDayAttendanceCalendar.set(Calendar.SECOND, parseCal.get(Calendar.SECOND));

            final Calendar currentTime = Calendar.getInstance();
            Log.i("time ", SessionManager.INSTANCE.getKeyMarkNextDayAttendance());
            Log.i("show ", "" + SessionManager.INSTANCE.getKeyShowNextDayAttendance());
            final long diff = nextDayAttendanceCalendar.getTimeInMillis() - currentTime.getTimeInMillis();
            Log.i("diff ", "" + diff);
            // This condition amounts to: the show flag is true and diff is not exactly 0. A time
            // already passed gives a negative diff, which CountDownTimer finishes straight away,
            // so the prompt appears as soon as the activity resumes.
            if ((diff < 0 && SessionManager.INSTANCE.getKeyShowNextDayAttendance()) || (diff > 0 && SessionManager.INSTANCE.getKeyShowNextDayAttendance())) {
                if (mNextDayAttendanceTimer != null) {
                    mNextDayAttendanceTimer.cancel();
                }
                // Example: at 20:00 with a stored time of 21:30:00, diff is 5,400,000 ms, and
                // onFinish runs 90 minutes later if the activity stays resumed.
                mNextDayAttendanceTimer = new CountDownTimer(diff, diff) {

                    @Override
                    public void onTick(long l) {
                        Log.i("diff ", "" + (currentTime.getTimeInMillis() - nextDayAttendanceCalendar.getTimeInMillis()));
                    }

                    @Override
                    public void onFinish() {
                        // In the foreground, any attendance dialog that is showing is closed and a
                        // fresh one is built. In the background, a shift notification is posted
                        // instead.
                        if (AmbassadorApp.getInstance().applicationInForeground()) {
                            if (mNextDayAttendanceDialog != null && mNextDayAttendanceDialog.isShowing() && !activity.isFinishing()) {
                                mNextDayAttendanceDialog.dismiss();
                            }
                            nextDayAttendanceDialog(activity);
                        } else {
                            AmbassadorApp.getInstance().startShiftNotification();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the non-cancelable present/absent prompt. Each button sends its choice through
     * callNextDayAttendanceRequest and then disables both buttons, so that only one answer is
     * submitted.
     */
    protected void nextDayAttendanceDialog(Activity activity) {
        Log.e("Created the dialog", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.layout_dialog_next_day_attendance, null);
        builder.setView(dialogView);
        TextView textMsg = dialogView.findViewById(R.id.tv_msg);
        final Button bt_present = dialogView.findViewById(R.id.bt_present);
        final Button bt_absent = dialogView.findViewById(R.id.bt_absent);

        bt_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNextDayAttendanceRequest(activity, UtilityMethods.getNextDayAttendance(true), true);
                bt_present.setEnabled(false);
                bt_absent.setEnabled(false);
            }
        });

        bt_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNextDayAttendanceRequest(activity, UtilityMethods.getNextDayAttendance(false), false);
                bt_present.setEnabled(false);
                bt_absent.setEnabled(false);
            }
        });

        builder.setCancelable(false);
        mNextDayAttendanceDialog = builder.create();
        mNextDayAttendanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!activity.isFinishing() && !mNextDayAttendanceDialog.isShowing()) {
            Log.e("Created the dialog", " showing");
            mNextDayAttendanceDialog.show();
        }
    }

    /**
     * Either callback closes the dialog. Only a successful response clears the show flag. After a
     * failure or an unsuccessful response the flag stays true, so the next onResume schedules the
     * prompt again, and it appears at once if the time has passed.
     */
    private void callNextDayAttendanceRequest(final Activity activity, String jsonString, boolean status) {
        AmbassadorApp.getInstance().httpJsonRequest(activity, Urls.NEXTDAY_ATTENDANCE, jsonString, new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String errorMessage, String requestCode) {
                UtilityMethods.showToast(activity, errorMessage);
                if (mNextDayAttendanceDialog != null && mNextDayAttendanceDialog.isShowing()) {
                    mNextDayAttendanceDialog.dismiss();
                }

            }

            @Override
            public void onSuccess(String response, String requestCode) {
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);
                UtilityMethods.showToast(activity, baseModel.getMsg());
                if (baseModel.getSuccess()) {
                    SessionManager.INSTANCE.setKeyShowNextDayAttendance(false);
                }
                if (mNextDayAttendanceDialog != null && mNextDayAttendanceDialog.isShowing()) {
                    mNextDayAttendanceDialog.dismiss();
                }
            }
        }, 2);
    }

    /**
     * A separate modal from the progress overlay. It is non-cancelable, has a transparent
     * background and shows the given text. A new instance is built only when none is showing at
     * that moment.
     */
    public void showProgressDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_progress_layout, null);
        builder.setView(dialogView);
        TextView textMsg = dialogView.findViewById(R.id.tv_msg);
        textMsg.setText(text);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog = builder.create();
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setCancelable(false);
        }

        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses the dialog whether or not it is showing. The instance is kept for the next
     * showProgressDialog call and for onDestroy.
     */
    public void hideProgressDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
