package com.draleren.ambassador.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.ReportAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.ReportModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show bank details reports of the ambassador.
 */
public class BankDetailsActivity extends NavigationDrawerActivity {

    private static final String TAG = "ConveyanceActivity";

    private RecyclerView mReportListRv;
    private TextView mNoDataTv;
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content of navigation activity
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);

        // Set action toolbar options to show
        setActionToolbarHomeShow();

        // Set title of toolbar
        setToolbarTitle(getString(R.string.bank_details_lbl));

        // Must run before sendChat, because the response callbacks write to the list and no-data
        // views.
        setViews();
        sendChat();
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    /**
     * Initializing views
     */
    private void setViews() {
        View view = findViewById(R.id.activity_reports_layout);
        mNoDataTv = view.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = view.findViewById(R.id.activity_reports_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(layoutManager);
    }
    /**
     * Asks the server for report type 23. The type number is the only field that differs from the
     * attendance screen's request.
     */
    public void sendChat(){
        // create json object for report request
        JSONObject jsonObject = new JSONObject();

        // If a put fails, the request is still sent with whatever fields were added.
        try {
            // add ambassador id in JSON object to sent to server
            jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            jsonObject.put("report_type", 23);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Both callbacks hide the progress bar that is shown once the request has been started.
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_REPORT, jsonObject.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String error, String singleUseToken) {
                UtilityMethods.showToast(BankDetailsActivity.this, error);
                hideProgressBar();
            }

            @Override
            public void onSuccess(String jsonResponse, String singleUseToken) {
                hideProgressBar();

                // parse jsonResponse to BaseModel object
                Gson gson = new Gson();
                BaseModel base = gson.fromJson(jsonResponse, BaseModel.class);

                // check success of response
                if (base.getSuccess()) {
                    setData(jsonResponse);
                } else {
                    // display error message
                    UtilityMethods.showToast(BankDetailsActivity.this, base.getMsg());
                }
            }
        }, 2);
        showProgressBar();
    }

    /**
     * This method set data to views to show to user
     *
     * @param jsonResponse response received from server
     */
    private void setData(String jsonResponse) {
        // Logs a fixed line instead of the response body.
        Log.i(TAG, "Bank details report received");
        try {
            // parse jsonResponse to ReportModel object
            Gson gson = new Gson();
            ReportModel reportModel = gson.fromJson(jsonResponse, ReportModel.class);

            if (reportModel != null) {
                ReportModel.Data data = reportModel.getData();
                if (data != null) {
                    // A missing or empty list shows the no-data text. A null data object shows
                    // neither the list nor that text.
                    if (data.getReportList() != null && data.getReportList().size() > 0) {
                        // create adapter for report list, and set it to list view
                        ReportAdapter reportAdapter = new ReportAdapter(BankDetailsActivity.this, data.getReportList());
                        mReportListRv.setAdapter(reportAdapter);
                    } else {
                        // show no data text view to user
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
