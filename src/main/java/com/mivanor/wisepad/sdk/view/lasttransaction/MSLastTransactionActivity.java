/*
 * Shows the details of the most recent card transaction. onCreate shows a progress dialog and asks
 * the shared controller for the last transaction, using the reference id and session token kept in
 * AppPreferences. LastTransactionResponseListener receives the reply. It stores the reply in
 * lastTransaction, then either finishes with RESULT_CANCELED and the failure reason or calls
 * showTransactionDetails to fill the screen. The Done button and the back key both finish with
 * RESULT_OK, status true and empty messages.
 */
package com.mivanor.wisepad.sdk.view.lasttransaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSLastTransactionActivity extends Activity
{
    /**
     * Starts as an empty data object and is replaced by the listener's response;
     * showTransactionDetails reads only from this field, so it must run after the listener assigns
     * it.
     */
    private LastTransactionResponseData lastTransaction = new LastTransactionResponseData();
    /**
     * Created in onCreate and dismissed then set to null by the listener, so a second response
     * cannot dismiss it twice.
     */
    ProgressDialog progressDialog =  null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_lasttransaction_view);

        progressDialog =  null;
        // Shown before the request starts so it covers the wait until the listener dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Comes after setContentView because the listener may call showTransactionDetails, which
        // looks up views in this layout.
        requestLastTransaction();
    }


    private void showTransactionDetails() {

        // Any exception here, such as toLowerCase on a null getter result, is only printed, so the
        // views after the failing line keep their layout text and the Done listener may never be
        // attached.
        try
        {
            RelativeLayout transactionLayout = (RelativeLayout)  findViewById(R.id.lasttxstatus_REL_content);
            transactionLayout.setVisibility(View.VISIBLE);

            TextView headingLabel = (TextView) findViewById(R.id.topbar_LBL_heading);
            headingLabel.setText(getResources().getString(R.string.lasttransactionactivity_last_tx));

            TextView txStatusText = (TextView) findViewById(R.id.lasttxstatus_TXT_status);
            String trxStatus = lastTransaction.getTrxStatus().toLowerCase();
            txStatusText.setText(trxStatus);

            // The status is already lowercased, so "APPROVED" becomes "approved" and shows green;
            // any other value, including an empty one, shows red.
            if (trxStatus.equalsIgnoreCase("approved")) {
                txStatusText.setTextColor(getResources().getColor(R.color.green));
            } else {
                txStatusText.setTextColor(getResources().getColor(R.color.red));
            }

            TextView totalAmountText = (TextView) findViewById(R.id.lasttxstatus_TXT_totalamount);
            // Joins the currency code, a space and the amount exactly as the getter returns it,
            // e.g. code "INR" and amount "100.00" give "INR 100.00".
            totalAmountText.setText(AppConfig.currencyCode + " " + lastTransaction.getTrxAmount());

            TextView dateText = (TextView) findViewById(R.id.lasttxstatus_TXT_date);
            dateText.setText(lastTransaction.getTrxDate().toLowerCase());

            TextView trxTypeText = (TextView) findViewById(R.id.lasttxstatus_TXT_type);
            trxTypeText.setText(lastTransaction.getTrxType().toLowerCase().toLowerCase());

            TextView cardHolderText = (TextView) findViewById(R.id.lasttxstatus_TXT_cardholder);
            cardHolderText.setText(lastTransaction.getCardHolderName().toLowerCase());

            TextView last4DigitsText = (TextView) findViewById(R.id.lasttxstatus_TXT_last4digits);
            last4DigitsText.setText(lastTransaction.getCardLastFourDigits().toLowerCase());

            TextView authCodeText = (TextView) findViewById(R.id.lasttxstatus_TXT_authorisingcode);
            authCodeText.setText(lastTransaction.getAuthNo().toLowerCase());

            TextView rrNoText = (TextView) findViewById(R.id.lasttxstatus_TXT_rrno);
            rrNoText.setText(lastTransaction.getRRNo().toLowerCase());

            TextView stanIdText = (TextView) findViewById(R.id.lasttxstatus_TXT_standid);
            stanIdText.setText(lastTransaction.getStanNo().toLowerCase());

            TextView voucherText = (TextView) findViewById(R.id.lasttxstatus_TXT_voucher);
            voucherText.setText(lastTransaction.getVoucherNo().toLowerCase());

            TextView txMsgText = (TextView) findViewById(R.id.lasttxstatus_TXT_txmsg);
            txMsgText.setText(lastTransaction.getTerminalMessage().toLowerCase());

            TextView txNotesText = (TextView) findViewById(R.id.lasttxstatus_TXT_notes);
            txNotesText.setText(lastTransaction.getTrxNotes().toLowerCase());

            ImageButton doneButton = (ImageButton) findViewById(R.id.lasttxstatus_BTN_done);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Same success result as the back key: status true, empty statusMessage and
                    // errMsg, RESULT_OK.
                    Intent callerIntent = new Intent();
                    callerIntent.putExtra("status",true);
                    callerIntent.putExtra("statusMessage","");
                    callerIntent.putExtra("errMsg","");
                    setResult(Activity.RESULT_OK, callerIntent);
                    finish();
                }
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }


    }


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes with the success result at any time, even while the request is
		// still pending; other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			Intent callerIntent = new Intent();
			callerIntent.putExtra("status", true);
			callerIntent.putExtra("statusMessage", "");
			callerIntent.putExtra("errMsg", "");
			setResult(Activity.RESULT_OK, callerIntent);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	private void requestLastTransaction() {

		try {

			// Uses the LABS environment and SIM network source, with a null connection listener,
			// so no connection-state callbacks reach this screen.
			MSWisepadController transactionController = MSWisepadController
					.getSharedMSWisepadController(this,
							MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM,
							null);

			LastTransactionResponseListener transactionResponseListener = new LastTransactionResponseListener();
			// The reference id and session token are the values MSLoginActivity.saveSession writes
			// after a successful login.
			transactionController.getLastTransactionDetails(
					AppPreferences.getReferenceId(),
					AppPreferences.getSessionToken(),
                    transactionResponseListener);

		} catch (Exception e) {
			// If getting the controller or starting the request throws, the caller gets status
			// false and the same localized message in both statusMessage and errMsg, with
			// RESULT_CANCELED.
			Intent callerIntent = new Intent();
			callerIntent.putExtra("status", false);
            callerIntent.putExtra("statusMessage", getString(R.string.lasttransactionactivity_unable_to_process_last_transaction));
            callerIntent.putExtra("errMsg", getString(R.string.lasttransactionactivity_unable_to_process_last_transaction));
			setResult(Activity.RESULT_CANCELED, callerIntent);
			finish();
		}
	}

	/**
	 * Inner class, so the callback can reach the dialog, lastTransaction, setResult and finish of
	 * the enclosing activity.
	 */
	class LastTransactionResponseListener implements MSWisepadControllerResponseListener {

		@Override
		public void onReponseData(final MSDataStore responseData) {
			if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
			}

			// The cast expects the controller to deliver LastTransactionResponseData for this
			// request; any other type throws ClassCastException.
			lastTransaction = (LastTransactionResponseData) responseData;
			boolean status = lastTransaction.getResponseStatus();

			if (!status) {
				Intent callerIntent = new Intent();
				callerIntent.putExtra("status", false);
				callerIntent.putExtra("statusMessage",
						lastTransaction.getResponseFailureReason());
				callerIntent.putExtra("errMsg",
						lastTransaction.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, callerIntent);
				finish();
			} else if (status) {
				showTransactionDetails();
			}
		}
	}
}
