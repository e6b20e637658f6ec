package com.mivanor.wisepad.sdk.view;

import android.app.Activity;

public class BaseActivity extends Activity {

	protected boolean activityActive = false;
	protected boolean receiptSubmitted = false;
}
