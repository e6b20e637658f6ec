/*
 * Shows one of two forms, chosen from the address state kept in SessionManager: a field to submit
 * a new address, or the old and new address with a PIN field to verify it. Both forms post JSON
 * with the ambassador id through sendToServer. sendToServer shows the server's message and runs a
 * Runnable from the caller only when the server reports success. Those Runnables update
 * SessionManager and switch the visible form, so submitting an address leads to the PIN form and a
 * verified PIN hides it.
 */
package com.draleren.ambassador.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to change address of ambassador
 * <ol>
 * <li>If no new address is set then activity will display view to change address</li>
 * <li>If new address is set and not verified then activity will display view to add pin</li>
 * </ol>
 */
public class ChangeAddressActivity extends NavigationDrawerActivity {

    private static final String TAG = "ChangeAddressActivity";

    private LinearLayout mChangeAddressLayout;
    private LinearLayout mVerifyAddressLayout;
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content of navigation activity
        getLayoutInflater().inflate(R.layout.activity_change_address, getContentView(), true);

        // Set action toolbar options to show
        setActionToolbarHomeShow();

        mChangeAddressLayout = findViewById(R.id.activity_change_address_change_layout);
        mVerifyAddressLayout = findViewById(R.id.activity_change_address_verify_layout);
        EditText addressTv = mChangeAddressLayout.findViewById(R.id.activity_change_address_etv);
        TextView oldAddressTv = mVerifyAddressLayout.findViewById(R.id.activity_change_address_old_address_etv);
        TextView newAddressTv = mVerifyAddressLayout.findViewById(R.id.activity_change_address_new_address_etv);
        EditText pinEtv = mVerifyAddressLayout.findViewById(R.id.activity_change_address_pin_etv);
        oldAddressTv.setText(SessionManager.INSTANCE.getAddress());
        String newAddress = SessionManager.INSTANCE.getNewAddress();
        newAddressTv.setText(newAddress);

        // There are three cases. A new address that is not yet verified shows the PIN form. No new
        // address shows the change form. A new address that is already verified shows neither
        // form, since both start hidden here.
        if (UtilityMethods.checkNotNull(newAddress) && !SessionManager.INSTANCE.getAddressVerified()) {
            mVerifyAddressLayout.setVisibility(View.VISIBLE);
        } else if (!UtilityMethods.checkNotNull(newAddress)) {
            mChangeAddressLayout.setVisibility(View.VISIBLE);
        }

        Button modifyBtn = mChangeAddressLayout.findViewById(R.id.activity_change_address_modify_btn);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read when the button is pressed and not checked here. An empty
                // value still opens the dialog but is dropped when OK is pressed.
                String address = addressTv.getText().toString();
                showConfirmDialog(address);
            }
        });

        Button verifyBtn = mVerifyAddressLayout.findViewById(R.id.activity_change_address_verify_pin_btn);
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PIN is ignored without any message, and no request is sent.
                if(UtilityMethods.checkNotNull(pinEtv.getText().toString())) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                        jsonObject.put("pin", pinEtv.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // show progress bar
                    showProgressBar();
                    // After a successful verification the flag is stored as "1" and the PIN form
                    // is hidden. The change form stays hidden, so the screen ends with neither
                    // form visible.
                    sendToServer(Urls.REQUEST_VERIFY_ADDRESS, jsonObject, new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.INSTANCE.setAddressVerified("1");
                            mVerifyAddressLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Show alert dialog to user to ask user to confirm modification of address
     *
     * @param address address provided by ambassador
     */
    private void showConfirmDialog(final String address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeAddressActivity.this);
        builder.setMessage(R.string.modify_address_confirmation_text);
        builder.setPositiveButton(getText(R.string.ok_lbl),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty address closes the dialog without a request, because the check
                        // runs only after OK is pressed.
                        if (UtilityMethods.checkNotNull(address)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                                jsonObject.put("address", address);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // show progress bar
                            showProgressBar();
                            sendToServer(Urls.REQUEST_CHANGE_ADDRESS, jsonObject, new Runnable() {
                                @Override
                                public void run() {
                                    // Storing the address with the flag "0" makes a later onCreate
                                    // take the PIN branch, so the user returns to verification
                                    // rather than the change form.
                                    SessionManager.INSTANCE.setNewAddress(address);
                                    SessionManager.INSTANCE.setAddressVerified("0");
                                    ((TextView) mVerifyAddressLayout.findViewById(R.id.activity_change_address_new_address_etv)).setText(address);
                                    // Swaps the forms in place, so the user can enter the PIN
                                    // without reopening the screen.
                                    mChangeAddressLayout.setVisibility(View.GONE);
                                    mVerifyAddressLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });

        builder.setNegativeButton(getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // close dialog
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Send the new address or its PIN to the server; its answer hides the progress bar and shows the server's message
     *
     * @param onSuccess moves the screen on when the server accepts it
     */
    private void sendToServer(String url, JSONObject jsonObject, final Runnable onSuccess) {
        // The server's message is shown whether or not it reports success. Only the onSuccess
        // Runnable decides whether SessionManager and the layouts change.
        AmbassadorApp.getInstance().httpJsonRequest(ChangeAddressActivity.this, url, jsonObject.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onSuccess(String responseString, String requestJson) {
                hideProgressBar();
                BaseModel baseModel = new Gson().fromJson(responseString, BaseModel.class);
                UtilityMethods.showToast(ChangeAddressActivity.this, baseModel.getMsg());
                // When success is false, the screen and SessionManager stay as they were, so the
                // user can retry from the same form.
                if (baseModel.getSuccess()) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(String errorMessage, String requestJson) {
                // A failed request hides the progress bar and changes nothing else.
                UtilityMethods.showToast(ChangeAddressActivity.this, errorMessage);
                hideProgressBar();
            }
        }, 2);
    }
}
