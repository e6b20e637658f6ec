package com.mivanor.sdk.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ErrorMessages {

    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case 10001: return "Unable to connect to the gateway";
            case 10005: return "A request is already in progress, please try again";
            case 10006: return "Invalid connection to the gateway";
            case 801: return "No network connection available (%s)";
            case 802: return "Unable to reach the gateway (%s)";
            case 803: return "Connection timed out (%s)";
            case 804: return "No response from the gateway, read timed out (%s)";
            case 805: return "Unable to resolve the gateway host (%s)";
            default: return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
