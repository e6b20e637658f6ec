/*
 * Looks up a past card sale so that it can be voided, then returns that sale's details to the
 * caller as activity-result extras. The lookup inputs come from the launching intent's "amount"
 * and "last4digits" extras plus today's date. A progress dialog is shown, and the shared wisepad
 * controller is asked for the sale's details. TransactionDetailsListener dismisses the dialog and
 * finishes with RESULT_OK and the sale's fields, or with RESULT_CANCELED and a failure reason.
 * resultHandler builds the same result shapes from txnManager.fields when it receives a message
 * carrying an "httperror" string. The back key and exceptions from the lookup also end with
 * RESULT_CANCELED.
 */
package com.mivanor.wisepad.sdk.view.voidsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.TransactionData2;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.manager.transaction.GatewayResponseHandler;
import com.mivanor.wisepad.sdk.manager.transaction.TransactionProcessor;

import java.util.Calendar;
import java.util.HashMap;

public class MSVoidSaleActivity extends Activity {

	/**
	 * resultHandler reads this object's fields map when a success message arrives.
	 */
	private GatewayResponseHandler txnManager;
	public Handler resultHandler;
	/**
	 * Built in initSaleData and used as the lookup input. Its maskedCardNumber holds today's date,
	 * which both success paths echo back as formatedDate.
	 */
	public TransactionData2 saleData;

	private ProgressDialog progressDialog = null;
	private TransactionProcessor pendingRequest = null;

	public MSVoidSaleActivity() {
		// A Handler created with no arguments binds to the looper of the constructing thread, so
		// handleMessage runs on that thread.
		resultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("httperror");
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Intent intent;
				// An empty httperror string means success. Any other text is passed back unchanged
				// as both statusMessage and errorMsg.
				if (result.length() == 0) {
					HashMap<String, String> fields = txnManager.fields;
					intent = new Intent();
					intent.putExtra("status", true);
					// Missing map entries become "" for every extra except trxDate, which is put
					// exactly as found and so can be null.
					intent.putExtra("trxDate", fields.get("a"));
					intent.putExtra("formatedDate", saleData.maskedCardNumber);
					intent.putExtra("stanId",
							fields.get("f") == null ? "" : fields.get("f"));
					intent.putExtra("voucherNo",
							fields.get("g") == null ? "" : fields.get("g"));
					intent.putExtra("cardNo",
							fields.get("b") == null ? "" : fields.get("b"));
					intent.putExtra("trxAmnt",
							fields.get("c") == null ? "" : fields.get("c"));
					intent.putExtra("authCode",
							fields.get("h") == null ? "" : fields.get("h"));
					intent.putExtra("rrNo",
							fields.get("i") == null ? "" : fields.get("i"));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					intent = new Intent();
					intent.putExtra("status", false);
					intent.putExtra("statusMessage", result);
					intent.putExtra("errorMsg", result);
					setResult(RESULT_CANCELED, intent);
					closeActivity();
				}
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_layout_apkkit_dummy);
		initSaleData();
	}

	private void initSaleData() {

		progressDialog = null;
		// The dialog is shown before the request is sent so that it stays visible while the lookup
		// runs. The listener or resultHandler dismisses it.
		progressDialog = new ProgressDialog(MSVoidSaleActivity.this);
		progressDialog.show();

		saleData = new TransactionData2();

		// discountAmount and totalAmount both take the "amount" extra, or "" if it is absent. Only
		// discountAmount is passed to the lookup.
		saleData.discountAmount = getIntent().getStringExtra("amount") == null ? ""
				: getIntent().getStringExtra("amount");
		saleData.totalAmount = getIntent().getStringExtra("amount") == null ? ""
				: getIntent().getStringExtra("amount");
		// expiryDate holds the "last4digits" extra and is sent as the lookup's fifth argument.
		saleData.expiryDate = getIntent().getStringExtra("last4digits") != null ? getIntent()
				.getStringExtra("last4digits") : "";

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded. For example,
		// month index 2 and day 5 give "<year>-3-5".
		saleData.maskedCardNumber = year + "-" + (month + 1) + "-" + day;

		startCardSaleLookup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels with the localized cancel text and returns true, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", getString(R.string.cancel));
			intent.putExtra("errorMsg", getString(R.string.cancel));
			setResult(RESULT_CANCELED, intent);
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startCardSaleLookup() {
		try {

			// The controller is fetched with the LABS gateway and the SIM network source. The
			// reply to the lookup is delivered to TransactionDetailsListener, not returned here.
			MSWisepadController mSWisepadController = MSWisepadController
					.getSharedMSWisepadController(this,
							MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
							MSWisepadController.NETWORK_SOURCE.SIM, null);
			mSWisepadController.getCardSaleTrxDetails(
					AppPreferences.getReferenceId(),
					AppPreferences.getSessionToken(),
					saleData.maskedCardNumber, saleData.discountAmount,
					saleData.expiryDate, new TransactionDetailsListener());

		} catch (Exception e) {
			// Any exception, whether from getting the controller or from issuing the request,
			// cancels with the generic not-processed message.
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra(
					"statusMessage",
					getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			intent.putExtra(
					"errorMsg",
					getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			setResult(RESULT_CANCELED, intent);
			closeActivity();
		}
	}

	/**
	 * Callers call setResult first, so the result is already set when finish() runs.
	 */
	public void closeActivity() {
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

	class TransactionDetailsListener implements
			MSWisepadControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore data) {

			if (progressDialog != null)
				progressDialog.dismiss();

			// The cast expects the controller to pass TransactionDetailsResponseData. Any other
			// MSDataStore subtype would throw ClassCastException.
			TransactionDetailsResponseData transactionDetailsResponseData = (TransactionDetailsResponseData) data;

			if (transactionDetailsResponseData.getResponseStatus()) {
				// Values are copied directly from the response getters. Unlike in resultHandler,
				// null values are not replaced with "".
				Intent intent = new Intent();
				intent.putExtra("status", true);
				intent.putExtra("trxDate",
						transactionDetailsResponseData.getTrxDate());
				intent.putExtra("formatedDate", saleData.maskedCardNumber);
				intent.putExtra("stanId",
						transactionDetailsResponseData.getStanNo());
				intent.putExtra("voucherNo",
						transactionDetailsResponseData.getVoucherNo());
				intent.putExtra("cardNo",
						transactionDetailsResponseData.getCardLastFourDigits());
				intent.putExtra("trxAmnt",
						transactionDetailsResponseData.getTrxAmount());
				intent.putExtra("authCode",
						transactionDetailsResponseData.getAuthNo());
				intent.putExtra("rrNo",
						transactionDetailsResponseData.getRRNo());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage",
						transactionDetailsResponseData.getResponseFailureReason());
				intent.putExtra("errorMsg", transactionDetailsResponseData
						.getResponseFailureReason());
				setResult(RESULT_CANCELED, intent);
				closeActivity();
			}

		}
	}

}
