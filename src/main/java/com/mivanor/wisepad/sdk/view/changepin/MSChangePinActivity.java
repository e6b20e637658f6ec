/*
 * Changes the user's password with the gateway, then returns the outcome to the launching
 * activity. onCreate shows a progress dialog and sends the request at once, using the passwords
 * from the Intent and the stored reference id and session token. On success, the stored login
 * session is cleared and the reply's sessionTokeniser is returned with RESULT_OK. A server
 * rejection returns its failure reason, and an exception while sending returns a fixed message;
 * both finish with RESULT_CANCELED.
 */
package com.mivanor.wisepad.sdk.view.changepin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.LoginSessionStore;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSChangePinActivity extends Activity {
    /**
     * Dismissed and set to null by the listener once the reply arrives.
     */
    ProgressDialog progressDialog = null;
    /**
     * Filled from the Intent in submitPasswordChange; stays "" when the extra is absent.
     */
    String originalPassword = "";
    String newPassword = "";

    public void onCreate(Bundle savedInstanceState) {

        // First Call
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.ms_settings_changepin_view);

        // Initialize Progress dialog
        progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        // Called after the dialog is shown so the wait is visible.
        submitPasswordChange();
    }

    private void submitPasswordChange() {

        // The extra key is read with the spelling "orignalPassword"; a missing value becomes "".
        originalPassword   = getIntent().getStringExtra("orignalPassword") == null ? "" : getIntent().getStringExtra("orignalPassword");
        newPassword        = getIntent().getStringExtra("newPassword") == null ? "" :  getIntent().getStringExtra("newPassword");

        try {

            // Uses the same LABS environment and SIM network source as the sale activities.
            MSWisepadController.getSharedMSWisepadController(MSChangePinActivity.this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS, MSWisepadController.NETWORK_SOURCE.SIM, null).changePassword(AppPreferences.getReferenceId(), AppPreferences.getSessionToken(), originalPassword, newPassword, new PinChangeResponseListener());

        } catch (Exception e) {

            // Return error to calling activity
            Intent returnIntent = new Intent();
            // The same localized failure text goes under both message keys when the request cannot
            // be sent.
            returnIntent.putExtra("status", false);
            returnIntent.putExtra("statusMessage", getString(R.string.changepinactivity_the_password_was_not_changed_successfully_please_try_again));
            returnIntent.putExtra("errMsg", getString(R.string.changepinactivity_the_password_was_not_changed_successfully_please_try_again));
            setResult(RESULT_CANCELED, returnIntent);
            finish();

        }
    }

    /**
     * Casts every reply to ChangePasswordResponseData and finishes the activity on both outcomes.
     */
    class PinChangeResponseListener implements MSWisepadControllerResponseListener {

        @Override
        public void onReponseData(MSDataStore pgResponse) {

            // Dismiss the progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Setting it to null keeps a later callback from dismissing it again.
                progressDialog = null;
            }

            // Cast the response appropriately
            ChangePasswordResponseData changePasswordResponseData = (ChangePasswordResponseData) pgResponse;

            // Check if the password change was a success
            if (changePasswordResponseData.getResponseStatus()) {

                // Clear the stored session; failures are ignored
                LoginSessionStore sessionStore = new LoginSessionStore(MSChangePinActivity.this);
                // Any exception from clearing the session is swallowed, so the success result is
                // still returned.
                try {

                    sessionStore.clearSession();
                } catch (Exception e) {
                }

                // Return message to calling Activity
                Intent returnIntent = new Intent();
                returnIntent.putExtra("status", true);
                returnIntent.putExtra("statusMessage", getString(R.string.changepinactivity_password_changed_successfully));
                returnIntent.putExtra("errMsg", getString(R.string.changepinactivity_password_changed_successfully));
                // The reply's sessionTokeniser goes back to the caller along with the success
                // message.
                returnIntent.putExtra("sessionTokeniser", changePasswordResponseData.getSessionTokeniser());

                setResult(RESULT_OK, returnIntent);
                finish();

            } else {

                // Show message
                Intent returnIntent = new Intent();
                // On rejection the stored session is left untouched, and the server's reason goes
                // under both message keys.
                returnIntent.putExtra("status", false);
                returnIntent.putExtra("statusMessage", changePasswordResponseData.getResponseFailureReason());
                returnIntent.putExtra("errMsg", changePasswordResponseData.getResponseFailureReason());
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }
}
