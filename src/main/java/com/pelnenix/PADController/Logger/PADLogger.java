/*
 * Mirrors each message to two places: it queues a file record through CLogger and writes it to
 * Android logcat. The tag is prefixed into the file text because CLogger records PADLogger itself
 * as the calling class.
 */
package com.pelnenix.PADController.Logger;

import android.util.Log;

import com.pelnenix.PADController.Logger.CLogger.TRACE_TYPE;

public class PADLogger {
	
	public static void v(String TAG, String msg) {
		String fmsg = "[" + TAG + "] " + msg;
		// Uses the overload without arguments, so a '%' in the message is written as-is instead of
		// being treated as a format.
		CLogger.TraceLog(TRACE_TYPE.TRACE_INFO, fmsg);
		Log.v(TAG, msg);
	}
	
	
	public static void d(String TAG, String msg) {
		String fmsg = "[" + TAG + "] " + msg;
		CLogger.TraceLog(TRACE_TYPE.TRACE_DEBUG, fmsg);
		Log.d(TAG, msg);
	}
	
	
	public static void i(String TAG, String msg) {
		String fmsg = "[" + TAG + "] " + msg;
		CLogger.TraceLog(TRACE_TYPE.TRACE_INFO, fmsg);
		Log.i(TAG, msg);
	}
	
	/**
	 * Warnings are stored at INFO level, because there is no warning trace type.
	 */
	public static void w(String TAG, String msg) {
		String fmsg = "[" + TAG + "] " + msg;
		CLogger.TraceLog(TRACE_TYPE.TRACE_INFO, fmsg);
		Log.w(TAG, msg);
	}
	
	public static void e(String TAG, String msg) {
		String fmsg = "[" + TAG + "] " + msg;
		CLogger.TraceLog(TRACE_TYPE.TRACE_ERROR, fmsg);
		Log.e(TAG, msg);
	}
	
	/**
	 * Writes two separate file records, the message and then the full stack trace, which can
	 * appear apart from each other in the file if other threads log in between.
	 */
	public static void e(String TAG, String msg, Throwable tr) {
		String fmsg = "[" + TAG + "] " + msg;
		String pfmsg = "Exception " + Log.getStackTraceString(tr);
		CLogger.TraceLog(TRACE_TYPE.TRACE_ERROR, fmsg);
		CLogger.TraceLog(TRACE_TYPE.TRACE_ERROR, pfmsg);
		Log.e(TAG, msg, tr);
	}
	
	
}
