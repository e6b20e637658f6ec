/*
 * Process-wide application object that tracks the device location, raises speed and mock-location
 * alerts, and owns the shared HTTP and S3 clients that screens use through getInstance(). Location
 * arrives on two paths, the platform LocationManager registered in getCurrentLocation and the
 * fused client started by initializeFusedLocation, and both write the latest fix into static
 * fields. onCreate sets the singleton, starts platform updates, applies the language, builds the
 * cookie-keeping OkHttp client, then the S3 client and finally the TransferUtility that reads it.
 * Process lifecycle events start the floating view service when the app leaves the foreground and
 * stop it when the app returns.
 */
package com.draleren.ambassador.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.AmbassadorCheckInActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.ErrorModel;
import com.draleren.ambassador.datamodels.FileUploadModel;
import com.draleren.ambassador.listeners.FileUpload;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.listeners.OnMockLocationDetected;
import com.draleren.ambassador.listeners.S3FileUploaded;
import com.draleren.ambassador.services.FileUploadServices;
import com.draleren.ambassador.services.FloatingViewService;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;
import com.draleren.ambassador.viewmodels.ConnectionStatusViewModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements LocationListener so the platform provider chosen in getCurrentLocation delivers fixes
 * to onLocationChanged, and LifecycleObserver so the annotated ON_START, ON_STOP and ON_DESTROY
 * methods run for the whole process once onCreate registers this object with
 * ProcessLifecycleOwner.
 */
public class AmbassadorApp extends Application implements LocationListener, LifecycleObserver {
    private static final String TAG = "AmbassadorApp";
    /**
     * Both notification builders post under this one id, so a speed alert and a shift notification
     * replace each other in the shade instead of stacking.
     */
    private static final int NOTIFY_ID = 201;
    private AWSMobileClient sMobileClient;
    /**
     * Epoch milliseconds of the last accepted call; it starts at 0, so the first checkcanmakeCall
     * always passes because the current time minus 0 is far above 5000.
     */
    private double canmakecallTime = 0;

    public boolean mShiftUpdated;

    /**
     * Stamps the current time, which opens a new 5000 ms window during which checkcanmakeCall
     * returns false.
     */
    public void resetCanmakeCall() {
        canmakecallTime = System.currentTimeMillis();
    }

    /**
     * Throttle that lets a call through at most once per 5000 ms and restarts the window when it
     * does. Example: accepted at t=10000, calls at 12000 and 15000 return false (15000 minus 10000
     * is 5000, not above it), a call at 15001 returns true and restamps the time.
     */
    public boolean checkcanmakeCall() {
        if ((System.currentTimeMillis() - canmakecallTime) > 5000) {
            resetCanmakeCall();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Icon font loaded from assets once in onCreate and shared by every setTypeface call.
     */
    private Typeface mTypeface;
    /**
     * Static so any class can read the latest fix without an instance; all five stay 0.0 until
     * onLocationChanged or the fused callback stores a fix.
     */
    public static double mLatitude;
    public static double mLongitude;
    public static double mAltitude;
    public static double mSpeed;
    public static double mBearing;
    /**
     * Stays null until changeLang builds a locale; onConfigurationChanged reapplies it only when
     * it is non-null.
     */
    private Locale locale = null;
    private AmazonS3 mS3Client;
    /**
     * Built by setTransferUtility around the current mS3Client and used by uploadFileToS3.
     */
    private static TransferUtility mTransferUtility;
    /**
     * Holds one listener: the one passed to the most recent uploadFileToS3 call. The transfer
     * callbacks read this field when they fire, not when they were attached.
     */
    private S3FileUploaded mS3FileUploaded;
    /**
     * Channel id used by both notification builders; on Android O and later the channel is created
     * under this id before posting.
     */
    private static final String CHANNEL_ID_TASK = "Socket Service";
    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static AmbassadorApp mInstance;
    /**
     * Cleared by any non-mock fix and set by stopServerLocationUpdates; while it is true the
     * activity-aware httpJsonRequest shows the mock-location dialog before sending.
     */
    public static boolean mMockLocationDetected;
    public static boolean mRequestingLocationUpdates = true;
    private static LocationManager mLocationManager;
    /**
     * Single listener slot filled by setMockLocationListener; every detection path checks it for
     * null, so detections before registration go unreported.
     */
    private OnMockLocationDetected mOnMockLocationDetected;
    /**
     * Both service intents are cached statically so later stop and bind calls address the same
     * component as the start calls.
     */
    private static Intent mSocketServiceFileIntent;
    private static Intent mSocketServiceIntent;

    //Android Fused Location API
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Static so startLocationUpdates can tell whether initializeFusedLocation has already built
     * the callback; null means it has not.
     */
    private static LocationCallback mLocationCallback;

    /**
     * Minimum movement in metres and minimum time in milliseconds between platform updates, passed
     * to every requestLocationUpdates call in getCurrentLocation.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 10000L;
    /**
     * Process-wide value read and written only through the two static accessors below; it starts
     * at 0.
     */
    private static int appPushRefresh = 0;


    static {
        // Runs once when the class loads, before onCreate, switching on AppCompat loading of
        // vector drawables from resources for the whole process.
        AppCompatDelegate
                .setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Static accessor for the instance stored in onCreate; callbacks and static helpers reach the
     * application through it.
     */
    public static AmbassadorApp getInstance() {
        return mInstance;
    }

    public static void setAppPushRefresh(int appPushRefresh) {
        AmbassadorApp.appPushRefresh = appPushRefresh;
    }

    public static int getAppPushRefresh() {
        return appPushRefresh;
    }


    /**
     * A configuration change would otherwise bring back the system locale in resources, so the
     * locale last chosen by changeLang is applied again; the copy leaves the passed newConfig
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null)
        {
            Locale.setDefault(locale);
            Configuration config = new Configuration(newConfig);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Language-only switch: it does nothing when lang_pref is empty or already equals the current
     * language. Example: current language "en" with lang_pref "fr" sets a French locale; lang_pref
     * "en" changes nothing and leaves the locale field as it was.
     */
    public void changeLang(String lang_pref) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (!"".equals(lang_pref) && !config.locale.getLanguage().equals(lang_pref)) {
            locale = new Locale(lang_pref);
            Locale.setDefault(locale);
            Configuration conf = new Configuration(config);
            conf.locale = locale;
            getApplicationContext().getResources().updateConfiguration(conf, getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Unlike the one-argument form, this applies whenever the language is non-empty, even if it
     * matches the current one, and it also sets the country part of the locale.
     */
    public void changeLang(String lang_pref, String country) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (!"".equals(lang_pref)) {
            locale = new Locale(lang_pref, country);
            Locale.setDefault(locale);
            Configuration conf = new Configuration(config);
            conf.locale = locale;
            getApplicationContext().getResources().updateConfiguration(conf, getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Single static client built in onCreate and shared by every request method, including the
     * static uploadFile, so those calls rely on onCreate having run first.
     */
    private static OkHttpClient client;
    /**
     * With ACCEPT_ALL and JavaNetCookieJar, cookies set by any response are kept in memory and
     * sent on later requests through the same client for the life of the process.
     */
    private static CookieManager cookieManager;


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so getInstance works for everything onCreate calls next and for callbacks
        // that fire afterwards.
        mInstance = this;

        mTypeface = Typeface.createFromAsset(getAssets(),
                "MaterialIcons-Regular.ttf");

        // Registers platform updates only if fine location permission is already granted; without
        // it nothing is registered here and getLocationManager retries later.
        getCurrentLocation();

        //Google Fused Locations
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(AmbassadorApp.this);

        // Country code "65" uses the device's default language paired with country "SG"; any other
        // code uses the language saved in the session.
        if (SessionManager.INSTANCE.getCountryCode().equals("65")) {
            changeLang(Locale.getDefault().getLanguage(), "SG");
        } else {
            changeLang(SessionManager.INSTANCE.getLanguage());
        }

        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // Connect timeout is three minutes; read and write timeouts keep OkHttp's defaults.
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .build();

        // Order matters: setTransferUtility reads mS3Client, so the S3 client must exist first.
        // createAmazonS3Client waits on a latch inside getCredProvider until the mobile client
        // finishes initializing, so onCreate blocks the main thread until then.
        createAmazonS3Client();
        setTransferUtility();
        // Registers for process-level events, so the foreground and background handlers fire when
        // the first activity starts and the last one stops rather than per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mInstance);
    }


    /**
     * Two parts: with both location permissions it reads the last known location once, then it
     * always builds the shared fused callback and hands off to startLocationUpdates, which checks
     * permissions again before requesting updates.
     */
    @SuppressLint("MissingPermission")
    public void initializeFusedLocation(Activity activity) {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Log.w("Fused Last Lat", String.valueOf(location.getLatitude()));
                                Log.w("Fused Last Long", String.valueOf(location.getLongitude()));
                                // The last known location only refreshes the update time, status
                                // and mock flag; it does not write the static coordinates.
                                SessionManager.INSTANCE.setLocationUpdateTime(Calendar.getInstance().getTimeInMillis());
                                new ConnectionStatusViewModel().setLocationStatus("update");
                                if (location.isFromMockProvider()) {
                                    if (mOnMockLocationDetected != null) {
                                        mOnMockLocationDetected.onMockDetected();
                                    }
                                } else {
                                    mMockLocationDetected = false;
                                }
                            }
                        }
                    });
        }

        // The callback walks every location in a batch in order, so the last one in the batch is
        // what remains in the static fields.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    Log.w("Fused Lat", String.valueOf(location.getLatitude()));
                    Log.w("Fused Long", String.valueOf(location.getLongitude()));
                    ConnectionStatusViewModel model = new ConnectionStatusViewModel();
                    model.setLocationStatus("update");
                    mLatitude = location.getLatitude();
                    mLongitude = location.getLongitude();
                    mAltitude = location.getAltitude();
                    mSpeed = location.getSpeed();
                    mBearing = location.getBearing();
                    SessionManager.INSTANCE.setLocationUpdateTime(Calendar.getInstance().getTimeInMillis());

                    // A mock fix only notifies the listener; only the non-mock branch touches the
                    // flag, clearing it.
                    if (location.isFromMockProvider()) {
                        if (mOnMockLocationDetected != null) {
                            mOnMockLocationDetected.onMockDetected();
                        }
                    } else {
                        mMockLocationDetected = false;
                    }

                    // This check is separate from the provider flag, so a single fix can notify
                    // the listener twice when both checks match.
                    if (UtilityMethods.detectSpecificMockLocationsApp(getInstance())) {
                        if (mOnMockLocationDetected != null) {
                            mOnMockLocationDetected.onMockDetected();
                        }
                    }

                    // A speed of zero skips the broadcast and the alarm logic entirely, so a
                    // running alarm keeps its state from the previous moving fix.
                    if (location.getSpeed() > 0) {
                        Log.w("Location Speed", String.valueOf(location.getSpeed()));
                        // m/s to km/h
                        double mSpeed = (location.getSpeed() * 3.6);
                        // Rounded to three decimals, half up. Example: 15 m/s times 3.6 gives 54.0
                        // km/h, which is above the 50 limit for country code "91" but below the 80
                        // limit for "65".
                        mSpeed = UtilityMethods.round(mSpeed, 3, BigDecimal.ROUND_HALF_UP);
                        Log.w("Speed", String.valueOf(mSpeed));
                        // Sent with an action string and restricted to this package, so only this
                        // app's receivers get the speed value.
                        Intent intent = new Intent();
                        intent.setAction("com.draleren.ambassador.services.FloatingViewService");
                        intent.putExtra("speed", mSpeed);
                        intent.setPackage("com.draleren.ambassador");
                        sendBroadcast(intent);
                        // The alarm logic runs only when the session has a customer vehicle, and
                        // only for country codes "91" and "65"; for any other code the alarm is
                        // neither started nor stopped.
                        if (SessionManager.INSTANCE.hasCustomerVehicle()) {
                            if (SessionManager.INSTANCE.getCountryCode().equals("91")) {
                                if (mSpeed > 50) {
                                    model.setLocationStatus("speed_overlimit");
                                    UtilityMethods.startAlarm(mInstance);
                                    startNotificationBackground(mInstance.getString(R.string.speed_alert_lbl), mInstance.getString(R.string.speed_alert_text));
                                } else {
                                    UtilityMethods.stopAlarm();
                                }
                            } else if (SessionManager.INSTANCE.getCountryCode().equals("65")) {
                                if (mSpeed > 80) {
                                    model.setLocationStatus("speed_overlimit");
                                    UtilityMethods.startAlarm(mInstance);
                                    startNotificationBackground(mInstance.getString(R.string.speed_alert_lbl), mInstance.getString(R.string.speed_alert_text));
                                } else {
                                    UtilityMethods.stopAlarm();
                                }
                            }
                        }
                    }
                }
            }
        };

        startLocationUpdates(activity);
    }


    /**
     * Requests fused updates with a 30000 ms interval, a 60000 ms fastest interval and high
     * accuracy. If the callback is still null it calls initializeFusedLocation, which builds it
     * and calls back here with a non-null callback, so the recursion stops after one round;
     * without both permissions nothing is requested.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Activity activity) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(60000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (mLocationCallback != null) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
            } else {
                initializeFusedLocation(activity);
            }
        }
    }

    /**
     * Removes only the fused callback; the platform listener registered in getCurrentLocation
     * stays active.
     */
    private void stopLocationUpdates() {
        if (mLocationCallback != null && mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Looks only at the first entry of the running process list and returns true when that entry
     * is this package at foreground importance; without an ActivityManager it returns false.
     */
    public boolean applicationInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
            boolean isActivityFound = false;

            if (services != null && services.get(0).processName.equalsIgnoreCase(getPackageName()) && services.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActivityFound = true;
            }
            return isActivityFound;
        } else {
            return false;
        }
    }


    /**
     * Registers this object with a single provider, chosen in the order GPS, network, passive,
     * using the 10000 ms and 10 m limits; callbacks go to the main looper so onLocationChanged
     * runs on the main thread.
     */
    @SuppressLint("MissingPermission")
    public void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setCostAllowed(true);
            mLocationManager.getBestProvider(criteria, true);

            boolean gps = UtilityMethods.checkForGPSLocationAccess(getApplicationContext());
            boolean network = UtilityMethods.checkForNetworkLocationAccess(getApplicationContext());
            boolean passive = UtilityMethods.checkForPassiveLocationAccess(getApplicationContext());
            if (mLocationManager != null) {
                if (gps || network || passive) {
                    if (gps) {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    } else if (network) {
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    } else {
                        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    }
                } else {
                    // With no provider enabled, nothing is registered and the status is set to
                    // "inactive".
                    ConnectionStatusViewModel model = new ConnectionStatusViewModel();
                    model.setLocationStatus("inactive");
                }
            }
        }
    }

    /**
     * Every call ends with a freshly started service: if it is already running it is stopped and
     * started again. On Android O and later startForegroundService is used, which requires the
     * service to call startForeground shortly after it starts.
     */
    public void startSocketService() {
        mSocketServiceIntent = AmbassadorApp.getInstance().getSocketServiceIntent();
        if (!UtilityMethods.isMyServiceRunning(AmbassadorApp.getInstance(), SocketService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mSocketServiceIntent);
            } else {
                startService(mSocketServiceIntent);
            }
            Log.i(TAG, "Starting Socket Service.");
            Log.d("Timer", "Starting socket service");
        } else {
            Log.i(TAG, "Stopping Socket Service.");
            Log.d("Timer", "Stopping Socket Service.");
            AmbassadorApp.getInstance().stopService(mSocketServiceIntent);
            Log.i(TAG, "Restarting Socket Service.");
            Log.d("Timer", "Restarting Socket Service.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mSocketServiceIntent);
            } else {
                startService(mSocketServiceIntent);
            }
        }
    }

    /**
     * Creates a new intent each time and replaces the cached one; it starts the service only when
     * it is not running and applicationInForeground returns true, and it returns the intent in
     * every case.
     */
    public Intent startSocketServiceFile() {
        mSocketServiceFileIntent = new Intent(this, FileUploadServices.class);
        if (!UtilityMethods.isMyServiceRunning(AmbassadorApp.getInstance(), FileUploadServices.class)) {
            if (applicationInForeground()) {
                AmbassadorApp.getInstance().startService(mSocketServiceFileIntent);
                System.out.println("Starting Socket File Service.");
            }
        }
        return mSocketServiceFileIntent;
    }

    private FileUploadServices.FileServiceBinder mBinderFileService;
    private boolean mFileServiceBound;

    /**
     * The first call, with no binder yet, binds with "data" attached. Later calls unbind if the
     * binder looks alive, rebind, and pass the data straight to the service's onBind through the
     * existing binder. The bound flag is flipped at the end of every call, while
     * onServiceConnected sets it true whenever the connection arrives, so its value depends on the
     * order of these events.
     */
    public void bindFileService(int data) {
        if (mBinderFileService == null) {
            // getSocketFileService returns the cached intent, so putExtra changes that shared
            // object and "data" stays on it for later binds.
            bindService(getSocketFileService().putExtra("data", data), mSocketFileConnection, Context.BIND_AUTO_CREATE);
        } else {
            try {
                // Any exception from a dead binder is caught here so the rebind below still runs.
                if (mFileServiceBound & mBinderFileService.getService() != null && mBinderFileService.isBinderAlive()) {
                    unbindService(mSocketFileConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bindService(getSocketFileService(), mSocketFileConnection, Context.BIND_AUTO_CREATE)) {
                // bindService returns true when the bind request is accepted; the data is
                // delivered by calling onBind directly on the service held by the current binder,
                // not through the system.
                mBinderFileService.getService().onBind(getSocketFileService().putExtra("data", data));
            }
        }
        mFileServiceBound = !mFileServiceBound;
        Log.d(TAG, "Service bound == " + mFileServiceBound);
    }

    /**
     * Ignores null fixes and fixes whose latitude or longitude is exactly 0.0. Each valid fix
     * stops the fused updates, so after the first valid platform fix only this path keeps updating
     * the static coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            Log.w("onLocationChanged Lat", String.valueOf(location.getLatitude()));
            Log.w("onLocationChanged Long", String.valueOf(location.getLongitude()));
            stopLocationUpdates();
            ConnectionStatusViewModel model = new ConnectionStatusViewModel();
            // Only a fix that passes both mock checks updates the coordinates, the status and the
            // update time; a mock fix only notifies the listener.
            if (location.isFromMockProvider()) {
                if (mOnMockLocationDetected != null) {
                    mOnMockLocationDetected.onMockDetected();
                }
            } else if (UtilityMethods.detectSpecificMockLocationsApp(AmbassadorApp.getInstance())) {
                if (mOnMockLocationDetected != null) {
                    mOnMockLocationDetected.onMockDetected();
                }
            } else {
                mMockLocationDetected = false;
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mAltitude = location.getAltitude();
                mSpeed = location.getSpeed();
                mBearing = location.getBearing();
                model.setLocationStatus("update");
                SessionManager.INSTANCE.setLocationUpdateTime(Calendar.getInstance().getTimeInMillis());
                // Same conversion and country limits as the fused callback: speed in m/s is
                // multiplied by 3.6, so 25 m/s gives 90 km/h and raises the alarm for both "91"
                // and "65".
                if (location.getSpeed() > 0) {
                    Log.w("Location Speed", String.valueOf(location.getSpeed()));
                    // m/s to km/h
                    double mSpeed = (location.getSpeed() * 3.6);
                    mSpeed = UtilityMethods.round(mSpeed, 3, BigDecimal.ROUND_HALF_UP);
                    Log.w("Speed", String.valueOf(mSpeed));
                    Intent intent = new Intent();
                    intent.setAction("com.draleren.ambassador.services.FloatingViewService");
                    intent.putExtra("speed", mSpeed);
                    intent.setPackage("com.draleren.ambassador");
                    sendBroadcast(intent);
                    if (SessionManager.INSTANCE.hasCustomerVehicle()) {
                        if (SessionManager.INSTANCE.getCountryCode().equals("91")) {
                            if (mSpeed > 50) {
                                model.setLocationStatus("speed_overlimit");
                                UtilityMethods.startAlarm(this);
                                startNotificationBackground(mInstance.getString(R.string.speed_alert_lbl), mInstance.getString(R.string.speed_alert_text));
                            } else {
                                UtilityMethods.stopAlarm();
                            }
                        } else if (SessionManager.INSTANCE.getCountryCode().equals("65")) {
                            if (mSpeed > 80) {
                                model.setLocationStatus("speed_overlimit");
                                UtilityMethods.startAlarm(this);
                                startNotificationBackground(mInstance.getString(R.string.speed_alert_lbl), mInstance.getString(R.string.speed_alert_text));
                            } else {
                                UtilityMethods.stopAlarm();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries registration if the manager was never set; it still returns null when fine location
     * permission is missing.
     */
    public LocationManager getLocationManager() {
        if (mLocationManager == null) {
            getCurrentLocation();
        }
        return mLocationManager;
    }

    /**
     * The three provider callbacks are required by LocationListener and do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Lazily creates the intent once, so startSocketService and stopSocketService stop and start
     * the same component.
     */
    public Intent getSocketServiceIntent() {
        if (mSocketServiceIntent == null) {
            mSocketServiceIntent = new Intent(this, SocketService.class);
        }
        return mSocketServiceIntent;
    }

    /**
     * Returns the cached file-service intent, or falls back to startSocketServiceFile, which may
     * also start the service.
     */
    public Intent getSocketFileService() {
        if (mSocketServiceFileIntent != null) {
            return mSocketServiceFileIntent;
        }
        return startSocketServiceFile();
    }

    /**
     * Unlike getSocketFileService, this only builds the intent and never starts the service.
     */
    public Intent getSocketFileServiceIntent() {
        if (mSocketServiceFileIntent == null) {
            mSocketServiceFileIntent = new Intent(this, FileUploadServices.class);
        }
        return mSocketServiceFileIntent;
    }

    /**
     * Applies the icon font loaded in onCreate to each view passed; an empty argument list does
     * nothing.
     */
    public void setTypeface(TextView... tv) {
        for (TextView t : tv) {
            t.setTypeface(mTypeface);
        }

    }

    /**
     * Posts a high-priority notification that opens MainActivity with its parent stack. From API
     * 19 the PendingIntent comes from TaskStackBuilder with FLAG_UPDATE_CURRENT and
     * FLAG_IMMUTABLE; below that a plain activity PendingIntent is used.
     */
    public void startNotificationBackground(String from, String message) {
        Intent startMainActivityIntent = new Intent(getInstance(), MainActivity.class);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getInstance(), CHANNEL_ID_TASK)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(from)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        PendingIntent pintProgressPayment;
        if (Build.VERSION.SDK_INT >= 19) {
            TaskStackBuilder taskBuilder = TaskStackBuilder.create(AmbassadorApp.getInstance());
            taskBuilder.addParentStack(MainActivity.class);
            taskBuilder.addNextIntent(startMainActivityIntent);
            pintProgressPayment = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pintProgressPayment = PendingIntent.getActivity(AmbassadorApp.getInstance(), 0, startMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mBuilder.setContentIntent(pintProgressPayment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            // On Android O and later the channel must exist before posting; creating it again with
            // the same id leaves an existing channel's importance as it is, so calling this each
            // time does not reset user settings.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_TASK, AmbassadorApp.getInstance().getString(R.string.app_name), importance);
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                    AmbassadorApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = mBuilder.build();

        NotificationManagerCompat m = NotificationManagerCompat
                .from(AmbassadorApp.getInstance());
        m.notify(NOTIFY_ID, notification);
    }

    /**
     * Replaces any previously registered listener; there is one slot.
     */
    public void setMockLocationListener(OnMockLocationDetected onMockLocationDetected) {
        this.mOnMockLocationDetected = onMockLocationDetected;
    }

    /**
     * Stops the service only when the intent has been cached and the service is running.
     */
    public void stopSocketService() {
        if (mSocketServiceIntent != null && UtilityMethods.isMyServiceRunning(AmbassadorApp.getInstance(), SocketService.class)) {
            AmbassadorApp.getInstance().stopService(mSocketServiceIntent);
        }
    }

    /**
     * Only sets the mock flag, which makes the activity-aware httpJsonRequest show the mock dialog
     * until the next non-mock fix clears it.
     */
    public void stopServerLocationUpdates() {
        mMockLocationDetected = true;
    }

    /**
     * Same check as the no-argument form, but it asks the given context's ActivityManager while
     * still comparing against this app's package name.
     */
    public boolean applicationInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
            boolean isActivityFound = false;

            if (services != null && services.get(0).processName.equalsIgnoreCase(getPackageName()) && services.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActivityFound = true;
            }
            return isActivityFound;
        } else {
            return false;
        }
    }


    /**
     * MainActivity receives "show_shift_dialog" set to true; the notification plays the default
     * notification sound and shares NOTIFY_ID, so it replaces a speed alert. Below API 19 the
     * PendingIntent is FLAG_ONE_SHOT.
     */
    public void startShiftNotification() {
        Intent startMainActivityIntent = new Intent(getInstance(), MainActivity.class);
        startMainActivityIntent.putExtra("show_shift_dialog", true);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getInstance(), CHANNEL_ID_TASK)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Your shift is ending. Please click to end your shift.")
                .setPriority(NotificationCompat.PRIORITY_HIGH).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        PendingIntent pintProgressPayment;


        if (Build.VERSION.SDK_INT >= 19) {
            TaskStackBuilder taskBuilder = TaskStackBuilder.create(AmbassadorApp.getInstance());
            taskBuilder.addParentStack(MainActivity.class);
            taskBuilder.addNextIntent(startMainActivityIntent);
            pintProgressPayment = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pintProgressPayment = PendingIntent.getActivity(AmbassadorApp.getInstance(), 0, startMainActivityIntent, PendingIntent.FLAG_ONE_SHOT);
        }


        mBuilder.setContentIntent(pintProgressPayment);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_TASK, AmbassadorApp.getInstance().getString(R.string.app_name), importance);
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                    AmbassadorApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = mBuilder.build();

        NotificationManagerCompat m = NotificationManagerCompat.from(AmbassadorApp.getInstance());
        m.notify(NOTIFY_ID, notification);
    }

    /**
     * Sends a POST with a JSON body when json passes checkNotNull, otherwise a GET. Callbacks run
     * on OkHttp's background thread. Any response with a body goes to onSuccess whatever its HTTP
     * status; a failure whose exception has a null message is not passed to the listener.
     */
    public void httpJsonRequest(String url, String json, OnHttpRequestCompleted onHttpRequestCompleted) {
        Log.d("Amb App", "URL " + url);
        Log.d("Amb App json data", "Data " + json);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request;
        if (UtilityMethods.checkNotNull(json)) {
            RequestBody body = RequestBody.create(mediaType, json);
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (UtilityMethods.checkNotNull(e.getMessage())) {
                    onHttpRequestCompleted.onFailure(e.getMessage(), url);
                    Log.i("api response", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.body() != null) {
                    // string() reads the whole body and closes it, so it can be called once per
                    // response.
                    final String responseString = response.body().string();
                    Log.i("api response", responseString);
                    // Exceptions thrown by the listener are caught and printed so they do not
                    // escape into OkHttp's dispatcher thread.
                    try {
                        onHttpRequestCompleted.onSuccess(responseString, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    // requestType: 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE
    public void httpJsonRequest(String url, String json, OnHttpRequestCompleted onHttpRequestCompleted, int requestType) {
        // Only request types 1 to 4 build a request. POST and PUT send json as the body, while GET
        // and DELETE ignore it. Unlike the two-argument form, failures always reach the listener,
        // even with a null message.
        Log.d("Amb App", "URL " + url);
        Log.d("Amb App json data", "Data " + json);
        Request request = null;
        if (requestType == 1) {
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        } else if (requestType == 4) {
            request = new Request.Builder()
                    .url(url)
                    .delete()
                    .build();
        } else {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, json);
            if (requestType == 2) {
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            } else if (requestType == 3) {
                request = new Request.Builder()
                        .url(url)
                        .put(body)
                        .build();
            }
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("api response", String.valueOf(e.getMessage()));
                onHttpRequestCompleted.onFailure(e.getMessage(), url);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.body() != null) {
                    final String responseString = response.body().string();
                    Log.i("api response", responseString);
                    try {
                        onHttpRequestCompleted.onSuccess(responseString, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //OK HTTP REQUEST FUNCTION WITH ACTIVITY INSTANCE FOR RUN ON UITHREAD METHOD

    public void httpJsonRequest(final Activity activity, final String url, final String json, final OnHttpRequestCompleted onHttpRequestCompleted, final int requestType) {
        // Callbacks are moved onto the activity's UI thread. When the mock flag is set it shows
        // the dialog first but still sends the request.
        Log.i("Response Call : ", "URL: " + url + " " + "JSON:" + json);
        if (mMockLocationDetected) {
            UtilityMethods.mockLocationsDialog(activity);
        }
        Request request = null;
        if (requestType == 1) {
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        } else if (requestType == 4) {
            request = new Request.Builder()
                    .url(url)
                    .delete()
                    .build();
        } else {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, json);
            if (requestType == 2) {
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            } else if (requestType == 3) {
                request = new Request.Builder()
                        .url(url)
                        .put(body)
                        .build();
            }
        }


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (UtilityMethods.checkNotNull(e.getMessage())) {
                            onHttpRequestCompleted.onFailure(e.getMessage(), url);
                            Log.i("api response failure", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.body() != null) {
                    final String responseString = response.body().string();
                    // checkapi receives the raw body on the background thread, before delivery on
                    // the UI thread.
                    UtilityMethods.checkapi(activity, url, json, onHttpRequestCompleted, responseString);
                    Log.i("api response", "url : " + url);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The response is parsed into BaseModel as a check; if Gson
                                // throws, for example when the body is not JSON, or onSuccess
                                // itself throws, checkAndValidateError tries to map the text to a
                                // failure.
                                BaseModel base = new Gson().fromJson(responseString, BaseModel.class);
                                onHttpRequestCompleted.onSuccess(responseString, url);
                            } catch (Exception e) {
                                e.printStackTrace();
                                checkAndValidateError(url, responseString, onHttpRequestCompleted);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Static form that sends the file as an "image" part plus one text field. A 2xx response is
     * handed to the listener still open, so the listener must read or close it; any other status
     * is closed here and reported as a failure. Exceptions while building the request are
     * swallowed and no callback fires.
     */
    public static void uploadFile(final String url, File file, String fieldName, String fieldValue, final FileUpload fileUpload) {

        try {

            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .addFormDataPart(fieldName, fieldValue)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(multipartBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fileUpload.getFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        fileUpload.getResponse(response);

                    } else {
                        response.close();
                        fileUpload.getFailure();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Blocks the calling thread on a latch until AWSMobileClient initialization calls back; both
     * the result and the error path count down, so the wait ends either way. The client is cached
     * after the wait even after an error, so initialization runs once; if the wait is interrupted
     * the method returns null.
     */
    private AWSCredentialsProvider getCredProvider(Context context) {
        if (sMobileClient == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            AWSMobileClient.getInstance().initialize(context, new com.amazonaws.mobile.client.Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    latch.countDown();
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: ", e);
                    latch.countDown();
                }
            });

            try {
                latch.await();
                sMobileClient = AWSMobileClient.getInstance();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        return sMobileClient;
    }

    /**
     * Builds the client in region ap-southeast-1 with the mobile client's credentials;
     * getCredProvider runs even when the property below replaces this client.
     */
    public void createAmazonS3Client() {

        //Create a S3 client
        mS3Client = new AmazonS3Client(getCredProvider(this.getApplicationContext()), Region.getRegion("ap-southeast-1"));
        // the setting "ambassador.s3" (a localhost S3 stand-in) takes the place of AWS and its Cognito sign-in
        String s3 = System.getProperty("ambassador.s3");
        // Path-style access puts the bucket name in the URL path instead of the host name, so
        // requests go to the configured endpoint's host unchanged.
        if (s3 != null) {
            mS3Client = new AmazonS3Client(new AnonymousAWSCredentials(), Region.getRegion("ap-southeast-1"));
            mS3Client.setEndpoint(s3);
            mS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }

    /**
     * The TransferUtility keeps the client it was built with; if createAmazonS3Client runs again,
     * uploads keep using the old client until this method is called again.
     */
    public void setTransferUtility() {

        mTransferUtility = TransferUtility.builder()
                .s3Client(mS3Client)
                .context(this.getApplicationContext())
                .build();
    }

    /**
     * Prefixes the key with the directory and a slash when checkNotNull accepts it. Example:
     * directory "docs" and fileName "a.jpg" give the key "docs/a.jpg". Metadata is attached only
     * when it is given.
     */
    public void uploadFileToS3(String bucketName, String directory, String fileName, File file, S3FileUploaded fileUploaded, ObjectMetadata objectMetadata) {
        if (UtilityMethods.checkNotNull(directory))
            fileName = directory + "/" + fileName;
        mS3FileUploaded = fileUploaded;
        TransferObserver transferObserver = null;
        // The SDK needs TransferNetworkLossHandler initialized before TransferUtility transfers,
        // so it can pause and resume them when the network drops.
        TransferNetworkLossHandler.getInstance(this);
        try {

            if (objectMetadata != null) {
                transferObserver = mTransferUtility.upload(bucketName, fileName, file, objectMetadata);
            } else {
                transferObserver = mTransferUtility.upload(bucketName, fileName, file);
            }

        } catch (AmazonS3Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error Found while uploading photo " + fileName);
        }
        // When upload throws AmazonS3Exception no observer exists, so no listener is attached and
        // the caller's S3FileUploaded is never called.
        if (transferObserver != null)
            transferObserverListener(transferObserver);
    }

    /**
     * A separate TransferUtility is built with a default bucket because the download(key, file,
     * listener) overload uses that bucket.
     */
    public void downloadFileS3(String bucketName, String fileName, File saveTo, TransferListener transferListener) {
        TransferUtility tu = TransferUtility.builder()
                .s3Client(mS3Client)
                .context(this.getApplicationContext())
                .defaultBucket(bucketName) //don't forget to set the default bucket
                .build();
        tu.download(fileName, saveTo, transferListener);
    }


    /**
     * Creates an empty object whose key ends in "/", which S3 tools show as a folder. putObject is
     * a blocking network call made on the calling thread; any exception is caught and printed.
     */
    public void createFolder(String bucketName, String folderName) {

        try {
            // create meta-data for your folder and set content-length to 0
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(0);
            // create empty content
            InputStream emptyContent = new ByteArrayInputStream(new byte[0]);

            // create a PutObjectRequest passing the folder name suffixed by /
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName,
                    folderName + "/", emptyContent, metadata);

            //send request to S3 to create folder
            mS3Client.putObject(putObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FAILED, UNKNOWN and CANCELED report error and COMPLETED reports success; other states such
     * as IN_PROGRESS or PAUSED are not forwarded.
     */
    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state.equals(TransferState.FAILED) || state.equals(TransferState.UNKNOWN) || state.equals(TransferState.CANCELED)) {
                    mS3FileUploaded.error();
                }
                if (state == TransferState.COMPLETED) {
                    mS3FileUploaded.success();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesCurrent != 0 && bytesTotal != 0) {
                    // Multiplying before dividing keeps integer precision, and long arithmetic
                    // holds large sizes: 512 of 2048 bytes gives 51200 / 2048 = 25. Zero values
                    // are skipped, which also avoids dividing by zero.
                    int percentage = (int) (bytesCurrent * 100 / bytesTotal);
                    mS3FileUploaded.setProgress(percentage);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // The transfer listener also reports errors as error() callbacks, after logging
                // the exception message.
                Log.e("error", ex.getMessage());
                mS3FileUploaded.error();
            }

        });
    }

    /**
     * folder is used as a key prefix. Listings arrive in pages, so the loop keeps fetching the
     * next batch while the listing is truncated, returning every matching key. Each page is a
     * blocking network call on the calling thread.
     */
    public List<String> getObjectNamesForBucket(String bucket, String folder) {
        ObjectListing objects = mS3Client.listObjects(bucket, folder);
        List<String> objectNames = new ArrayList<>(
                objects.getObjectSummaries().size());
        Iterator<S3ObjectSummary> objectSummaryIterator = objects.getObjectSummaries().iterator();
        while (objectSummaryIterator.hasNext()) {
            objectNames.add(objectSummaryIterator.next().getKey());
        }
        while (objects.isTruncated()) {
            objects = mS3Client.listNextBatchOfObjects(objects);
            objectSummaryIterator = objects.getObjectSummaries().iterator();
            while (objectSummaryIterator.hasNext()) {
                objectNames.add(objectSummaryIterator.next().getKey());
            }
        }
        return objectNames;
    }


    /**
     * Cancels any running timer so only one runs at a time. The total is 15*60*1000 = 900000 ms,
     * fifteen minutes, and ticks come every 1*30*30*100 = 90000 ms but do nothing; when it
     * finishes, the session flag is set to false. CountDownTimer posts to the creating thread's
     * looper, so it must be started on a looper thread.
     */
    public void startRapidoTimer(Activity a) {

        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
        }

        mConnectionTimer = new CountDownTimer(15 * 60 * 1000, 1 * 30 * 30 * 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                SessionManager.INSTANCE.setActivateRapido(false);
                mConnectionTimer.cancel();
            }
        }.start();
    }

    /**
     * Holds the current timer so a repeat call to startRapidoTimer can cancel it.
     */
    private CountDownTimer mConnectionTimer;

    /**
     * Connection callbacks arrive on the main thread; onServiceConnected stores the binder that
     * bindFileService uses on later calls.
     */
    private final ServiceConnection mSocketFileConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBinderFileService = (FileUploadServices.FileServiceBinder) service;
            mFileServiceBound = true;
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            mFileServiceBound = false;
        }
    };


    /**
     * Fires when the last activity of the process stops. The floating view service starts only for
     * a logged-in user who is on shift; both outcomes of the overlay permission check start the
     * same service. Exceptions are caught and logged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
        try {
            Log.e("Amb logged in ", "" + SessionManager.INSTANCE.isUserLoggedIn());
            Log.e("Amb amb on shift in ", "" + SessionManager.INSTANCE.getAmbOnShift());
            if(SessionManager.INSTANCE.isUserLoggedIn() && SessionManager.INSTANCE.getAmbOnShift()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        startService(new Intent(AmbassadorApp.this, FloatingViewService.class));
                    } else {
                        startService(new Intent(AmbassadorApp.this, FloatingViewService.class));
                    }
                } else {
                    startService(new Intent(AmbassadorApp.this, FloatingViewService.class));
                }
            }
        }catch (Exception E){
            Log.d("AA",E.getMessage());
        }
    }

    /**
     * Fires when the first activity starts; stopping a service that is not running has no effect.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        Log.d("MyApp", "App in Foreground");
        stopService(new Intent(AmbassadorApp.this, FloatingViewService.class));
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onAppKill() {
        Log.d("MyApp", "App in Destroyed");
    }


    /**
     * Acts only when the body contains "Internal Server Error": it reports ErrorModel's message,
     * or the literal text if that parse fails. Bodies without that phrase get no callback at all,
     * so the listener hears neither success nor failure.
     */
    private void checkAndValidateError(String url, String responseString, OnHttpRequestCompleted onHttpRequestCompleted) {
        if (responseString.contains("Internal Server Error")) {
            try {
                ErrorModel errorModel = new Gson().fromJson(responseString, ErrorModel.class);
                onHttpRequestCompleted.onFailure(errorModel.getMessage(), url);
            } catch (Exception e) {
                e.printStackTrace();
                if (responseString.contains("Internal Server Error")) {
                    onHttpRequestCompleted.onFailure("Internal Server Error", url);
                } else if (responseString.contains("400 Bad Request")) {
                    onHttpRequestCompleted.onFailure("400 Bad Request", url);
                }

            }
        }
    }


    /**
     * Posts the file as a "file" part plus one text part per params entry to Urls.FILEUPLOAD.
     * Success is decided by the status field in the parsed JSON equalling 200, not by the HTTP
     * code. Parse errors, a missing body and exceptions while building the request all reach
     * getFailure.
     */
    public void uploadFile(final File file, HashMap<String, String> params, final AmbassadorCheckInActivity.FileUploadLocal fileUpload) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            for (String keyName : params.keySet()
            ) {
                builder.addFormDataPart(keyName, params.get(keyName));
            }
            MultipartBody multipartBody = builder.build();
            Log.d("Url", Urls.FILEUPLOAD);
            Log.d("Body", multipartBody.toString());
            Request request = new Request.Builder()
                    .url(Urls.FILEUPLOAD)
                    .post(multipartBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fileUpload.getFailure(e.getMessage());
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseString = response.body().string();
                        Log.d("Suceess", responseString);
                        FileUploadModel uploadModel = new Gson().fromJson(responseString, FileUploadModel.class);
                        if (uploadModel.getStatus() == 200) {
                            fileUpload.getResponse(uploadModel);
                        } else {
                            fileUpload.getFailure("File upload Response Status is " + uploadModel.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileUpload.getFailure(e.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            fileUpload.getFailure(ex.getMessage());
        }
    }

    /**
     * Reads the global "zen_mode" setting; if it is missing the value stays 0 and the method
     * returns false. A non-zero value posts a toast through the main looper, so the method can be
     * called from any thread, and returns true.
     */
    public boolean isONDND() {
        int dnd_mode=0; // 0 = off; nonzero = DND
        try {
            dnd_mode = Settings.Global.getInt(getContentResolver(),
                    "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (dnd_mode != 0) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.showToast(getApplicationContext(), "DND is ON please off the DND ");
                }
            });
            return true;
        }else{
            return false;
        }
    }

    /**
     * Created on the first call with the calling thread's looper. Each call clears pending
     * callbacks first, so only the latest delay stops the alarm. delay is in seconds: 30 schedules
     * the stop after 30000 ms.
     */
    private Handler mHandler_alarm_timer = null;
    public void setmHandler_alarm_timer(long delay)
    {
        try {
            if(mHandler_alarm_timer != null)
                mHandler_alarm_timer.removeCallbacksAndMessages(null);
            if(mHandler_alarm_timer == null)
                mHandler_alarm_timer = new Handler();

            mHandler_alarm_timer.postDelayed(new Runnable(){
                public void run(){
                    UtilityMethods.stopAlarm();
                }
            }, delay * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the message in the session; nothing is shown here, and any exception is printed.
     */
    public void showNotification(String Message){
        try {
            SessionManager.INSTANCE.setKeyInternalNotification(Message);
        }catch (Exception E){
            E.printStackTrace();
        }
    }
}
