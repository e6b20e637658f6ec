/*
 * Fetches the ambassador's payout structure when the screen is created and shows it as an
 * expandable list. sendChat formats REQUEST_PAYOUT with the ambassador id, sends it with no body
 * and shows the progress bar. On success the reply is first read as BaseModel for its success
 * flag, then setData parses it as PayoutStructure and hands its payouts to a
 * PayoutExpandableListAdapter. The activity finishes itself in onStop.
 */
package com.draleren.ambassador.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.PayoutExpandableListAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.PayoutStructure;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class PayoutActivity extends NavigationDrawerActivity {
    private static final String TAG = "PayoutActivity";
    private String mPayoutInput;
    private ExpandableListView mExpListView;
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_payout, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.payout_lbl));
        mExpListView = findViewById(R.id.activity_payout_elv);
        sendChat();
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    /**
     * Both callbacks hide the progress bar; a failure shows the error text and a false success
     * flag shows the server's message.
     */
    public void sendChat() {
        String sendTaskUrl = Urls.REQUEST_PAYOUT;
        sendTaskUrl = String.format(sendTaskUrl,
                SessionManager.INSTANCE.getAmbassadorId());
        // The trailing 1 is the tag passed through to the callbacks.
        AmbassadorApp.getInstance().httpJsonRequest(this, sendTaskUrl, null,
                new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String error, String debugTag) {
                        UtilityMethods.showToast(PayoutActivity.this, error);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String jsonObject, String debugTag) {
                        hideProgressBar();
                        BaseModel response = new Gson().fromJson(jsonObject, BaseModel.class);
                        if (response.getSuccess()) {
                            setData(jsonObject);
                        } else {
                            UtilityMethods.showToast(PayoutActivity.this, response.getMsg());
                        }
                    }
                }, 1);
        showProgressBar();
    }

    private void setData(String jsonObject) {
        // Logs the full reply text under TAG before parsing.
        Log.i(TAG, jsonObject);
        try {
            PayoutStructure response = new Gson().fromJson(jsonObject, PayoutStructure.class);
            // When data is null no adapter is set, so the list stays as it was; parse errors are
            // only printed.
            if (response.getData() != null) {
                ArrayList<PayoutStructure.Data.Payout> payouts = response.getData().getPayout();
                PayoutExpandableListAdapter payoutExpandableListAdapter = new PayoutExpandableListAdapter(this, payouts);
                mExpListView.setAdapter(payoutExpandableListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here stops the activity from staying in the back stack once hidden, so opening
        // the screen again creates it anew and repeats the request.
        finish();
    }
}
