/*
 * Runs the daily check-in screen for an ambassador: a checklist of switches, a body-temperature
 * picker fed by a server range, and a selfie that is rotated, scaled, uploaded and optionally
 * face-compared before the check-in button is allowed to act. On check-in, the accepted selfie is
 * written back to the image file and uploaded again, and only after that upload succeeds is
 * attendance posted with location and temperature, after which MainActivity opens. LiveData
 * observers on ConnectionStatusViewModel and DataViewModel drive a status overlay that also blocks
 * touches through FLAG_NOT_TOUCHABLE. The steps share mImageFile, mPhotoTaken, mCorrectBitmap,
 * mTemperature and mIsLocationUpdated, so the order selfie, accept, then check-in matters.
 */
package com.draleren.ambassador.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.FileUploadModel;
import com.draleren.ambassador.datamodels.Temperature;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;
import com.draleren.ambassador.viewmodels.DataViewModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import needle.Needle;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbassadorCheckInActivity extends AppCompatActivity {

    private static final String TAG = AmbassadorCheckInActivity.class.getSimpleName();
    /**
     * Activity reference used as the Context inside anonymous listeners and network callbacks,
     * where "this" would refer to the listener.
     */
    private Activity mActivity = AmbassadorCheckInActivity.this;
    /**
     * Checklist switches; checkCriteria requires all of them on, except the swiping-machine
     * switch, whose required state depends on the session country code.
     */
    private Switch mUniformSw, mChargerSw, mPowerBankSw, mShowerSw, mBackPackSw, mSwipingMachineSw, mIdCardSw;
    private ImageView mSelfieIv, mLocationUpdateIconIv;
    private ProgressBar mProgressBar;
    private TextView mStatusTv, mLocationUpdateTimeTv, mTemperatureTv;
    private RelativeLayout mStatusLayout;
    private CoordinatorLayout mLayout;
    private Button mCheckInButton;
    private ViewFlipper mViewFlipper;
    private File mImageFile;
    /**
     * mSelfieFileName names today's selfie; mYesterdaySelfieName is built from the last login date
     * and is sent with today's name in the face-comparison URL.
     */
    private String mSelfieFileName, mYesterdaySelfieName;
    /**
     * mIsLocationUpdated is maintained by calculateTime and gates checkCriteria; mPhotoTaken
     * becomes true only when updateView accepts a selfie and gates the check-in click.
     */
    private boolean mIsLocationUpdated, mReload, mPhotoTaken;
    private LinearLayout mUpdateLocationRl;
    private Dialog temperatureDialog;
    /**
     * Chosen body temperature; checkCriteria and showError treat 0.0 as not chosen, and
     * setTemperatureDefaults initialises it to the server minimum.
     */
    private float mTemperature;
    /**
     * Kept as strings and parsed with Float.parseFloat when the dialog opens, so until the server
     * range arrives the seek bar spans 0.0 to 0.0.
     */
    private String mTemperatureMin= "0.0", mTemperatureMax = "0.0", mTemperatureUnit = "0.0";
    /**
     * Mutable copy of the last selfie accepted by updateView; a later rejected selfie still
     * overwrites mImageFile, so the check-in click writes this copy back before the final upload.
     */
    private Bitmap mCorrectBitmap;
    /**
     * Held so background upload callbacks can call runOnUiThread on this activity.
     */
    private AmbassadorCheckInActivity mContextAmbassadorCheckInActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambassador_check_in);

        mContextAmbassadorCheckInActivity = this;
        // Binds the app's file service, which the selfie uploads go through, before any upload can
        // start.
        AmbassadorApp.getInstance().bindFileService(0);


        // Must run before the location check below, which uses mCheckInButton and the location
        // views; it also starts the temperature-range request.
        setViews();

        Date date = Calendar.getInstance().getTime();
        // The ddMMyyyy pattern yields an eight-digit day, month, year string, so each ambassador
        // has one selfie name per calendar day and a retake on the same day overwrites it.
        DateFormat df = new SimpleDateFormat("ddMMyyyy");
        mSelfieFileName = getString(R.string.check_in_image_name, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()), df.format(date));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date yesterday_date = Calendar.getInstance().getTime();
        // The stored last login date is read as yyyy-MM-dd; if it is missing or fails to parse,
        // yesterday_date keeps the current time, so the comparison name equals today's name.
        try {


            if (SessionManager.INSTANCE.getLastLoginDate() != null && !SessionManager.INSTANCE.getLastLoginDate().equals("")) {
                yesterday_date = sdf.parse(SessionManager.INSTANCE.getLastLoginDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The parsed date is formatted again with the ddMMyyyy pattern, so both names share one
        // format and differ only by date.
        if (SessionManager.INSTANCE.getLastLoginDate() != null &&
                (SessionManager.INSTANCE.getLastLoginDate() != null && !SessionManager.INSTANCE.getLastLoginDate().equals("")))
            mYesterdaySelfieName = getString(R.string.check_in_image_name, String.valueOf(SessionManager.INSTANCE.getAmbassadorId()), df.format(yesterday_date)); // selfie name from the last login date, used for face comparison
        else
            mYesterdaySelfieName = mSelfieFileName;

        // Coordinates of exactly zero count as no fix yet; with a fix the button is enabled, and
        // calculateTime may still mark the location as stale if the last update is over three
        // minutes old.
        if (AmbassadorApp.mLatitude != 0d && AmbassadorApp.mLongitude != 0d) {
            mIsLocationUpdated = true;
            calculateTime();
            mCheckInButton.setEnabled(true);
        } else
            mLocationUpdateTimeTv.setText(getString(R.string.awaiting_location));

        ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                // Error statuses show their message in the overlay; "logout" clears the session
                // flag, restarts LoginActivity as the only task and stops the socket service; any
                // other status hides the overlay and re-enables touch.
                if (status != null) {
                    if (UtilityMethods.checkStatusErrorMessage(status)) {
                        String errorMsg = UtilityMethods.getErrorMsg(mActivity, status);
                        mStatusTv.setText(errorMsg);
                        mStatusLayout.setVisibility(View.VISIBLE);
                    } else if (status.equals("logout")) {
                        // Cleared before navigating away so the logout status is not handled a
                        // second time.
                        connectionStatusViewModel.setConnectionStatus("");
                        SessionManager.INSTANCE.setUserLoggedIn(false);
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        AmbassadorApp.getInstance().stopSocketService();
                    } else if (status.equals("set_connection")) {
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else {
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    // Overwrites the handled status with an empty string once it has been acted
                    // on.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });

        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    // "update" refreshes the location label and enables check-in; "inactive"
                    // blocks the screen and explains why; "retrieve" shows a fetching message and
                    // asks for updates to be started below.
                    if (status.equals("update")) {
                        calculateTime();
                        mCheckInButton.setEnabled(true);
                        UtilityMethods.checkLocationMode(mActivity);
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if (status.equals("inactive")) {
                        mCheckInButton.setEnabled(false);
                        mStatusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // GPS being off is reported first, then missing location access; if
                        // neither applies the overlay is removed again and only the location mode
                        // is checked.
                        if (!UtilityMethods.checkForGPSLocationAccess(mActivity))
                            mStatusTv.setText(getString(R.string.gps_disabled_error_msg));
                        else if (UtilityMethods.noLocationAccess(mActivity))
                            mStatusTv.setText(getString(R.string.location_not_working_restart_app));
                        else {
                            mStatusLayout.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            UtilityMethods.checkLocationMode(mActivity);
                        }

                        AmbassadorApp.getInstance().getCurrentLocation();
                    } else if (status.equals("retrieve")) {
                        mStatusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        mStatusTv.setText(getString(R.string.fetching_location_text));
                        AmbassadorApp.getInstance().getCurrentLocation();
                        AmbassadorApp.mRequestingLocationUpdates = true;
                    } else {
                        UtilityMethods.checkLocationMode(mActivity);
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                    // AmbassadorApp.mRequestingLocationUpdates is a static flag; starting updates
                    // and clearing it here means one start per "retrieve" status.
                    if (AmbassadorApp.mRequestingLocationUpdates) {
                        AmbassadorApp.getInstance().startLocationUpdates(mActivity);
                        AmbassadorApp.mRequestingLocationUpdates = false;
                    }
                    // Resets the location status to an empty string after handling, as with the
                    // connection status above.
                    connectionStatusViewModel.setLocationStatus("");
                }

            }
        });

        DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // The progress bar is hidden for every delivery, including the empty string
                // written back below.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    // On an error payload the overlay shows a retry message when a network is
                    // available and a network-disabled message otherwise, and blocks touch.
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                        if (UtilityMethods.isNetworkAvailable(mActivity))
                            mStatusTv.setText(getText(R.string.trying_again_in_five_sec).toString());
                        else
                            mStatusTv.setText(getText(R.string.network_disabled_error_msg).toString());

                        mStatusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    } else {    //success
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Success payloads are parsed and routed by setData, which may finish this
                        // activity.
                        setData(data);
                    }
                    dataViewModel.setData("");
                }
            }
        });

        //send device details and location to the server
        sendDeviceInfo();
        // sendDeviceInfo above sends nothing unless READ_PHONE_STATE is already granted, and this
        // activity calls it only from onCreate, so on a run where the permission is still pending
        // no device info is sent from this screen.
        UtilityMethods.requestPermissions(this);
    }

    /**
     * Refreshes the location label from the stored update timestamp and sets mIsLocationUpdated,
     * which checkCriteria needs.
     */
    private void calculateTime() {
        long timeStamp = SessionManager.INSTANCE.getLocationUpdateTime();
        String getDateTime = String.valueOf(android.text.format.DateUtils.getRelativeTimeSpanString(timeStamp, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        if (UtilityMethods.checkNotNull(getDateTime)) {
            if (UtilityMethods.checkNotNull(getDateTime)) {
                // Whole minutes by integer division: an update 200,000 ms ago gives 200000/60000 =
                // 3, not over 3, so it counts as fresh; 240,000 ms gives 4 and shows the
                // update-location prompt.
                if ((Calendar.getInstance().getTimeInMillis() - timeStamp) / DateUtils.MINUTE_IN_MILLIS > 3) {
                    mUpdateLocationRl.setBackgroundColor(ContextCompat.getColor(this, R.color.location_update_color));
                    mLocationUpdateIconIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.location_update_white));
                    mLocationUpdateTimeTv.setText(getString(R.string.update_location_lbl));
                    mLocationUpdateTimeTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                    // A stale location blocks checkCriteria until a newer update arrives and this
                    // method runs again.
                    mIsLocationUpdated = false;
                } else {
                    mUpdateLocationRl.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    mLocationUpdateIconIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.location_update));
                    // Recomputed with second resolution so a fix under three minutes old shows a
                    // precise relative time rather than whole minutes.
                    getDateTime = String.valueOf(android.text.format.DateUtils.getRelativeTimeSpanString(timeStamp, Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
                    mLocationUpdateTimeTv.setText(getString(R.string.location_update_text, getDateTime));
                    mLocationUpdateTimeTv.setTextColor(ContextCompat.getColor(this, R.color.black));
                    mIsLocationUpdated = true;
                }
            }
        }
    }

    private void setViews() {
        mLayout = findViewById(R.id.activity_ambassador_check_in_layout);
        mViewFlipper = findViewById(R.id.activity_ambassador_check_in_vf);
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        mViewFlipper.setInAnimation(in);
        mViewFlipper.setOutAnimation(out);
        mSelfieIv = mLayout.findViewById(R.id.activity_ambassador_check_in_selfie_iv);
        mUniformSw = mLayout.findViewById(R.id.activity_ambassador_check_in_uniform_sw);
        mChargerSw = mLayout.findViewById(R.id.activity_ambassador_check_in_charger_sw);
        mPowerBankSw = mLayout.findViewById(R.id.activity_ambassador_check_in_power_bank_sw);
        mShowerSw = mLayout.findViewById(R.id.activity_ambassador_check_in_shower_sw);
        mBackPackSw = mLayout.findViewById(R.id.activity_ambassador_check_in_back_pack_sw);
        LinearLayout showSwipingMachine = mLayout.findViewById(R.id.activity_ambassador_check_in_swiping_machine_ll);
        mSwipingMachineSw = mLayout.findViewById(R.id.activity_ambassador_check_in_swiping_machine_sw);
        mIdCardSw = mLayout.findViewById(R.id.activity_ambassador_check_in_id_card_sw);
        mProgressBar = findViewById(R.id.activity_ambassador_check_in_progress_bar);
        mStatusTv = findViewById(R.id.activity_ambassador_status_tv);
        mStatusLayout = findViewById(R.id.activity_ambassador_status_layout);
        mCheckInButton = mLayout.findViewById(R.id.activity_ambassador_check_in_btn);
        // Stays disabled until a location is known, from onCreate or a location "update" status,
        // or until a selfie is accepted in changeButtonText.
        mCheckInButton.setEnabled(false);
        mLocationUpdateTimeTv = mLayout.findViewById(R.id.activity_ambassador_check_in_loc_update_tv);
        mLocationUpdateIconIv = mLayout.findViewById(R.id.activity_ambassador_check_in_map_iv);
        mUpdateLocationRl = findViewById(R.id.activity_ambassador_check_in_loc_update_rl);
        // Starts the temperature-range request; its success handler writes to mTemperatureTv,
        // which is looked up just below.
        setTemperatureDefaults();

        mTemperatureTv = findViewById(R.id.activity_ambassador_check_in_temperature_tv);
        mTemperatureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTemperatureDialog();
            }
        });

        // Tapping the selfie image starts a capture without the checklist test that the
        // take-selfie button applies.
        mSelfieIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installs an empty VM policy, turning off any StrictMode VM checks set earlier,
                // before the image file is handed to the camera helper.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                File uploadDirectory = UtilityMethods.getUploadDirectory(mActivity);
                // With no upload directory nothing happens and mImageFile keeps its previous
                // value.
                if (null != uploadDirectory) {
                    mImageFile = new File(uploadDirectory, mSelfieFileName);
                    Log.i("image_path", mImageFile.getPath());
                    UtilityMethods.requestCameraAndStoragePermission(mActivity, mImageFile, true, true);
                }
            }
        });

        findViewById(R.id.activity_ambassador_take_selfie_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture starts only when the whole checklist passes; otherwise showError
                // names the first item that fails.
                if (checkCriteria()) {

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    File uploadDirectory = UtilityMethods.getUploadDirectory(mActivity);
                    if (null != uploadDirectory) {
                        mImageFile = new File(uploadDirectory, mSelfieFileName);
                        UtilityMethods.getDownloadDirectory(mActivity);
                        Log.i("image_path", mImageFile.getPath());
                        UtilityMethods.requestCameraAndStoragePermission(mActivity, mImageFile, true, true);
                    }
                } else {
                    showError();
                }
            }
        });

        mLocationUpdateTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbassadorApp.getInstance().getCurrentLocation();
            }
        });

        // Requires an accepted selfie; when an accepted bitmap is held it is written to mImageFile
        // on a background task that then calls finalImageUpload, otherwise the file is uploaded as
        // it stands.
        mCheckInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckInButton.isEnabled()) {

                    if(!mPhotoTaken){
                        String errorMessage = mActivity.getString(R.string.check_in_error_click_photo);
                        UtilityMethods.showSnackBar(mLayout, errorMessage);
                    }else{
                        if(mCorrectBitmap!=null){
                            new fileFromBitmap(mCorrectBitmap,mActivity).execute();
                        }else {
                            finalImageUpload();
                        }
                    }


                }

            }
        });

        // When the session country code equals "65" the swiping-machine row is hidden, and
        // checkCriteria then requires that switch to be off.
        String country = SessionManager.INSTANCE.getCountryCode();
        if (country.equals("65")) {
            showSwipingMachine.setVisibility(View.GONE);
        } else
            showSwipingMachine.setVisibility(View.VISIBLE);
    }

    /**
     * Uploads off the UI thread on a Needle pool of two threads; executeFurtherStep true is the
     * selfie step leading to face comparison or acceptance, false is the check-in step leading to
     * sendChat.
     */
    private void uploadImageFile(final boolean executeFurtherStep, final File mImageFile, final Bitmap scaledbitmap) {

        Needle.onBackgroundThread().withThreadPoolSize(2).
                execute(new Runnable() {
                    @Override
                    public void run() {
                        /* upload image file on background upload service */

                        HashMap<String, String> params = new HashMap<>();
                        params.put("bucketname", "ambassador-misc");
                        // An id of 0 is sent as an empty string rather than "0".
                        params.put("queueid", SessionManager.INSTANCE.getQueueId() != 0 ? String.valueOf(SessionManager.INSTANCE.getQueueId()) : "");
                        params.put("ambid", SessionManager.INSTANCE.getAmbassadorId() != 0 ? String.valueOf(SessionManager.INSTANCE.getAmbassadorId()) : "");
                        params.put("type", "amb_login");
                        params.put("sync","1");

                        // Both callbacks switch back to the UI thread before touching views or
                        // showing toasts.
                        AmbassadorApp.getInstance().uploadFile(mImageFile,params, new FileUploadLocal() {
                            @Override
                            public void getResponse(FileUploadModel response) {
                                mContextAmbassadorCheckInActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A missing response, missing data or a null or empty
                                        // image URL counts as a failed upload; success paths leave
                                        // the progress bar to later steps.
                                        if(response == null || response.getData() == null || response.getData().getImage_Url() == null || response.getData().getImage_Url().equals("")){
                                            hideProgressBar();
                                            Toast.makeText(mContextAmbassadorCheckInActivity,"Failed To Upload",Toast.LENGTH_SHORT).show();
                                        }else if (executeFurtherStep) {
                                            // The session setting decides whether the uploaded
                                            // selfie must pass server face comparison or is
                                            // accepted directly.
                                            if (SessionManager.INSTANCE.getKeyEnableFaceRecognition()) {
                                                performFacedetection(scaledbitmap);
                                            } else {
                                                updateView(scaledbitmap, true);
                                            }
                                        } else {
                                            // The final upload succeeded, so attendance is posted
                                            // next.
                                            sendChat();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void getFailure(final String message) {
                                mContextAmbassadorCheckInActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressBar();
                                        if(message != null){
                                            Toast.makeText(mContextAmbassadorCheckInActivity,"Failed To Upload \n Reason " + message, Toast.LENGTH_LONG).show();
                                        }else
                                            Toast.makeText(mContextAmbassadorCheckInActivity,"Failed To Upload ", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });


                    }
                });

    }

    private void finalImageUpload(){
        // Passes no bitmap because the check-in step never uses it.
        uploadImageFile(false,mImageFile, null);
    }

    /**
     * Builds the temperature picker each time it opens; every slider move stores mTemperature
     * immediately, so closing the dialog without OK still keeps the value even though the main
     * label changes only on OK.
     */
    private void showTemperatureDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflate = LayoutInflater.from(this);
        final View temperatureLayout = inflate.inflate(R.layout.temperature_layout, null);
        alertDialog.setView(temperatureLayout);

        final TextView temperatureTv = temperatureLayout.findViewById(R.id.min_temperature_tv);
        final CrystalSeekbar seek = temperatureLayout.findViewById(R.id.temperature_seek_bar);
        Button okBtn = temperatureLayout.findViewById(R.id.temperature_ok_btn);
        // Range comes from the server strings, for example min "35.0" and max "42.0" give a bar
        // from 35.0 to 42.0.
        seek.setMinValue(Float.parseFloat(mTemperatureMin));
        seek.setMaxValue(Float.parseFloat(mTemperatureMax));
        // When the system locale string contains "ar" the bar is mirrored horizontally so it runs
        // right to left.
        if(android.content.res.Resources.getSystem().getConfiguration().locale.toString().contains("ar")){
                seek.setScaleX(- 1);
            }
        // Kept in a field so onDestroy can dismiss it if it is still showing.
        temperatureDialog = alertDialog.create();
        temperatureDialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTemperatureTv.setText(mTemperature + "°" + mTemperatureUnit);
                temperatureDialog.cancel();
            }
        });

        seek.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(@NonNull Number number) {
                mTemperature = number.floatValue();
                // Live preview inside the dialog, for example 36.5 with unit "C" shows "36.5°C".
                temperatureTv.setText(mTemperature +  "°" + mTemperatureUnit);
            }
        });


    }

    /**
     * Nested conditions test shower, charger, power bank, uniform, back pack, swiping machine
     * (only when the code is not "65"), ID card, location and temperature in that order and report
     * the first failure, for example shower on and charger off gives the charger message; with all
     * passing the message is null.
     */
    private void showError() {

        String errorMessage = mShowerSw.isChecked() ? mChargerSw.isChecked() ?
                mPowerBankSw.isChecked() ? mUniformSw.isChecked() ? mBackPackSw.isChecked() ? (SessionManager.INSTANCE.getCountryCode().equals("65") || (!SessionManager.INSTANCE.getCountryCode().equals("65") && mSwipingMachineSw.isChecked())) ? mIdCardSw.isChecked() ? mIsLocationUpdated ? mTemperature != 0.0f ? null : getString(R.string.temperature_not_updated_error_msg) : getString(R.string.location_not_updated_error_msg) : getString(R.string.check_in_error_msg, getString(R.string.id_lbl)) : getString(R.string.check_in_error_msg, getString(R.string.swiping_machine_lbl)) : getString(R.string.check_in_error_msg, getString(R.string.back_pack_lbl)) : getString(R.string.check_in_error_msg, getString(R.string.uniform_lbl)) : getString(R.string.check_in_error_msg, getString(R.string.power_bank_lbl)) : getString(R.string.check_in_error_msg, getString(R.string.charger_lbl)) : getString(R.string.check_in_error_msg, getString(R.string.shower_lbl));
        UtilityMethods.showSnackBar(mLayout, errorMessage);
    }

    /**
     * Posts attendance only with fine-location permission and a non-zero fix; without permission
     * it asks for it, and without a fix it requests a location, so the user must press check-in
     * again.
     */
    private void sendChat() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (AmbassadorApp.mLatitude != 0d && AmbassadorApp.mLongitude != 0d) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    jsonObject.put("latitude", AmbassadorApp.mLatitude);
                    jsonObject.put("longitude", AmbassadorApp.mLongitude);
                    jsonObject.put("body_temp", mTemperature);

                    // Disabled before the request to stop double submission; re-enabled on failure
                    // or when the server reports no success.
                    mCheckInButton.setEnabled(false);
                    AmbassadorApp.getInstance().httpJsonRequest(mActivity, Urls.REQUEST_ATTENDANCE, jsonObject.toString(), new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String message, String error) {
                            UtilityMethods.showToast(AmbassadorCheckInActivity.this, message);
                            hideProgressBar();
                            mCheckInButton.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String data, String msg) {
                            hideProgressBar();

                            Gson gson = new Gson();
                            BaseModel baseModel = gson.fromJson(data, BaseModel.class);
                            UtilityMethods.showToast(mActivity, baseModel.getMsg());
                            if (baseModel.getSuccess()) {
                                // Tells the socket service to send session data, then opens
                                // MainActivity without finishing this screen.
                                SocketService.mSendSessionData = true;
                                startActivity(new Intent(mActivity, MainActivity.class));
                            } else
                                mCheckInButton.setEnabled(true);
                        }
                    }, 2);
                    showProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else
                AmbassadorApp.getInstance().getCurrentLocation();
        } else
            UtilityMethods.requestLocationPermission(mActivity);
    }

    /**
     * True only when all switches are on (swiping machine off when the code is "65", on
     * otherwise), the location is fresh and a non-zero temperature is set.
     */
    private boolean checkCriteria() {
        return (mShowerSw.isChecked() && mPowerBankSw.isChecked() && mChargerSw.isChecked() && mUniformSw.isChecked() && mBackPackSw.isChecked() && ((SessionManager.INSTANCE.getCountryCode().equals("65") && !mSwipingMachineSw.isChecked()) || (!SessionManager.INSTANCE.getCountryCode().equals("65") && mSwipingMachineSw.isChecked())) && mIdCardSw.isChecked() && mIsLocationUpdated && mTemperature!=0.0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results go to the shared helper, which handles the permissions requested by
        // UtilityMethods.
        UtilityMethods.onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The only request code handled; a cancelled result does nothing.
            case 701:
                if (resultCode == RESULT_OK) {
                    try {
                        // If the field is null the same path is rebuilt from today's name in the
                        // upload directory.
                        if (mImageFile == null) {
                            File uploadDirectory = UtilityMethods.getUploadDirectory(mActivity);
                            if (uploadDirectory != null)
                                mImageFile = new File(uploadDirectory, mSelfieFileName);
                        }

                        if (mImageFile != null) {
                            // A file that cannot be decoded leaves mPhotoTaken false, so the
                            // check-in click still asks for a photo.
                            Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getPath());

                            if (bitmap != null) { //if this criteria satisfied, then image rotate according to default orientation
                                bitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());

                                if (bitmap != null) {
                                    // The rotated image is scaled with the helper's 1046 argument
                                    // and then written back over the same file, so the upload
                                    // sends the corrected image.
                                    bitmap = UtilityMethods.scaleImage(bitmap, mImageFile.getPath(), 1046);
                                    if (bitmap != null) {
                                        FileOutputStream outputStream = new FileOutputStream(mImageFile);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //100 to keep full quality of the image
                                        showProgressBar();
                                        // Selfie step: success leads to face comparison or direct
                                        // acceptance in updateView.
                                        uploadImageFile(true,mImageFile, bitmap);
                                    }
                                }
                            } else
                                mPhotoTaken = false;
                        } else
                            mPhotoTaken = false;
                    } catch (FileNotFoundException e) {
                        mPhotoTaken = false;
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Routes on the server payload: with a task it opens the screen chosen by
     * UtilityMethods.getIntent for the task's screen id, otherwise MainActivity, passing the raw
     * JSON as "data" and finishing this activity; an unknown screen id leaves this screen open.
     */
    private void setData(String data) {
        Log.i(TAG, data);
        try {
            Gson gson = new Gson();
            Ambassador ambassador = gson.fromJson(data, Ambassador.class);
            if (ambassador.getSuccess()) {
                if (ambassador.getData().getAmbassadorDetails() != null) {
                    if (ambassador.getData().getTask() != null) {
                        int screenId = ambassador.getData().getTask().getScreenId();

                        Intent intent = UtilityMethods.getIntent(mActivity, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        intent.putExtra("data", data);
                        startActivity(intent);
                        finish();
                    }
                } else
                    Snackbar.make(mLayout, R.string.server_internal_error,
                            Snackbar.LENGTH_INDEFINITE).setAction(getText(R.string.ok_lbl), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device id, model, manufacturer, SDK level and current coordinates to the
     * device-update endpoint, only when the telephony service exists and READ_PHONE_STATE is
     * granted.
     */
    private void sendDeviceInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                String android_id = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                int version = Build.VERSION.SDK_INT;
                String model = android.os.Build.MODEL;
                String manufacturer = android.os.Build.MANUFACTURER;
                // A null ANDROID_ID is replaced by a fixed fallback string so the request still
                // carries a device_id.
                if (android_id == null)
                    android_id = "000000000000000";

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                    jsonObject.put("latitude", AmbassadorApp.mLatitude);
                    jsonObject.put("longitude", AmbassadorApp.mLongitude);
                    jsonObject.put("manufacturer_name", manufacturer);
                    jsonObject.put("device_name", model);
                    jsonObject.put("device_id", android_id);
                    jsonObject.put("android_version", version);

                    AmbassadorApp.getInstance().httpJsonRequest(mActivity, Urls.REQUEST_UPDATE_DEVICE, jsonObject.toString(), new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String message, String error) {
                            UtilityMethods.showToast(AmbassadorCheckInActivity.this, message);
                            hideProgressBar();
                        }

                        @Override
                        public void onSuccess(String data, String msg) {
                            hideProgressBar();

                            Gson gson = new Gson();
                            BaseModel baseModel = gson.fromJson(data, BaseModel.class);
                            UtilityMethods.showToast(mActivity, baseModel.getMsg());
                        }
                    }, 2);
                    showProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * One progress bar is shared by every request, so the first callback to finish hides it even
     * while others, such as the device-info and temperature requests started together in onCreate,
     * are still pending.
     */
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Loads the temperature range and unit for the ambassador; each missing bound keeps its
     * previous string, and a missing unit becomes a dash.
     */
    private void setTemperatureDefaults(){
        final String mUrl = String.format(Urls.TEMPERATURE_UNIT, SessionManager.INSTANCE.getAmbassadorId());
        AmbassadorApp.getInstance().httpJsonRequest(mActivity, mUrl, null, new OnHttpRequestCompleted() {
      @Override
      public void onFailure(String message, String error) {
          UtilityMethods.showToast(AmbassadorCheckInActivity.this, message);
          hideProgressBar();
      }

      @Override
      public void onSuccess(String data, String msg) {
          hideProgressBar();

          Gson gson = new Gson();
          Temperature temperatureModel = gson.fromJson(data, Temperature.class);
          if(temperatureModel.getSuccess()){
              Temperature.Data temperatureData = temperatureModel.getData();
              if (temperatureData != null) {
                  mTemperatureMax = UtilityMethods.checkNotNull(temperatureData.getTempMaxValue()) ? temperatureData.getTempMaxValue() : mTemperatureMax;
                  mTemperatureMin = UtilityMethods.checkNotNull(temperatureData.getTempMinValue()) ? temperatureData.getTempMinValue() : mTemperatureMin;
                  mTemperatureUnit = UtilityMethods.checkNotNull(temperatureData.getTempUnit()) ? temperatureData.getTempUnit() : getString(R.string.dash);
                  // Starting at the minimum means a non-zero minimum already satisfies the
                  // temperature test in checkCriteria, for example min "35.0" sets mTemperature to
                  // 35.0.
                  mTemperature = Float.parseFloat(mTemperatureMin);
                  mTemperatureTv.setText(mTemperature + "°" + mTemperatureUnit);
              }
          }
      }
        }, 1);
        showProgressBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog here keeps it from outliving the activity's window.
        if (temperatureDialog != null && temperatureDialog.isShowing())
            temperatureDialog.dismiss();
    }



    /**
     * Despite its name it changes alpha and enabled state only: full opacity and enabled when
     * true, 0.2 opacity and disabled when false. It posts to the UI thread so callers on any
     * thread can use it.
     */
    private void changeButtonText(final boolean atCheck){

        mContextAmbassadorCheckInActivity.runOnUiThread(new Runnable() {
            public void run() {

                if(atCheck){
                    mCheckInButton.setAlpha(1);
                    mCheckInButton.setEnabled(true);
                }else {
                    mCheckInButton.setAlpha(.2f);
                    mCheckInButton.setEnabled(false);
                }
            }
        });


    }

    /**
     * Asks the server to compare today's selfie with the one named from the last login date in the
     * same bucket as the upload, using the session threshold; success accepts the selfie, and both
     * an unsuccessful result and a request failure reject it.
     */
    private void performFacedetection(final Bitmap scaledBitmap){
        final String mUrl = String.format(Urls.FACEDETECTION, SessionManager.INSTANCE.getAmbassadorId(), mSelfieFileName, mYesterdaySelfieName, "ambassador-misc", SessionManager.INSTANCE.getKeyFacerecognitionThreshold());
        AmbassadorApp.getInstance().httpJsonRequest(mActivity, mUrl, null, new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String message, String error) {
                UtilityMethods.showToast(AmbassadorCheckInActivity.this, message);
                hideProgressBar();
                updateView(scaledBitmap,false);
            }

            @Override
            public void onSuccess(String data, String msg) {
                try {
                    Gson gson = new Gson();
                    BaseModel response = gson.fromJson(data, BaseModel.class);
                    if (response != null) {
                        if (response.getSuccess()) {
                            updateView(scaledBitmap,true);
                        }else{
                            updateView(scaledBitmap,false);
                        }
                        if(response.getMsg() !=null && !response.getMsg().equals("")){
                            UtilityMethods.showToast(getBaseContext(), response.getMsg());
                        }
                    } else {
                        UtilityMethods.showToast(getBaseContext(), "Issue while Detecting/Comparing Face");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilityMethods.showToast(getBaseContext(), "Issue while Detecting/Comparing Face " + e.getMessage());
                }
            }
        }, 1);
    }

    /**
     * First rewrites the bitmap over mImageFile whether or not it was accepted; only an accepted
     * selfie updates the preview, enables check-in and marks the photo as taken.
     */
    private void updateView(Bitmap scaledBitmap,boolean isCorrect){
        try {
            FileOutputStream outputStream = new FileOutputStream(mImageFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            hideProgressBar();
            if(isCorrect){
                // Copied so the accepted image survives a later rejected capture that overwrites
                // mImageFile.
                mCorrectBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
                mSelfieIv.setImageBitmap(scaledBitmap);
                changeButtonText(true);
                // Flips to the next view only on the first accepted selfie; retakes stay on the
                // current view.
                if (!mPhotoTaken){
                    mContextAmbassadorCheckInActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mViewFlipper.setFlipInterval(200);
                            mViewFlipper.showNext();
                        }
                    });
                }

                mPhotoTaken = true;

                File dir = UtilityMethods.getInternalDirectory(mContextAmbassadorCheckInActivity);
                File mainImageFile = null;
                // Starts as the first stream, so if the internal file cannot be opened the bitmap
                // is written to that stream again instead.
                FileOutputStream fos = outputStream;
                if (dir != null) {
                    mainImageFile = new File(dir, mSelfieFileName);
                    try {
                        fos = new FileOutputStream(mainImageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); //100 to keep full quality of the image
                    // Stores the internal copy's path in the session.
                    SessionManager.INSTANCE.setAmbImagePath(mainImageFile.getPath());
                }
            }
        }catch (FileNotFoundException e) {

            e.printStackTrace();
        }
    }

    /**
     * Callback used by AmbassadorApp.uploadFile, with either a parsed upload response or a failure
     * message.
     */
    public interface FileUploadLocal {
        void getResponse(FileUploadModel response);
        void getFailure(String message);

    }
    /**
     * Writes a bitmap to the outer mImageFile in the background, then starts the final upload on
     * the UI thread in onPostExecute.
     */
    public class fileFromBitmap extends AsyncTask<Void, Integer, String> {

        String path_external = Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg";
        File file;
        Context context;
        Bitmap bitmap;

        public fileFromBitmap(Bitmap bitmap, Context context)
        {
            this.bitmap = bitmap;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compressed to JPEG at quality 100 in memory first, then written in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // Reads the outer mImageFile when the task runs, not when it is created.
            file = mImageFile;
            FileOutputStream fo;
            try {
                fo = new FileOutputStream(file);
                fo.write(bytes.toByteArray());
                fo.flush();
                fo.close();
            } catch (IOException e) {
                // A write error is only printed; onPostExecute still starts the upload with
                // whatever the file holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String temp) {
            super.onPostExecute(temp);

            // Continues the check-in chain: upload, then sendChat on success.
            finalImageUpload();

        }

    }

}
