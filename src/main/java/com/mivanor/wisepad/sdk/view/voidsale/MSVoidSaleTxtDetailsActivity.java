/*
 * Shows a sale chosen for voiding and sends the void request when the user confirms. The sale's
 * details come from intent extras whose keys match those MSVoidSaleActivity puts in its result.
 * bindViews stores the extras in fields and displays them. The send button, guarded against
 * repeated taps, calls processVoidTransaction, which passes the stored values to the shared
 * controller. VoidTransactionListener finishes with RESULT_OK, echoing the sale's fields and the
 * gateway's success message, or with RESULT_CANCELED and the failure reason. resultHandler builds
 * the same result shapes from a message whose "httperror" string is empty on approval. The back
 * key and request exceptions cancel.
 */
package com.mivanor.wisepad.sdk.view.voidsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.transaction.TransactionProcessor;
import com.mivanor.wisepad.sdk.view.login.MSLoginActivity;

public class MSVoidSaleTxtDetailsActivity extends Activity {

	/**
	 * Set once in bindViews from the extras, then reused unchanged for the void request and for
	 * the result extras.
	 */
	String formattedDate;
	String trxDate;
	String stanId ;
	String voucherNo;
	String cardNo;
	String trxAmount;
	String authCode;
	String rrNo;

	AppConfig amountConfig = null;
	private TransactionProcessor pendingRequest = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Assigned in onCreate before bindViews attaches the click handler, so the handler always sees
	 * a controller.
	 */
	private MSWisepadController wisepadController = null;
	public Handler resultHandler;

	public MSVoidSaleTxtDetailsActivity() {
		// Built in the constructor, so it binds to the looper of the thread that creates the
		// activity.
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null)
					progressDialog.dismiss();
				Bundle bundle = msg.getData();
				// The local trxDate shadows the field and comes from the message's "trxdate" key,
				// while the other extras come from the fields.
				String result = bundle.getString("httperror");
				String trxDate = bundle.getString("trxdate");
				boolean approved = (result.length() == 0);
				// An empty error means approval. The text "approved" is then returned as the
				// status message. Otherwise the error text is returned unchanged.
				if (result.length() == 0) {
					result = "approved";
					approved = true;
				} else {
					approved = false;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Intent intent;
				if (approved) {
					intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("statusMessage", result);
					intent.putExtra("errorMsg", result);
					intent.putExtra("trxDate", trxDate);
					intent.putExtra("stanId", stanId);
					intent.putExtra("voucherNo", voucherNo);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("trxAmnt", trxAmount);
					intent.putExtra("authCode", authCode);
					intent.putExtra("rrNo", rrNo);
					setResult(RESULT_OK, intent);
					finishWithResult();
				} else {
					intent = new Intent();
					intent.putExtra("status", false);
					intent.putExtra("statusMessage", result);
					intent.putExtra("errorMsg", result);
					setResult(RESULT_CANCELED, intent);
					finishWithResult();
				}
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_voidsale_trx_detailsview);
		// The controller is fetched once with the LABS gateway and the SIM network source, and
		// reused for every send tap.
		wisepadController = MSWisepadController
				.getSharedMSWisepadController(this,
						MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
						MSWisepadController.NETWORK_SOURCE.SIM, null);
		bindViews();
	}

	public void bindViews() {
		TextView titleTxt = (TextView) findViewById(R.id.topbar_LBL_heading);
		titleTxt.setText(getResources().getString(R.string.void_sale));

		// formattedDate is not displayed but is sent as the void request's third argument.
		formattedDate = getIntent().getStringExtra("formatedDate");

		trxDate = getIntent().getStringExtra("trxDate");
		stanId = getIntent().getStringExtra("stanId");
		voucherNo = getIntent().getStringExtra("voucherNo");
		cardNo = getIntent().getStringExtra("cardNo");
		trxAmount = getIntent().getStringExtra("trxAmnt");
		authCode = getIntent().getStringExtra("authCode");
		rrNo = getIntent().getStringExtra("rrNo");

		TextView dateLblTxt = (TextView) findViewById(R.id.voidsaletxtdetails_LBL_TxDateTime);
		// toLowerCase requires the "trxDate" extra to be present. A missing extra throws
		// NullPointerException here.
		dateLblTxt.setText(trxDate.toLowerCase());

		TextView last4digitsLblTxt = (TextView) findViewById(R.id.voidsaletxtdetails_LBL_last4digits);
		last4digitsLblTxt.setText(cardNo);

		TextView amntPrefixLblTxt = (TextView) findViewById(R.id.creditsale_LBL_Amtprefix);
		// The currency prefix comes from the static AppConfig.currencyCode, not from the extras.
		amntPrefixLblTxt.setText(AppConfig.currencyCode);

		TextView amntLblTxt = (TextView) findViewById(R.id.voidsaletxtdetails_LBL_AmtRs);
		amntLblTxt.setText(trxAmount);

		TextView authNoLblTxt = (TextView) findViewById(R.id.voidsaletxtdetails_LBL_AuthNo);
		authNoLblTxt.setText(authCode);

		TextView rrNoLblTxt = (TextView) findViewById(R.id.voidsaletxtdetails_LBL_RRNo);
		rrNoLblTxt.setText(rrNo);

		ImageButton sendBtn = (ImageButton) findViewById(R.id.voidsaletxtdetails_BTN_next);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				long currTime = System.currentTimeMillis();
				// The timestamp shared with MSLoginActivity is updated on every tap, even ignored
				// ones, so taps less than 2000 ms apart keep being ignored. For example, taps at
				// 0, 1500 and 3600 ms start requests at 0 and 3600 only, if the last earlier
				// attempt was more than 2000 ms before 0.
				if (currTime - MSLoginActivity.lastAttemptMillis >= 2000) {
					processVoidTransaction();
				}
				MSLoginActivity.lastAttemptMillis = System.currentTimeMillis();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", getString(R.string.cancel));
			intent.putExtra("errorMsg", getString(R.string.cancel));
			setResult(RESULT_CANCELED, intent);
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the stored extras, with "" as the eighth argument. The reply goes to
	 * VoidTransactionListener. This method returns true in every case, and the click handler
	 * ignores the value.
	 */
	public boolean processVoidTransaction() {
		try {
			wisepadController.processVoidTransaction(
					AppPreferences.getReferenceId(),
					AppPreferences.getSessionToken(),
					formattedDate, 
					trxAmount,
					cardNo,
					stanId,
					voucherNo,
					"",
					new VoidTransactionListener());
		} catch (Exception e) {
			// Any exception from issuing the request cancels with the generic not-processed
			// message.
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra(
					"statusMessage",
					getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			intent.putExtra(
					"errorMsg",
					getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			setResult(RESULT_CANCELED, intent);
			finishWithResult();
		}
		return true;
	}

	/**
	 * Callers call setResult before this, so the result is in place when finish() runs.
	 */
	public void finishWithResult() {
		clearPendingRequest();
		finish();
	}

	/**
	 * Clear pending request.
	 */
	public void clearPendingRequest() {
		if (pendingRequest != null) {
			pendingRequest = null;
		}
	}

	class VoidTransactionListener implements MSWisepadControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Intent intent = null;

			// A reply that is not VoidTransactionResponseData is ignored. No result is set and the
			// activity stays open.
			if (data instanceof VoidTransactionResponseData) {

				VoidTransactionResponseData voidResponseData = (VoidTransactionResponseData) data;

				if (voidResponseData.getResponseStatus()) {
					// On approval, the gateway's success message fills both statusMessage and
					// errorMsg, and the sale's fields are echoed back.
					intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("statusMessage",
							voidResponseData.getResponseSuccessMessage());
					intent.putExtra("errorMsg",
							voidResponseData.getResponseSuccessMessage());
					intent.putExtra("trxDate", trxDate);
					intent.putExtra("stanId", stanId);
					intent.putExtra("voucherNo", voucherNo);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("trxAmnt", trxAmount);
					intent.putExtra("authCode", authCode);
					intent.putExtra("rrNo", rrNo);
					setResult(RESULT_OK, intent);
					finishWithResult();
				} else {
					try {
						// On rejection the failure reason is returned. An exception thrown while
						// building this result is caught and ignored, which leaves the activity
						// open.
						intent = new Intent();
						intent.putExtra("status", false);
						intent.putExtra("statusMessage",
								voidResponseData.getResponseFailureReason());
						intent.putExtra(
								"errorMsg",
								voidResponseData.getResponseFailureReason());
						setResult(RESULT_CANCELED, intent);
						finishWithResult();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
