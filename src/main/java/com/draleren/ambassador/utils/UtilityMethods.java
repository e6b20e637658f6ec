/*
 * Android helpers for connectivity and location-provider checks, runtime permissions, camera and
 * gallery launches, bitmap scaling and rotation, timestamp formatting, JSON request bodies,
 * dialogs and an alarm sound. onRequestPermissionResult handles the answer to the seven-permission
 * request (606): when the first five are granted it goes on to request background location (607),
 * and when fine location is denied it can reopen showPermissionsDialog. checkMockLocation combines
 * the provider checks, isMockSettingsON, areThereMockPermissionApps and
 * detectSpecificMockLocationsApp before opening the spoofing screen. The image helpers read EXIF
 * orientation through getOrientation. The only state kept between calls is a MediaPlayer with its
 * sound flag, shared by startAlarm and stopAlarm, and the OkHttpClient that fetchSvg builds on
 * first use.
 */
package com.draleren.ambassador.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.snackbar.Snackbar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.AcceptTaskListActivity;
import com.draleren.ambassador.activity.ActiveTaskActivity;
import com.draleren.ambassador.activity.CallAndConfirmActivity;
import com.draleren.ambassador.activity.CapturePhotosActivity;
import com.draleren.ambassador.activity.DigitalInventoryActivity;
import com.draleren.ambassador.activity.DisableLocationSpoofingActivity;
import com.draleren.ambassador.activity.InspectionActivity;
import com.draleren.ambassador.activity.InspectionPhotographActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.activity.NumberPlateActivity;
import com.draleren.ambassador.activity.PaymentActivity;
import com.draleren.ambassador.activity.PickupConfirmationActivity;
import com.draleren.ambassador.activity.ReviewActivity;
import com.draleren.ambassador.activity.RosOnJobActivity;
import com.draleren.ambassador.activity.SafetyPhotographActivity;
import com.draleren.ambassador.activity.ServiceJobsActivity;
import com.draleren.ambassador.activity.DigitalSignatureActivity;
import com.draleren.ambassador.activity.SwipeScreenCustOTP;
import com.draleren.ambassador.activity.SvcOtpActivity;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Languages;
import com.draleren.ambassador.listeners.OnDialogButtonClick;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.pixplicity.sharp.Sharp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method except showConfirmationDialog is static, so callers need no instance. Each method
 * works on the Context, Activity, View or values passed in, plus the three static fields
 * httpClient, mediaPlayer and notify.
 */
public class UtilityMethods {
    /**
     * fetchSvg creates this on its first call and reuses it afterwards. Its disk cache therefore
     * sits in the cache directory of the first Context passed in, and every later SVG request
     * shares that cache.
     */
    private static OkHttpClient httpClient;

    /**
     * Check if {@link Service} is running/active
     *
     * @param context      context
     * @param serviceClass service
     * @return true if service is running correctly otherwise false
     * @see Service
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        // Compares fully qualified class names, so the result is true as soon as any
        // running-service entry carries the same class name as serviceClass. Integer.MAX_VALUE
        // asks for an unbounded list.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }

        }
        return false;
    }


    /**
     * Check if {@link NetworkInfo#isAvailable()}
     * and {@link NetworkInfo#isConnectedOrConnecting()} are true
     * <p/>
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
     *
     * @param context context
     * @return true if connected otherwise false
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = null;

        // A missing ConnectivityManager leaves activeNetworkInfo null, and the return expression
        // turns null into false.
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        }

        // A network that is still connecting counts as available here. isWifiAvailable and
        // isMobileNetworkAvailable are stricter because they require isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnectedOrConnecting();

    }

    /**
     * Shared by the Wi-Fi and mobile checks. It returns null when the ConnectivityManager or the
     * active network is missing, and both callers treat null as not available.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        return networkInfo;
    }

    /**
     * Check if wifi is disabled
     * <p/>
     * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
     *
     * @param context context
     * @return true if wifi is disabled or no {@link WifiManager} is available otherwise false
     */
    public static boolean isWifiDisable(Context context) {
        // The WifiManager always comes from the application context, whatever kind of Context the
        // caller passes in.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null || !wifiManager.isWifiEnabled();
    }

    /**
     * True only when the active network is Wi-Fi and is connected. A switched-on Wi-Fi radio while
     * mobile data carries traffic still gives false, which is how this differs from isWifiDisable.
     */
    public static boolean isWifiAvailable(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Same test as isWifiAvailable, but for the mobile network type. When no network is active, or
     * another type is active, the result is false.
     */
    public static boolean isMobileNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Method to check wheather any location provider is available or not
     *
     * @param context Application context
     * @return True if no provider available otherwise false
     */

    public static boolean noLocationAccess(Context context) {
        // All three providers are queried, and each logs its own state, before the results are
        // combined. The method reports no access only when network, GPS and passive are all
        // disabled.
        boolean isNetworkLocationAccessAvailable = checkForNetworkLocationAccess(context);
        boolean isGPSLocationAccessAvailable = checkForGPSLocationAccess(context);
        boolean isPassiveLocationAccessAvailable = checkForPassiveLocationAccess(context);
        return !isNetworkLocationAccessAvailable && !isGPSLocationAccessAvailable && !isPassiveLocationAccessAvailable;
    }

    /**
     * Method to check GPS Location
     *
     * @return True if GPS provider is enable otherwise false
     */

    public static boolean checkForGPSLocationAccess(Context context) {
        // Starts as false, so a missing LocationManager and a thrown IllegalArgumentException or
        // SecurityException both report the provider as disabled.
        boolean isGPSEnabled = false;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            try {
                isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (IllegalArgumentException | SecurityException e) {
                Log.e("Locations:GPS", "GPS Provider not available", e);
            }
        }
        Log.v("Locations:GPS", String.valueOf(isGPSEnabled));
        return isGPSEnabled;
    }

    /**
     * Method to check Passive Location Provider
     *
     * @return True if Passive provider is enable otherwise false
     */

    public static boolean checkForPassiveLocationAccess(Context context) {
        // Same pattern as checkForGPSLocationAccess, applied to the passive provider.
        // checkMockLocation prefers this provider's last fix whenever it is enabled.
        boolean isPassiveEnabled = false;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            try {
                isPassiveEnabled = mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
            } catch (IllegalArgumentException | SecurityException e) {
                Log.e("Locations:Passive", "Passive Provider not available", e);
            }
        }
        Log.v("Locations:Passive", String.valueOf(isPassiveEnabled));
        return isPassiveEnabled;
    }

    /**
     * Method to check Network Location Provider
     *
     * @return True if Network provider is enable otherwise false
     */

    public static boolean checkForNetworkLocationAccess(Context context) {
        // Same pattern again, for the network provider. checkMockLocation falls back to this
        // provider only when passive and GPS are both off.
        boolean isNetworkEnabled = false;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            try {
                isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (IllegalArgumentException | SecurityException e) {
                Log.e("Locations:Network", "Network Provider not available", e);
            }
        }
        Log.v("Locations:Network", String.valueOf(isNetworkEnabled));
        return isNetworkEnabled;
    }

    /**
     * To check prevent null or empty value
     *
     * @param value String value
     * @return False if value is null or empty otherwise true
     */
    public static boolean checkNotNull(String value) {
        // Only null and the exact empty string fail. A string of spaces such as " " passes, so
        // callers that want to ignore blanks must trim first.
        return value != null && !value.equals("");
    }

    /**
     * Display Toast Message
     *
     * @param message String message
     */
    public static void showToast(Context context, String message) {
        // Both message and context must be non-null. Otherwise nothing is shown and only an error
        // is logged.
        if (message != null && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Log.e("UtilityMethod", " showToast message is null");
            Thread.currentThread().getStackTrace();
        }
    }

    public static void showToast(Context context, String message, int size) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Display SnackBar to a view
     *
     * @param view    {@link View} to show SnackBar
     * @param message Message to display
     */
    public static void showSnackBar(View view, String message) {
        // Only a null message is guarded here; the view must be non-null for Snackbar.make.
        if (message != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Log.e("UtilityMethod", " showSnackBar message is null");
            Thread.currentThread().getStackTrace();
        }
    }

    public static Snackbar showSnackBarAction(View view, String message, String action, View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the bar on screen until something dismisses it. The snackbar is
        // returned so a caller can dismiss it itself.
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        if (listener != null) {
            snackbar.setAction(action, listener);
        } else {
            // Without a listener the action button still appears and simply dismisses the bar. The
            // snackbar variable is final so this anonymous listener can reach it.
            snackbar.setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
        }
        snackbar.setActionTextColor(view.getContext().getResources().getColor(R.color.colorAccent));
        snackbar.setTextColor(view.getContext().getResources().getColor(R.color.white));
        snackbar.show();
        return snackbar;
    }

    /**
     * It provides we bitmap of image that is to be upload
     *
     * @param activity activity context
     * @param path     image path
     * @return {@link Bitmap}
     */

    public static Bitmap getBitmapFromPath(Activity activity, String path) {

        // Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the image
        // size without allocating pixels. The second pass decodes with a sample size computed from
        // that size, so the full-resolution image is never held in memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int REQUIRED_WIDTH = (int) activity.getResources().getDimension(R.dimen.dimen_100_dp);
        int REQUIRED_HEIGHT = (int) activity.getResources().getDimension(R.dimen.dimen_150_dp);
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Worked example: suppose the 100dp by 150dp target resolves to 200 by 300 pixels. A 4000
        // by 3000 photo then gives factorH 3000/300 = 10 and factorW 4000/200 = 20. The smaller
        // factor is kept, so both sides stay at or above the target.
        float factorH = height / (float) REQUIRED_HEIGHT;
        float factorW = width / (float) REQUIRED_WIDTH;
        // For Handling Memory
        int scaleFactor = (int) (Math.min(factorH, factorW));
        // BitmapFactory treats a sample size of 1 or less as no subsampling and rounds other
        // values down to a power of two. A factor of 10 therefore decodes at 1/8, about 500 by
        // 375. An image smaller than the target gives a factor of 0 and loads at full size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        // decodeFile returns null for a missing or undecodable file, and this method passes that
        // null on to the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            Log.i("image size :", String.valueOf(bitmap.getHeight()));
            return bitmap;
        }
        return null;
    }

    /**
     * Keeps the aspect ratio by deriving the width from the requested height. For example, a 400
     * by 300 bitmap resized to height 150 becomes 200 by 150. The int cast truncates any
     * fractional width toward zero.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratioBitmap = (float) width / (float) height;
        int newWidth = (int) (newHeight * ratioBitmap);
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Finds the orientation of an in-memory bitmap by writing it as a JPEG to a temporary file in
     * the public Pictures directory. It then reads that file's EXIF tag and deletes the file. It
     * returns 0 when the temporary file cannot be created.
     */
    private static int getOrientation(Bitmap bitmap) {
        // Create a temporary file.
        File tempFile = null;

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File dir = new File(path);

        try {
            if (!dir.exists()) {
                dir.mkdirs(); // make given path this directory is not exist.
            }

            tempFile = File.createTempFile("orientation_img", ".jpeg", dir);      //in external storage folder.
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tempFile == null) {
            return 0;
        }

        // Write the bitmap to the temporary file.
        try {
            FileOutputStream out = new FileOutputStream(tempFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // tempFile.getPath() is a String, so this selects the String overload and is not a
        // recursive call.
        int ori = getOrientation(tempFile.getPath());

        if (tempFile != null) {
            try {
                tempFile.delete();    // delete file which created by export BitMap
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ori;
    }

    /**
     * It provides the orientation of bitmap image
     *
     * @param photoPath photo path
     * @return orientation int
     */

    private static int getOrientation(String photoPath) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when the file cannot be opened or parsed. 0 is
        // ExifInterface.ORIENTATION_UNDEFINED, whereas a readable file with no orientation tag
        // yields ORIENTATION_NORMAL through the default argument.
        int orientation = 0;
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        return orientation;
    }

    /**
     * It handle the rotation of bitmap image
     *
     * @param photoBitMap photo bitmap
     * @param photoPath   photo path
     * @return rotated bitmap
     */

    public static Bitmap rotateImage(Bitmap photoBitMap, String photoPath) {
        // Returns null for a null input. The values 6, 3 and 8 are the EXIF codes that
        // ExifInterface names ORIENTATION_ROTATE_90, ROTATE_180 and ROTATE_270. Any other value
        // leaves the matrix as identity.
        Bitmap rotatedBitmap = null;
        if (photoBitMap != null) {
            int orientation = getOrientation(photoPath);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }

            // With an identity matrix, Bitmap.createBitmap can hand back the very same object.
            // That is why the input is recycled only when a different bitmap was produced. After a
            // real rotation the caller must not use photoBitMap again.
            rotatedBitmap = Bitmap.createBitmap(photoBitMap, 0, 0, photoBitMap.getWidth(), photoBitMap.getHeight(), matrix, true);
            if (rotatedBitmap != photoBitMap) {
                photoBitMap.recycle();
            }
        }
        return rotatedBitmap;
    }

    /**
     * Scales to fixed sizes chosen from the EXIF orientation of the file at photoPath. Images
     * stored sideways (90 or 270) become 1024 by 1707, and normal or 180 images become 1707 by
     * 1024. An unreadable file reports 0, the UNDEFINED case, and then the bitmap's own shape
     * decides.
     */
    public static Bitmap scaleImage(Bitmap photoBitMap, String photoPath) {
        Bitmap scaledBitmap = null;
        if (photoBitMap != null) {
            try {
                int orientation = getOrientation(photoPath);

                // Orientation values with no case here, such as the mirrored ones, leave
                // scaledBitmap null. That null differs from the input, so the input is recycled
                // and null is returned.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        // Undefined orientation: a landscape bitmap, say 4000 by 3000, goes to
                        // 1707 by 1024. A portrait or square bitmap goes to 1024 by 1707.
                        if (photoBitMap.getHeight() < photoBitMap.getWidth()) {
                            scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, 1707, 1024, true);
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, 1024, 1707, true);
                        }
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, 1024, 1707, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, 1024, 1707, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, 1707, 1024, true);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, 1707, 1024, true);
                        break;
                }

                // createScaledBitmap can return the input itself when the size already matches.
                // Recycling only a distinct result keeps the returned bitmap usable.
                if (scaledBitmap != photoBitMap) {
                    photoBitMap.recycle();
                }

            } catch (OutOfMemoryError e) {
                Log.e("Error", e.getMessage());
            }
        }
        return scaledBitmap;
    }

    /**
     * Unlike the other two scaleImage overloads, this one does not recycle the input. When a new
     * bitmap is made, the caller holds both the original and the result.
     */
    public static Bitmap scaleImage(Bitmap photoBitMap, String photoPath, int maxRes) {
        if (photoBitMap != null) {
            try {
                int width = photoBitMap.getWidth();
                int height = photoBitMap.getHeight();
                // The input comes back unchanged only when both sides are strictly below maxRes. A
                // side exactly equal to maxRes still goes through createScaledBitmap.
                if (width < maxRes && height < maxRes) {
                    return photoBitMap;
                }
                // Worked example with maxRes 1024: a 4000 by 3000 bitmap is landscape, so width
                // becomes 1024 and height 3000/4000*1024 = 768. A 3000 by 4000 bitmap gives 768 by
                // 1024. A square bitmap takes the portrait branch and becomes 1024 by 1024.
                int newWidth = width > height ? maxRes : (int) ((float) width / (float) height * maxRes);
                int newHeight = width > height ? (int) ((float) height / (float) width * maxRes) : maxRes;
                photoBitMap = Bitmap.createScaledBitmap(photoBitMap, newWidth, newHeight, true);

            } catch (OutOfMemoryError e) {
                Log.e("Error", e.getMessage());
            }
        }
        return photoBitMap;
    }

    /**
     * Uses the same orientation switch as the two-argument overload, with caller-supplied sizes.
     * Sideways orientations and undefined portraits get width by height. Normal, 180 and undefined
     * landscapes get the pair swapped, so width 1024 and height 1707 yields 1707 by 1024 for them.
     * Recycling and null results follow the two-argument version.
     */
    public static Bitmap scaleImage(Bitmap photoBitMap, String photoPath, int width, int height) {
        Bitmap scaledBitmap = null;
        if (photoBitMap != null) {
            try {
                int orientation = getOrientation(photoPath);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        if (photoBitMap.getHeight() < photoBitMap.getWidth()) {
                            scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, height, width, true);
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, width, height, true);
                        }
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, width, height, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, width, height, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, height, width, true);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        scaledBitmap = Bitmap.createScaledBitmap(photoBitMap, height, width, true);
                        break;
                }

                if (scaledBitmap != photoBitMap) {
                    photoBitMap.recycle();
                }

            } catch (OutOfMemoryError e) {
                Log.e("Error", e.getMessage());
            }
        }
        return scaledBitmap;
    }

    /**
     * Parses a trimmed "yyyy-MM-dd HH:mm:ss" timestamp and keeps only the time, in 12-hour form. A
     * time part of 14:05:00 becomes "02:05 PM", with the AM/PM marker in the default locale. Null,
     * empty or unparseable input yields the empty string.
     */
    public static String getTime(String strRequestedDate) {
        String formattedTime = "";
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            Calendar cal;
            try {
                // SimpleDateFormat.parse reads only the leading text it can match, so trailing
                // characters after the seconds are ignored, not rejected.
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    formattedTime = new SimpleDateFormat("hh:mm a").format(cal.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedTime;
    }

    /**
     * Uses the same parsing as getTime but keeps the date instead, as day/month/year joined with
     * slashes. It returns the empty string on bad input.
     */
    public static String getDate(String strRequestedDate) {
        String formattedTime = "";
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            Calendar cal;
            try {
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    formattedTime = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedTime;
    }


    /**
     * Accepts a bare "HH:mm:ss" time rather than a full timestamp. For example, "09:30:00" becomes
     * "09:30 AM".
     */
    public static String getFormattedTime(String strRequestedDate) {
        String formattedTime = "";
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("HH:mm:ss");
            Date date;
            Calendar cal;
            try {
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    formattedTime = new SimpleDateFormat("hh:mm a").format(cal.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedTime;
    }

    /**
     * Takes a date-only string and writes the full month name, then the day and the year. Month
     * names follow the default locale, which setAppLocale can change.
     */
    public static String getFormattedDate(String strRequestedDate) {
        String formattedTime = "";
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            Calendar cal;
            try {
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    formattedTime = new SimpleDateFormat("MMMM dd, yyyy").format(cal.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedTime;
    }

    /**
     * Exact comparison with "0", so "0.0" and " 0" both give false. A null value throws
     * NullPointerException.
     */
    public static boolean checkForZero(String value) {
        return value.equals("0");
    }

    /**
     * The single player shared by startAlarm, stopAlarm and, through stopAlarm, the OK button of
     * showSpeedDialog. Because it is static, a sound started from one screen can be stopped from
     * another.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Forces the ringer to normal and raises the music, notification, ring and alarm streams to
     * their maximum before playing, so a silenced device still sounds. Any exception, such as a
     * missing asset, is printed and swallowed.
     */
    public static void startAlarm(Context mContext) {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                int streamMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMusicVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

                // Any previous player is stopped and released first, so this class owns at most
                // one looping sound at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                AssetFileDescriptor afd;
                // notify chooses the asset. A value of 1 plays frenzy.mp3 for this call and resets
                // the flag, so the next call falls back to alarm.mp3.
                if (notify == 1) {
                    afd = mContext.getAssets().openFd("frenzy.mp3");
                    notify = 0;
                } else {
                    afd = mContext.getAssets().openFd("alarm.mp3");
                }
                // The offset and length are passed because assets sit inside the package file. The
                // descriptor alone would point at the start of that larger file.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // prepareAsync returns at once, and playback starts in onPrepared. With looping
                // on, the sound continues until stopAlarm or the next startAlarm.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read and reset only by startAlarm in this class. Its default, 0, selects the alarm sound.
     */
    private static int notify;

    /**
     * Releases the player only while it is playing. A player that is still preparing or already
     * stopped keeps its reference until the next startAlarm releases it.
     */
    public static void stopAlarm() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a numeric screen code to an explicit Intent for that activity. Code 13, and any value
     * outside 1 to 19, returns null, so callers must check before starting it. Only the target
     * class is set, with no extras or flags.
     */
    public static Intent getIntent(Context context, int int_extra) {
        Intent intent = null;
        Log.d("ActiveTaskActivity", "UtilityMethods " + int_extra);
        switch (int_extra) {
            case 1:
                intent = new Intent(context, ActiveTaskActivity.class);
                break;
            case 2:
                intent = new Intent(context, CapturePhotosActivity.class);
                break;
            case 3:
                intent = new Intent(context, DigitalSignatureActivity.class);
                break;
            case 4:
                intent = new Intent(context, PaymentActivity.class);
                break;
            case 5:
                intent = new Intent(context, ServiceJobsActivity.class);
                break;
            case 6:
                intent = new Intent(context, ReviewActivity.class);
                break;
            case 7:
                intent = new Intent(context, AcceptTaskListActivity.class);
                break;
            case 8:
                intent = new Intent(context, MainActivity.class);
                break;
            case 9:
                intent = new Intent(context, RosOnJobActivity.class);
                break;
            case 10:
                intent = new Intent(context, NumberPlateActivity.class);
                break;
            case 11:
                intent = new Intent(context, PickupConfirmationActivity.class);
                break;
            case 12:
                intent = new Intent(context, CallAndConfirmActivity.class);
                break;
            case 14:
                intent = new Intent(context, DigitalInventoryActivity.class);
                break;
            case 15:
                intent = new Intent(context, SwipeScreenCustOTP.class);
                break;
            case 16:
                intent = new Intent(context, SvcOtpActivity.class);
                break;
            case 17:
                intent = new Intent(context, SafetyPhotographActivity.class);
                break;
            case 18:
                intent = new Intent(context, InspectionActivity.class);
                break;
            case 19:
                intent = new Intent(context, InspectionPhotographActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Delegates with frontCamera false, so the back camera is requested.
     */
    public static void requestCameraAndStoragePermission(Activity context, File file, boolean dispatchCamera) {
        requestCameraAndStoragePermission(context, file, dispatchCamera, false);
    }

    /**
     * When both CAMERA and READ_EXTERNAL_STORAGE are held, the camera opens only if dispatchCamera
     * is true. Otherwise only the missing side is requested: code 601 asks for camera alone, and
     * 605 asks for camera plus storage.
     */
    public static void requestCameraAndStoragePermission(Activity context, File file, boolean dispatchCamera, boolean frontCamera) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (dispatchCamera) {
                UtilityMethods.dispatchTakePictureIntent(context, file, frontCamera);
            }
        } else { // permission not granted
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                // Camera is held but storage is not, so this asks for READ and WRITE storage with
                // code 602. Passing startGallery true only matters when both storage permissions
                // turn out to be held already.
                requestReadWriteExternalStorage(context, true);
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA},
                        601);
            } else {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        605);
            }
        }
    }

    /**
     * Requires both READ and WRITE external storage; holding only one counts as not granted. The
     * two inner branches issue the same request with code 602, so the rationale answer does not
     * change what is asked.
     */
    public static void requestReadWriteExternalStorage(Activity context, boolean startGallery) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (startGallery) {
                startPictureGallery(context);
            }
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        602);
            } else { // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        602);
            }


        }
    }

    /**
     * Requests CAMERA with code 601 when it is missing; both rationale branches make the same
     * request. When the permission is already held, it calls dispatchTakePictureIntent with no
     * output file.
     */
    public static void requestCameraPermission(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA},
                        601);
            } else { // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA},
                        601);
            }
        } else {
            dispatchTakePictureIntent(context, null);
        }
    }

    /**
     * Requests fine location with code 604 when it is missing. When it is already held, the
     * application object is asked to fetch the current location straight away.
     */
    public static void requestLocationPermission(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        604);
            } else { // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        604);
            }
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    /**
     * Request call permission from user
     *
     * @param context Application context
     */
    public static void requestCallPhonePermissions(Activity context) {
        // Only requests; when CALL_PHONE is already granted, nothing happens. Code 603 lets the
        // result callback identify this request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CALL_PHONE},
                        603);
            } else { // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CALL_PHONE},
                        603);
            }
        }
    }


    /**
     * OK reruns requestPermissions for the full seven-permission set. Cancel finishes the activity
     * that showed the dialog.
     */
    public static void showPermissionsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.location_required_text))
                .setPositiveButton(activity.getText(R.string.ok_lbl), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions(activity);
                    }
                })
                .setNegativeButton(activity.getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Asks for seven permissions together, with code 606, when any one of them is missing; when
     * all are held nothing is requested. The array order matters because onRequestPermissionResult
     * reads the first five results by index. Both branches send the same array.
     */
    public static void requestPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                                },
                        606
                );
            } else {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE},
                        606
                );
            }
        }
    }


    /**
     * Uses code 607, which onRequestPermissionResult handles. When the permission is missing, a
     * request is made only if the system says a rationale should be shown. When it is already
     * held, the request is sent anyway.
     */
    public static void requestBackgroundLocationPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        607);
            }
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    607);
        }
    }


    /**
     * Delegates with frontCamera false.
     */
    public static void dispatchTakePictureIntent(Activity activity, File file) {
        dispatchTakePictureIntent(activity, file, false);
    }

    /**
     * The camera-facing extra is first set to back and is overwritten with front on request;
     * camera apps are free to ignore it. Nothing starts when no app resolves the capture intent or
     * when photoFile is null, because an output URI is required here.
     */
    public static void dispatchTakePictureIntent(Activity activity, File photoFile, boolean frontCamera) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
        if (frontCamera) {
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            if (photoFile != null) {
                // The authority passed is the package name, so a FileProvider must be declared
                // under that authority or getUriForFile throws IllegalArgumentException. The photo
                // is written to photoFile, and the result comes back with code 701.
                Uri mPhotoURI = FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
                activity.startActivityForResult(takePictureIntent, 701);
            }
        }
    }

    /**
     * Opens a picker over external images and reports back with code 702. It does nothing when no
     * app handles ACTION_PICK.
     */
    private static void startPictureGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Ensure that there's a gallery activity to handle the intent
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 702);
        }
    }

    /**
     * Scans every installed application's requested permissions and counts those, other than this
     * app, that ask for ACCESS_MOCK_LOCATION. One match is enough for true. A package that
     * vanishes between the two PackageManager calls is logged and skipped.
     */
    public static boolean areThereMockPermissionApps(Context context) {

        int count = 0;

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if (requestedPermissions != null) {
                    for (String requestedPermission : requestedPermissions) {
                        if (requestedPermission.equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Got exception ", e.getMessage());
            }
        }

        if (count > 0)
            return true;
        return false;
    }

    /**
     * check if mock location settings are turned ON
     *
     * @param context application context
     * @return true if turned on and false if turned OFF
     */
    public static boolean isMockSettingsON(Context context) {
        // Any stored value other than "0" counts as on.
        return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    /**
     * @param countryCode country code
     * @param mobile      mobile
     * @return true if valid mobile otherwise false
     */

    @SuppressWarnings("unused")
    public static boolean isMobileValidWithCountry(Context context, String countryCode, String mobile) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto = null;
        // The region comes from the numeric calling code when one is given, otherwise from the
        // device locale's country. A non-numeric countryCode throws NumberFormatException from
        // Integer.parseInt.
        String defaultCountry = checkNotNull(countryCode) ? phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode)) : Locale.getDefault().getCountry();
        try {
            numberProto = phoneUtil.parse(mobile, defaultCountry);

        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // A parse failure leaves numberProto null, so the method ends with false and shows no
        // toast.
        boolean isValid = numberProto != null && phoneUtil.isValidNumber(numberProto);

        if (numberProto != null) {
            PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(numberProto);

            if (isValid) {
                // Mobile, fixed-line and fixed-or-mobile numbers pass. Any other valid type, such
                // as toll-free or VoIP, is rejected with a toast that names the number.
                switch (numberType) {
                    case MOBILE:
                    case FIXED_LINE_OR_MOBILE:
                    case FIXED_LINE:
                        String internationalNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        return true;
                    default:
                        showToast(context, context.getString(R.string.string_two_inputs, numberProto, context.getString(R.string.mobile_no_invalid)));
                        return false;
                }
            } else {
                // A number that parses but fails isValidNumber gets a toast with the invalid-phone
                // text first and the number second, the reverse of the order used in the mobile
                // message.
                showToast(context, context.getString(R.string.string_two_inputs, context.getString(R.string.phone_no_invalid), numberProto));
                return false;
            }
        }
        return false;
    }

    /**
     * Get the image from url and saves it
     *
     * @param fileName name of the file to save in internal memory
     * @param imgUrl   image url
     * @param context  application context
     */

    public static File getImageFile(String fileName, String imgUrl, Context context) {
        // The one-element array gives the anonymous Target a slot to store the saved file in,
        // because a captured local must be effectively final. Picasso delivers the bitmap through
        // onBitmapLoaded, which writes it as a JPEG at quality 90 into getInternalDirectory. Load
        // failures are ignored.
        File[] file = new File[1];
        if (checkNotNull(imgUrl) && checkNotNull(fileName)) {
            Picasso.get()
                    .load(imgUrl)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            if (bitmap != null) {
                                File internalDirectory = getInternalDirectory(context);
                                file[0] = new File(internalDirectory, fileName);
                                try {
                                    FileOutputStream out = new FileOutputStream(file[0]);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });

        }
        return file[0];
    }

    /**
     * Decodes the whole file at full size, unlike getBitmapFromPath. It returns null for an empty
     * path or an undecodable file. Otherwise the drawable is clipped to a circle with anti-aliased
     * edges.
     */
    public static RoundedBitmapDrawable getRoundBitmapFromPath(Context context, String path) {
        if (checkNotNull(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                roundedBitmapDrawable.setAntiAlias(true);
                roundedBitmapDrawable.setCircular(true);
                return roundedBitmapDrawable;
            }
        }
        return null;
    }

    /**
     * Round an given bitmap's shape to circular
     *
     * @param context {@link Context} to fetch resources
     * @param bitmap  {@link Bitmap} to convert
     * @return Circular {@link RoundedBitmapDrawable} or null
     */
    public static RoundedBitmapDrawable getRoundBitmap(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setAntiAlias(true);
            roundedBitmapDrawable.setCircular(true);
            return roundedBitmapDrawable;
        }
        return null;
    }

    /**
     * Open the screen asking the user to disable location spoofing
     */

    public static void mockLocationsDialog(Activity context) {
        // checkMockLocation calls this only after confirming the activity is not finishing.
        context.startActivity(new Intent(context, DisableLocationSpoofingActivity.class));
    }

    /**
     * Get an bitmap from the assets folder
     *
     * @param context        {@link Context} to get resources
     * @param imageUniqueKey image key added in the name of logo
     * @return {@link Drawable} bitmap if available otherwise null
     * @throws IOException throws
     */
    public static Drawable getAssetImage(Context context, int imageUniqueKey) throws IOException {
        AssetManager assetManager = context.getResources().getAssets();
        // The asset name is built from the key, so key 7 opens logos/logo7.png. A missing asset
        // throws from assetManager.open and propagates to the caller.
        InputStream inputStream = new BufferedInputStream(assetManager.open("logos/logo" + imageUniqueKey + ".png"));
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Method to check messages of Exception caused by poor connection or closed connections
     *
     * @param msg String Exception message
     * @return True if the message is related to poor Connection otherwise false
     */
    public static boolean checkErrorMessage(String msg) {
        // Most phrases match as substrings anywhere in msg, so "Read failed: Broken pipe" returns
        // true through "Broken pipe". "Connection timed out", by contrast, must equal the whole
        // message. Matching is case-sensitive, and msg must be non-null.
        return (msg.contains("Closed") || msg.contains("Failed") ||
                msg.contains("Broken pipe") || msg.contains("No route to host") ||
                msg.contains("Connection refused") || msg.contains("Software caused connection abort") ||
                msg.contains("Server shutdown") || msg.contains("Network Connection Fluctuation") ||
                msg.equals("Connection timed out") || msg.contains("Network unreachable") ||
                msg.contains("Invalid status code received: 502 Status line: HTTP/1.1 502 Bad Gateway"))
                || msg.contains("unknown scheme: null");
    }

    /**
     * Method to check messages of Exception caused by poor connection or closed connections
     *
     * @param status String Exception message
     * @return True if the message is related to poor Connection otherwise false
     */
    public static boolean checkStatusErrorMessage(String status) {
        // Accepts exact matches only, and adds "inactive", which checkErrorMessage lacks. A null
        // status gives false instead of throwing.
        return status != null && (status.equals("inactive") || status.equals("Closed") || status.equals("Failed") ||
                status.equals("Broken pipe") || status.equals("No route to host") ||
                status.equals("Connection refused") || status.equals("Software caused connection abort") ||
                status.equals("Server shutdown") || status.equals("Network Connection Fluctuation") ||
                status.equals("Connection timed out") || status.equals("Network unreachable") ||
                status.equals("Invalid status code received: 502 Status line: HTTP/1.1 502 Bad Gateway")
                || status.equals("unknown scheme: null"));
    }

    /**
     * Ask the user to switch the location mode to high accuracy if it is set otherwise
     *
     * @param activity {@link Activity} context
     */

    public static void checkLocationMode(final Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The location mode setting is read only from KitKat on. The method acts only when
                // the mode differs from high accuracy and the app is in the foreground, so a
                // background caller never opens settings. A missing setting is printed and
                // ignored.
                int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    if (AmbassadorApp.getInstance().applicationInForeground()) {
                        showToast(activity, activity.getString(R.string.change_location_mode_text));
                        // FLAG_ACTIVITY_NEW_TASK opens the location settings screen in its own
                        // task.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show a Dialog to notify the user to update the application
     *
     * @param activity {@link Activity} context
     */
    public static void showWongVersionDialog(final Activity activity) {
        // Skipped when the activity is finishing, so no dialog is attached to a closing window. OK
        // opens the store listing and then calls System.exit(0), which ends the whole process, not
        // just this screen. If starting the viewer throws, a toast appears instead and the app
        // keeps running.
        if (!activity.isFinishing()) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(activity.getString(R.string.wrong_version));
            alertDialogBuilder.setPositiveButton(activity.getText(R.string.ok_lbl),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String url = "https://play.google.com/store/apps/details?id=com.draleren.ambassador";
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(i);
                                System.exit(0);
                            } catch (Exception e) {
                                showToast(activity, activity.getString(R.string.network_weak_error_msg));
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }


    /**
     * Create and show a Dialog to notify the user to download beta application version
     *
     * @param activity {@link Activity} context
     * @param betaLink url to download beta version
     */
    public static void installBetaVersionDialog(final Activity activity, final String betaLink) {
        // The download button opens betaLink with whatever app handles ACTION_VIEW. Unlike
        // showWongVersionDialog, this does not exit the process, and the button dismisses the
        // dialog as usual for AlertDialog buttons.
        if (!activity.isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(activity.getString(R.string.beta_version_not_installed_text));
            alertDialogBuilder.setPositiveButton(activity.getText(R.string.download_lbl),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(betaLink));
                            activity.startActivity(i);
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    /**
     * return string according error message
     *
     * @param context      context
     * @param errorMessage string error message
     * @return string
     */

    public static String getErrorMsg(Context context, String errorMessage) {
        // Device connectivity is checked first, so with no network the network-disabled text is
        // returned whatever the message says. Matching is exact. "Closed", "Failed" and any
        // unlisted message all share the retry text. With the network up, a null errorMessage
        // throws from the string switch.
        if (isNetworkAvailable(context)) {
            switch (errorMessage) {
                case "Network unreachable":
                    return context.getString(R.string.network_unreachable_error_msg);
                case "Connection refused":
                    return context.getString(R.string.connection_refused_error_msg);
                case "Connection timed out":
                    return context.getString(R.string.server_time_out_error);
                case "Software caused connection abort":
                    return context.getString(R.string.network_fluctuating_error_msg);
                case "Broken pipe":
                    return context.getString(R.string.broken_pipe_error_msg);
                case "No route to host":
                    return context.getString(R.string.server_shut_down_error_msg);
                case "Invalid status code received: 502 Status line: HTTP/1.1 502 Bad Gateway":
                    return context.getString(R.string.server_time_bad_gateway);
                case "Closed":
                    return context.getString(R.string.trying_again_in_five_sec);
                case "Failed":
                    return context.getString(R.string.trying_again_in_five_sec);
                default:
                    return context.getString(R.string.trying_again_in_five_sec);
            }
        } else {
            return context.getString(R.string.network_disabled_error_msg);
        }
    }

    /**
     * Returns the time in milliseconds for the date-time passed
     *
     * @param strRequestedDate String date-time to convert
     */

    public static long getTimeInMilliSeconds(String strRequestedDate) {
        // Interprets the timestamp in the device's default time zone and returns epoch
        // milliseconds. Empty or unparseable input returns 0, the same value as the epoch instant
        // itself.
        if (checkNotNull(strRequestedDate)) {
            Calendar calendar = Calendar.getInstance();
            Date original_date;
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                original_date = originalFormat.parse(strRequestedDate.trim());
                if (original_date != null) {
                    calendar.setTime(original_date);
                    return calendar.getTimeInMillis();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Create a directory to store images for upload
     *
     * @param context application {@link Context}
     * @return path of the file
     */
    public static File getUploadDirectory(Context context) {
        // The folder sits under the app-specific external Pictures directory. mkdir creates only
        // this last level, relying on getExternalFilesDir to have created the parent.
        File myDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "21NorthAmb");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;
    }

    public static File getDownloadDirectory(Context context) {
        // Same pattern as getUploadDirectory, with its own subfolder name.
        File myDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "21NorthAmbDownload");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;
    }

    public static File getTicketDirectory(Context context) {
        // Same pattern as getUploadDirectory, with a third subfolder name.
        File myDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "21NorthAmbTicket");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;
    }


    /**
     * Create a directory to store downloaded images
     *
     * @param context application {@link Context}
     * @return path of the file
     */
    public static File getInternalDirectory(Context context) {
        // getImageFile writes its downloaded JPEGs into this folder.
        File myDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "21NorthInternal");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;
    }

    public static void checkMockLocation(Activity context) {
        // Does nothing without fine location permission. The last fix comes from one provider:
        // passive if enabled, else GPS, else network. A toast appears when none is enabled. The
        // checks run only when the mock setting is on or another app requests the mock-location
        // permission. Two separate triggers then stop server location updates and open the
        // spoofing screen, and both can fire in one call.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The LocationManager comes from the application object, while the provider states are
            // read fresh through the three check methods.
            LocationManager locationManager = AmbassadorApp.getInstance().getLocationManager();
            boolean isGPSEnabled = checkForGPSLocationAccess(context);
            boolean isNetworkEnabled = checkForNetworkLocationAccess(context);
            boolean isPassiveEnabled = checkForPassiveLocationAccess(context);
            if (locationManager != null) {
                if (!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled) {
                    showToast(context, context.getString(R.string.no_location_access));
                } else if (isPassiveEnabled) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (isMockSettingsON(AmbassadorApp.getInstance()) || areThereMockPermissionApps(AmbassadorApp.getInstance())) {
                        // First trigger: getLastKnownLocation can be null when the provider has no
                        // fix yet, and then only the mock setting can fire this branch.
                        if ((location != null && location.isFromMockProvider()) || isMockSettingsON(AmbassadorApp.getInstance())) {
                            AmbassadorApp.getInstance().stopServerLocationUpdates();
                            if (!context.isFinishing()) {
                                mockLocationsDialog(context);
                            }
                        }

                        // Second trigger, independent of the fix: it fires when one of the
                        // packages in detectSpecificMockLocationsApp is installed.
                        boolean appFound = detectSpecificMockLocationsApp(AmbassadorApp.getInstance());
                        if (appFound) {
                            AmbassadorApp.getInstance().stopServerLocationUpdates();
                            if (!context.isFinishing()) {
                                mockLocationsDialog(context);
                            }
                        }
                    }
                } else if (isGPSEnabled) {
                    // GPS branch, reached when passive is off and GPS is on. It runs the same two
                    // triggers on the GPS provider's last fix.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (isMockSettingsON(AmbassadorApp.getInstance()) || areThereMockPermissionApps(AmbassadorApp.getInstance())) {
                        if ((location != null && location.isFromMockProvider()) || isMockSettingsON(AmbassadorApp.getInstance())) {
                            AmbassadorApp.getInstance().stopServerLocationUpdates();
                            if (!context.isFinishing()) {
                                mockLocationsDialog(context);
                            }
                        }
                        boolean appFound = detectSpecificMockLocationsApp(AmbassadorApp.getInstance());
                        if (appFound) {
                            AmbassadorApp.getInstance().stopServerLocationUpdates();
                            if (!context.isFinishing()) {
                                mockLocationsDialog(context);
                            }
                        }
                    }
                } else {
                    // Network branch, reached when only the network provider is enabled. It runs
                    // the same two triggers on that provider's last fix.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (isMockSettingsON(AmbassadorApp.getInstance()) || areThereMockPermissionApps(AmbassadorApp.getInstance())) {
                        if ((location != null && location.isFromMockProvider()) || isMockSettingsON(AmbassadorApp.getInstance())) {
                            AmbassadorApp.getInstance().stopServerLocationUpdates();
                            if (!context.isFinishing()) {
                                mockLocationsDialog(context);
                            }
                        }
                        boolean appFound = detectSpecificMockLocationsApp(AmbassadorApp.getInstance());
                        if (appFound) {
                            AmbassadorApp.getInstance().stopServerLocationUpdates();
                            if (!context.isFinishing()) {
                                mockLocationsDialog(context);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get login json string according to given data
     *
     * @param mobileNo     mobile no
     * @param password     password
     * @param countryCode  country code
     * @param deviceID     device id
     * @param changeDevice change device or not
     * @return login json string
     */
    public static String getLoginJsonString(String mobileNo, String password, String countryCode, String deviceID, boolean changeDevice, String languageCode) {
        // Coordinates are read from AmbassadorApp's static fields at call time, so they reflect
        // whatever location was last stored there. change_device is written as a JSON boolean.
        JSONObject loginJsonObject = new JSONObject();
        try {
            loginJsonObject.put("mobile", mobileNo);
            loginJsonObject.put("password", password);
            loginJsonObject.put("country_code", countryCode);
            loginJsonObject.put("device_id", deviceID);
            loginJsonObject.put("change_device", changeDevice);
            loginJsonObject.put("latitude", AmbassadorApp.mLatitude);
            loginJsonObject.put("longitude", AmbassadorApp.mLongitude);
            loginJsonObject.put("language_code", languageCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginJsonObject.toString();
    }

    /**
     * Check if user's shift is ending
     *
     * @param strRequestedDate end shift time
     * @return True if ending otherwise false
     */
    public static boolean isShiftEnding(String strRequestedDate) {
        // Parsing "HH:mm:ss" alone puts the time on a fixed base day, so only hour, minute and
        // second are compared with now. For an end of 17:30:00, 17:45:10 gives true (same hour, 30
        // < 45) and 16:59 gives false. An end such as 01:00:00 checked at 23:00 gives false,
        // because the date plays no part.
        if (checkNotNull(strRequestedDate)) {

            Date original_date;
            DateFormat originalFormat = new SimpleDateFormat("HH:mm:ss");
            Calendar cal;
            try {
                original_date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (original_date != null) {
                    cal.setTime(original_date);
                    Calendar currentTime = Calendar.getInstance();
                    return (cal.get(Calendar.HOUR_OF_DAY) == currentTime.get(Calendar.HOUR_OF_DAY) &&
                            (cal.get(Calendar.MINUTE) < currentTime.get(Calendar.MINUTE)
                                    || cal.get(Calendar.MINUTE) == currentTime.get(Calendar.MINUTE) &&
                                    cal.get(Calendar.SECOND) <= currentTime.get(Calendar.SECOND)))
                            || cal.get(Calendar.HOUR_OF_DAY) < currentTime.get(Calendar.HOUR_OF_DAY);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Check user's shift has started or not
     *
     * @param strRequestedDate start shift time
     * @return True if not started otherwise false
     */
    public static boolean hasShiftNotStarted(String strRequestedDate) {
        // Mirror of isShiftEnding with the comparisons reversed. For a start of 09:00:00 it is
        // true at 08:30 and at exactly 09:00:00, because equal seconds count as not started, and
        // false from 09:00:01. Empty or unparseable input gives false in both methods.
        if (checkNotNull(strRequestedDate)) {
            Date original_date;
            DateFormat originalFormat = new SimpleDateFormat("HH:mm:ss");
            Calendar cal;
            try {
                original_date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (original_date != null) {
                    cal.setTime(original_date);
                    Calendar currentTime = Calendar.getInstance();
                    return (cal.get(Calendar.HOUR_OF_DAY) == currentTime.get(Calendar.HOUR_OF_DAY) &&
                            (cal.get(Calendar.MINUTE) > currentTime.get(Calendar.MINUTE)
                                    || cal.get(Calendar.MINUTE) == currentTime.get(Calendar.MINUTE) &&
                                    cal.get(Calendar.SECOND) >= currentTime.get(Calendar.SECOND)))
                            || cal.get(Calendar.HOUR_OF_DAY) > currentTime.get(Calendar.HOUR_OF_DAY);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Show dialog that if speed is exceeding or not
     */

    public static void showSpeedDialog(final Activity context) {
        // OK calls stopAlarm, silencing a looping sound from startAlarm. Dismissing the dialog any
        // other way, such as with the back button, leaves the sound playing.
        if (!context.isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.speed_alert_lbl));
            alertDialog.setMessage(context.getString(R.string.speed_alert_text));
            alertDialog.setPositiveButton(context.getText(R.string.ok_lbl), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            stopAlarm();
                        }
                    });
            alertDialog.create().show();
        }
    }

    /**
     * Get shift/break end json string according to given data
     *
     * @param isExtend extend shift
     * @return String
     */
    public static String getShiftJson(boolean isExtend) {
        // extend_shift is sent as a JSON boolean, while getNextDayAttendance sends its flag as 1
        // or 0.
        JSONObject param = new JSONObject();
        try {
            param.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            param.put("extend_shift", isExtend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    /**
     * Get json for next day attendance according to given value
     *
     * @param isPresent attendance
     * @return String
     */
    public static String getNextDayAttendance(boolean isPresent) {
        JSONObject param = new JSONObject();
        try {
            param.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            // is_present is encoded as the integer 1 or 0 rather than as a boolean.
            param.put("is_present", (isPresent ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    /**
     * Sometimes all the spoofing apps may not be detected by Android so we need to detect specific apps manually
     */

    public static boolean detectSpecificMockLocationsApp(Context context) {
        // Looks for two fixed package names among the installed applications and returns true on
        // the first match. checkMockLocation uses it alongside the permission-based scan of
        // areThereMockPermissionApps.
        PackageManager pkManager = context.getPackageManager();
        List<ApplicationInfo> listApp = pkManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : listApp) {
            if (applicationInfo.packageName.equals("com.kfn.fakegpsfree") || applicationInfo.packageName.equals("com.fly.gps"))
                return true;
        }
        return false;
    }

    public static Drawable changeDrawableColor(Drawable drawable, int mColor) {
        if (drawable != null) {
            // SRC_ATOP paints mColor over the drawable's existing pixels while keeping their
            // alpha, so an icon keeps its shape and takes the new colour. The same drawable object
            // is changed and returned, and null passes through.
            drawable.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP));
        }
        return drawable;
    }


    /**
     * Create a directory to store ocr captures
     *
     * @param context application {@link Context}
     * @return path of the file
     */
    public static File getOcrDirectory(Context context) {
        // Same pattern as getUploadDirectory, with its own subfolder name.
        File myDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "21NorthOcr");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;
    }

    public static int getLastMonth() {
        // Calendar.MONTH is zero-based, so its value already equals the previous month's 1-based
        // number. In May it is 4, meaning April. January gives 0, which becomes 12 for December.
        int currentmonth = Calendar.getInstance().get(Calendar.MONTH);
        if (currentmonth == 0) {
            currentmonth = 12;
        }
        return currentmonth;
    }

    public static int getYear() {
        int currentmonth = Calendar.getInstance().get(Calendar.YEAR);
        // Companion to getLastMonth: in January the year drops by one, so together the two name
        // December of the previous year.
        if (Calendar.getInstance().get(Calendar.MONTH) == 0) {
            currentmonth = currentmonth - 1;
        }
        return currentmonth;
    }

    public static int getCurrentMonth() {
        // Adds 1 to the zero-based Calendar.MONTH, giving 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Takes the same input as getFormattedDate, but writes numeric day, month and year separated
     * by hyphens.
     */
    public static String getTaskFormattedDate(String strRequestedDate) {
        String formattedTime = "";
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            Calendar cal;
            try {
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    formattedTime = new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedTime;
    }

    /**
     * @param val          double value
     * @param precision    number of decimal places
     * @param roundingMode BigDecimal rounding mode
     */

    public static double round(double val, int precision, int roundingMode) {
        // new BigDecimal(double) takes the exact binary value, so a decimal that doubles store
        // slightly low is rounded from that lower value. 0.125 is exact, so precision 2 with
        // BigDecimal.ROUND_HALF_UP gives 0.13. roundingMode takes BigDecimal's int rounding
        // constants.
        BigDecimal bigDecimal = new BigDecimal(val);
        bigDecimal = bigDecimal.setScale(precision, roundingMode);
        return bigDecimal.doubleValue();
    }

    /**
     * Display Call customer error dialog
     *
     * @param mContext context
     */

    public static void callCustomerDialog(Context mContext) {
        // The OK button only cancels the dialog. mContext must be able to host a dialog window,
        // such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.call_not_allowed_text))
                .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the 24-hour hour of a full timestamp. Empty or bad input gives 0, which cannot be
     * told apart from a real midnight hour.
     */
    public static int getHour(String strRequestedDate) {
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            Calendar cal;
            try {
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    return cal.get(Calendar.HOUR_OF_DAY);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the minute field of a full timestamp. As with getHour, failure gives 0, the same
     * value as a real :00.
     */
    public static int getMinutes(String strRequestedDate) {
        if (checkNotNull(strRequestedDate)) {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            Calendar cal;
            try {
                date = originalFormat.parse(strRequestedDate.trim());
                cal = Calendar.getInstance();
                if (date != null) {
                    cal.setTime(date);
                    return cal.get(Calendar.MINUTE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void successDialog(Context context, String message, OnDialogButtonClick onDialogButtonClick) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the AlertDialog hosts the view. setCancelable(false)
        // makes the continue button the only way out, and that button cancels the dialog before
        // calling onButtonClick.
        View dialogView = inflater.inflate(R.layout.success_layout, null);
        dialogBuilder.setView(dialogView);

        TextView success_tv = dialogView.findViewById(R.id.success_tv);
        success_tv.setText(message);
        dialogBuilder.setCancelable(false);
        final AlertDialog alert = dialogBuilder.show();
        Button capturePhotos = dialogView.findViewById(R.id.continue_btn);
        capturePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                onDialogButtonClick.onButtonClick();
            }
        });
    }

    /**
     * Unlike successDialog, this dialog stays cancelable, so back or an outside tap closes it
     * without calling onButtonClick. The retake button cancels it first and then calls back.
     */
    public static void errorDialog(Context context, String message, OnDialogButtonClick onDialogButtonClick) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.error_layout, null);
        dialogBuilder.setView(dialogView);

        TextView success_tv = dialogView.findViewById(R.id.error_tv);
        success_tv.setText(message);
        final AlertDialog alert = dialogBuilder.show();
        Button capturePhotos = dialogView.findViewById(R.id.retake_btn);
        capturePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                onDialogButtonClick.onButtonClick();
            }
        });
    }

    /**
     * Check location permission and show permission message if permission denied
     * @param requestCode request code
     * @param permissions permissions
     * @param grantResults grantResults
     */
    public static void onRequestPermissionResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For code 606, indexes 0 to 4 are fine location, coarse location, call phone, camera and
        // read storage, in the order requestPermissions sends them. Write storage and phone state,
        // at indexes 5 and 6, are not checked. When all five are granted, API level Q (29) and
        // later go on to request background location with 607.
        if (requestCode == 606) {
            if (grantResults.length > 4
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    UtilityMethods.requestBackgroundLocationPermissions(activity);
                }
            } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        UtilityMethods.showPermissionsDialog(activity);
                    } else {
                        UtilityMethods.showToast(activity, activity.getString(R.string.allow_location_access_all_time_text));
                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        UtilityMethods.showPermissionsDialog(activity);
                    } else {
                        UtilityMethods.showToast(activity, activity.getString(R.string.location_required_text));
                    }
                }
            }
        } else if (requestCode == 607 && grantResults.length > 0) {
            // Code 607 answers requestBackgroundLocationPermissions. A grant needs nothing more. A
            // denial that still has a rationale asks again, and a final denial shows a toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    UtilityMethods.requestBackgroundLocationPermissions(activity);
                } else {
                    UtilityMethods.showToast(activity, activity.getString(R.string.allow_location_access_all_time_text));
                }
            }
        }
    }

    /**
     * Returns the JSONObject itself rather than a string, unlike the other JSON builders here.
     * move_stage is always 1, whatever the arguments.
     */
    public static JSONObject getNextMoveJson(int queueId, double latitude, double longitude, int queueStage) {
        JSONObject param = new JSONObject();
        try {
            param.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            param.put("queue_id", queueId);
            param.put("latitude", latitude);
            param.put("longitude", longitude);
            param.put("move_stage", 1);
            param.put("queue_stage", queueStage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    public void showConfirmationDialog(Context mContext){

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater.from(mContext));
        View dialogView = inflater.inflate(R.layout.confirmation_layout, null);
        dialogBuilder.setView(dialogView);
        Button yes_btn = dialogView.findViewById(R.id.yes_btn);
        Button no_btn = dialogView.findViewById(R.id.no_btn);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * The body holds only the ambassador id read from SessionManager.
     */
    public static String getBirthdayUpdateJson() {
        JSONObject param = new JSONObject();
        try {
            param.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    public static void setAppLocale(Context context, String localeCode) {
        // Sets the JVM-wide default Locale, which the SimpleDateFormat calls in this class then
        // follow. It also updates the given context's resource configuration in place, so later
        // resource lookups use the new language.
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        //resources
        config.setLocale(locale);
        //create new configuration
        context.createConfigurationContext(config);
        //context configuration
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns a locale code from the list when one matches sysLangCode, one of two fixed codes as
     * a fallback, and "en_US" otherwise. The first matching item ends the loop. Both arguments
     * must be non-null.
     */
    public static String checkSystemLanguageValidity(String sysLangCode, ArrayList<Languages.LanguageList> languagesList) {
        boolean checkLang = false;
        for (Languages.LanguageList item : languagesList) {
            // A direct match keeps sysLangCode as given: for "en" and an item "en_US", contains
            // succeeds and "en" is returned unchanged. For codes with the "nl_" prefix, the item's
            // own code replaces sysLangCode, so a regional variant maps to the listed one.
            if (item.getLocale().contains(sysLangCode) || (sysLangCode.contains("nl_") && item.getLocale().contains("nl_"))) {
                checkLang = true;
                if (sysLangCode.contains("nl_") && item.getLocale().contains("nl_"))
                    sysLangCode = item.getLocale();
                break;
            } else if (item.getLocale().contains(sysLangCode) || (sysLangCode.contains("ms_") && item.getLocale().contains("ms_"))) {
                checkLang = true;
                if (sysLangCode.contains("ms_") && item.getLocale().contains("ms_"))
                    sysLangCode = item.getLocale();
                break;
            } else if (item.getLocale().contains(sysLangCode) || (sysLangCode.contains("fr") && item.getLocale().contains("fr"))) {
                checkLang = true;
                if (sysLangCode.contains("fr") && item.getLocale().contains("fr"))
                    sysLangCode = item.getLocale();
                break;
            }
        }

        // Fallbacks apply only when no item matched. A code containing "ar" becomes "ar_ae", and
        // one containing "id" in any case becomes "in_rID". A substring anywhere in the code is
        // enough.
        if (!checkLang && (sysLangCode.contains("ar"))) {
            sysLangCode = "ar_ae";
            checkLang = true;
        } else if (!checkLang && (sysLangCode.toLowerCase().contains("id"))) {
            sysLangCode = "in_rID";
            checkLang = true;
        }

        if (checkLang)
            return sysLangCode;
        else
            return "en_US";

    }

    public static void fetchSvg(Context context, String url, final ImageView target) {
        // The Cache constant is a maximum size in bytes for the OkHttp disk cache.
        if (httpClient == null) {
            // Create an OkHttp client with a cache. We do this so URL's which are used multiple
            // times can be loaded from disk rather than making new requests.
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(context.getCacheDir(), 5191680))
                    .build();
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Make the request. Doing it async in order not break the android StrictMode
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            // The body is read once, as a stream handed to Sharp for rendering into target. The
            // stream is closed after Sharp's into call returns.
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Get the Stream
                InputStream stream = response.body().byteStream();
                // Let Sharp render the SVG into the target
                Sharp.loadInputStream(stream).into(target);
                // Close the response
                stream.close();
            }
        });
    }


    /**
     * Encodes qrcodeText into a 600 by 600 matrix and paints each cell black or white from the app
     * colours, storing one int per pixel in row-major order at y*width + x. RGB_565 is enough
     * because only two opaque colours are used. A WriterException, such as for text too long to
     * encode, is printed, and imageView keeps its old image.
     */
    public static void generateQRcode(String qrcodeText,ImageView imageView, Context context) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(qrcodeText, BarcodeFormat.QR_CODE, 600, 600);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? context.getResources().getColor(R.color.black):context.getResources().getColor(R.color.white);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // 600 is the row stride, equal to the matrix width requested from encode.
            bitmap.setPixels(pixels, 0, 600, 0, 0, width, height);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager inputManager
                = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the window token from the focused view. When nothing has focus, a new unattached
        // View stands in so the call still has a view to ask.
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    /**
     * Streams src into dst 1024 bytes at a time, truncating any existing dst, then deletes src.
     * Each stream closes in its own finally, so the output closes even if a write fails and the
     * input closes even if opening dst fails. src is deleted only when copying finished without an
     * exception.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. len bounds each write so
                // stale bytes left in a partly filled buffer are not copied.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                out.close();
            }
            // source file is deleted after copying, so this acts as a move
            if (src.exists()){
                src.delete();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            in.close();
        }
    }


    /**
     * Adds a number of seconds, given as a decimal string, to the current time and returns the
     * result through getTime as "hh:mm a". Formatting now and parsing it back drops the
     * milliseconds. For "90" at 10:15:00 the sum is 10:16:30, returned as "10:16 AM". A negative
     * count moves the time back.
     */
    public static String addSecondsinCurrentTime(String strRequestedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newTime = dateFormat.format(new Date());
        Date d;
        try {
            d = dateFormat.parse(newTime);
            final Calendar c = Calendar.getInstance();
            c.setTime(d);
            // A null or non-numeric argument throws NumberFormatException here, and it propagates
            // because only ParseException is caught.
            c.add(Calendar.SECOND, Integer.parseInt(strRequestedDate));
            newTime = UtilityMethods.getTime(dateFormat.format(c.getTime()));
            return newTime;
        } catch (ParseException e) {
            e.printStackTrace();
            newTime = "";
            return newTime;
        }
    }


    /**
     * Writes the call details to standard output rather than Logcat, using each argument's
     * toString. The activity and the listener print as object references unless their classes
     * override toString.
     */
    public static void checkapi(Activity activity, String url, String param, OnHttpRequestCompleted request, String response){
        System.out.println("-------------------API call started--------------------");
        System.out.println("ACTIVITY " + activity);
        System.out.println("URL " + url);
        System.out.println("PARAMETERS" + param);
        System.out.println("REQUEST" + request);
        System.out.println("RESPONSE" + response);
        System.out.println("-------------------API call ENDS------------------------");
        System.out.println("\n");
    }

    /**
     * Returns the straight-line distance in kilometres: Location.distanceTo gives metres, hence
     * the division by 1000. Any coordinate exactly 0 is treated as no fix and returns 0, so a
     * point on the equator or the prime meridian also yields 0.
     */
    public static double distanceBtwPoints(double latA, double longA, double lati, double longi) {
        if(latA != 0 && lati != 0 && longA != 0 && longi != 0){
            Location pointA = new Location( "Point A" );
            pointA.setLatitude(latA);
            pointA.setLongitude(longA);
            Location pointB = new Location( "Point B" );
            pointB.setLatitude(lati);
            pointB.setLongitude(longi);
            double distance = pointA.distanceTo( pointB ) / 1000.0;
            return distance;
        }else{
            return 0;
        }
    }
}
