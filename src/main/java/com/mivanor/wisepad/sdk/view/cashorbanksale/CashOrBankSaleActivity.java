/*
 * Runs a cash or bank sale against the payment gateway and returns the outcome to the launching
 * activity as a result Intent. A subclass must fill saleDetails and isBankSale, then call
 * submitBankSale or submitCashSale; both send the request through the shared MSWisepadController
 * and route the reply to SaleResponseListener. A failed reply disconnects GatewayConnection and
 * finishes with RESULT_CANCELED and the failure reason. An approved reply schedules the approval
 * sound and finishes with RESULT_OK and the receipt fields. The progress dialog opened in onCreate
 * stays up until the listener or the handler dismisses it.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.TransactionData2;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class CashOrBankSaleActivity extends Activity {

    /**
     * Set by the listener from the latest CashSaleResponseData and read right away to build the
     * success result.
     */
    CashSaleResponseData cashSaleResponse;
    /**
     * Must be assigned before either submit method runs; if it is null, the field access throws
     * inside the try, and the activity finishes through the catch block.
     */
    public TransactionData2 saleDetails;
    /**
     * Shown in onCreate so the user sees activity while the request is in flight; the handler sets
     * it to null after dismissing it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Only picks the title string in the success result; which request is sent depends on which
     * submit method the subclass calls.
     */
    public boolean isBankSale = false;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize Progress dialog
        progressDialog = null;
        progressDialog = new ProgressDialog(this);
        // Stays on screen until a gateway reply or a handler message arrives.
        progressDialog.show();
    }

    public void submitBankSale(){

        try {

            // Both submit methods get the shared controller with the LABS environment and the SIM
            // network source.
            MSWisepadController msbase = MSWisepadController.getSharedMSWisepadController(CashOrBankSaleActivity.this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null);

            // Sends the bank sale fields from saleDetails along with the stored reference id and
            // session token, passes empty strings for the remaining parameters, and hands the
            // reply to a new listener.
            msbase.processBankSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), saleDetails.amount, saleDetails.authCode, saleDetails.referenceNumber, saleDetails.invoiceNumber,saleDetails.merchantId, saleDetails.retrievalReferenceNumber, saleDetails.maskedCardNumber, "", "", "", "", "", "", "","","","","",new SaleResponseListener());

        } catch (Exception e) {
            // Any exception from getting the controller or sending the request ends the activity
            // here, with status false and the number 20003 under both message keys.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", false);
            returnIntent.putExtra("statusMessage", 20003);
            returnIntent.putExtra("errMsg", 20003);

            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    public void submitCashSale() {

        try {

            MSWisepadController msbase = MSWisepadController.getSharedMSWisepadController(CashOrBankSaleActivity.this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null);

            // Unlike the bank sale, this sends no retrieval reference or masked card number; those
            // positions are empty strings.
            msbase.processCashSaleOnline(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), saleDetails.amount, saleDetails.authCode, saleDetails.referenceNumber, saleDetails.invoiceNumber,saleDetails.merchantId, "", "", "", "", "", "", "", "", "", "", "", new SaleResponseListener());

        } catch (Exception e) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", false);
            returnIntent.putExtra("statusMessage", 20003);
            returnIntent.putExtra("errMsg", 20003);

            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * The delay is in milliseconds and is slept on a background thread, so the main thread is
     * never blocked.
     */
    private void playSound(long delay, int resourceId) {

        // Notify user of success
        ApprovalSoundTask approvalTask = new ApprovalSoundTask(resourceId);
        approvalTask.execute(delay);
    }

    /**
     * Each message dismisses the dialog, then checks the "httperror" string; an empty string
     * leaves the activity open.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            progressDialog.dismiss();

            // Handle Progress Dialog
            if( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            String str = msg.getData().getString("httperror");
            // A non-empty error disconnects the gateway and finishes cancelled, with the error
            // text as both statusMessage and errMsg.
            if (str.length() != 0) {

                // Disconnect on a communication error
                GatewayConnection.disconnect();

                // Show message
                Intent returnIntent = new Intent();
                returnIntent.putExtra("status", false);
                returnIntent.putExtra("statusMessage", str);
                returnIntent.putExtra("errMsg", str);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    };

    /**
     * Only replies of type CashSaleResponseData end the activity; any other reply just dismisses
     * the dialog and leaves the activity open.
     */
    class SaleResponseListener implements MSWisepadControllerResponseListener {

        @Override
        public void onReponseData(MSDataStore pgResponse) {

            // Dismissed here but not set to null, unlike in the handler.
            if( progressDialog != null)
                progressDialog.dismiss();

            if (pgResponse instanceof  CashSaleResponseData) {
                cashSaleResponse = (CashSaleResponseData) pgResponse;

                // The response was a failure
                if( !cashSaleResponse.getResponseStatus() ) {

                    // Disconnect on a failed response
                    GatewayConnection.disconnect();

                    // Show message
                    Intent returnIntent = new Intent();
                    // The gateway's failure reason is placed under both statusMessage and errMsg
                    // so callers reading either key get the same text.
                    returnIntent.putExtra("status", false);
                    returnIntent.putExtra("statusMessage", ((CashSaleResponseData)pgResponse).getResponseFailureReason());
                    returnIntent.putExtra("errMsg", ((CashSaleResponseData)pgResponse).getResponseFailureReason());
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();

                } else {

                    // The sound starts about 100 ms later on its own task, while finish() below
                    // runs right away.
                    playSound(100, R.raw.approved);

                    Intent returnIntent = new Intent();

                    // The title reflects isBankSale, whichever request was actually sent.
                    if( isBankSale ) {
                        returnIntent.putExtra("title",  getString(R.string.cashsaleactivity_bank_sale));
                    } else {
                        returnIntent.putExtra("title",  getString(R.string.cashsaleactivity_cash_sale));
                    }

                    returnIntent.putExtra("mInvoiceNo", cashSaleResponse.getInvoiceNo());
                    returnIntent.putExtra("mVoucherNo", cashSaleResponse.getVoucherNo());
                    returnIntent.putExtra("mDate", cashSaleResponse.getDate());
                    returnIntent.putExtra("mMID", cashSaleResponse.getMID());
                    returnIntent.putExtra("mTID", cashSaleResponse.getTID());
                    // The amount comes from the request's saleDetails, not from the reply.
                    returnIntent.putExtra("mAmt", saleDetails.amount);
                    // receiptDetail is always empty; the printable content goes under receiptData.
                    returnIntent.putExtra("receiptDetail", "");
                    returnIntent.putExtra("receiptData", cashSaleResponse.getReceiptData());
                    // The whole reply object also travels in the Intent, so callers can read
                    // fields beyond the ones copied above.
                    returnIntent.putExtra("cashSaleResponseData", (CashSaleResponseData) cashSaleResponse);

                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    };

    /**
     * Waits for the given delay on a background thread, then plays the raw resource on the main
     * thread in onPostExecute.
     */
    private class ApprovalSoundTask extends AsyncTask<Long, Void, Void> {
        int resourceId;

        ApprovalSoundTask(int resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        protected Void doInBackground(Long... delay) {
            try {
                // Only the first value passed to execute is used as the delay.
                Thread.sleep(delay[0]);
            } catch (InterruptedException e) {
                // If interrupted, the stack trace is printed and the sound still plays.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void id) {
            MediaPlayer mediaPlayer = MediaPlayer.create(CashOrBankSaleActivity.this, resourceId);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Each task creates its own player, and it is reset and released when playback
                    // completes so its resources are freed.
                    player.reset();
                    player.release();
                }
            });

            mediaPlayer.start();
        }
    }
}
