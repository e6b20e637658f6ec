package com.mivanor.wisepad.sdk.dialog;

import android.util.Log;

public class ErrorLogger {

    public static void logException(String tag, Exception ex, boolean printTrace, boolean log) {
        if (log)
            Log.e(tag, String.valueOf(ex.getMessage()), printTrace ? ex : null);
    }
}
