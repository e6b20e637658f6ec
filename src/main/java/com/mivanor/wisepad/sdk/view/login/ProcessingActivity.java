/*
 * Shows a processing dialog for 3000 ms, then dismisses it. It clears the stored user id,
 * password, session token and reference id in AppPreferences and finishes. The last result set
 * before finish is RESULT_OK.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.ProcessingDialog;
import com.mivanor.wisepad.sdk.data.AppPreferences;

public class ProcessingActivity extends Activity {

	ProcessingDialog progressDialog = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_layout_apkkit_dummy);
		progressDialog = null;
		progressDialog = new ProcessingDialog(this, "", getString(R.string.processing));
		progressDialog.show();

		scheduleFinish();
	}

	private void scheduleFinish() {
		// Created on the thread that runs onCreate, so the delayed runnable runs on that same
		// thread's looper.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				clearSessionAndFinish();
			}
		}, 3000);
	}

	private void clearSessionAndFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			AppPreferences.setUserId("");
			AppPreferences.setUserPassword("");
			AppPreferences.setSessionToken("");
			AppPreferences.setReferenceId("");
		} catch (Exception e) {
			setResult(Activity.RESULT_CANCELED);
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

}
