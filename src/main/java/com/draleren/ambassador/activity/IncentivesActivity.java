/*
 * Fetches the ambassador's incentive report and lists it. onCreate binds the list views, then
 * sendChat posts the ambassador id with report type 28 to the report endpoint. When the reply's
 * base success flag is true, setData parses it as ReportModel. It then shows the rows through
 * ReportAdapter or, when the list is null or empty, reveals the no-data text.
 */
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

public class IncentivesActivity extends NavigationDrawerActivity {
    /**
     * The tag is taken from ConveyanceActivity, so this screen's log lines appear under that class
     * name.
     */
    private static final String TAG = ConveyanceActivity.class.getSimpleName();
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    private boolean mReload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the shared reports layout; the toolbar title is what marks this as the incentives
        // screen.
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.additions_menu_lbl));
        setViews();
        sendChat();
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    private void setViews() {
        View reportsView = findViewById(R.id.activity_reports_layout);
        mNoDataTv = reportsView.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = reportsView.findViewById(R.id.activity_reports_list_rv);
        LinearLayoutManager consistencyLayoutManager = new LinearLayoutManager(IncentivesActivity.this);
        mReportListRv.setLayoutManager(consistencyLayoutManager);
    }

    public void sendChat() {
        JSONObject params = new JSONObject();
        try {
            // A JSONException from put is only printed; the request still goes out with whatever
            // fields were already added.
            params.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            params.put("report_type", 28);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_REPORT, params.toString(), new OnHttpRequestCompleted() {
            @Override
            public void onFailure(String message, String response) {
                UtilityMethods.showToast(IncentivesActivity.this, message);
                hideProgressBar();
            }

            @Override
            public void onSuccess(String result, String response) {
                hideProgressBar();
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(result, BaseModel.class);
                if (baseModel.getSuccess()) {
                    setData(result);
                } else {
                    UtilityMethods.showToast(IncentivesActivity.this, baseModel.getMsg());
                }
            }
        }, 2);
        showProgressBar();
    }

    private void setData(String result) {
        Log.i(TAG, result);
        // If data itself is missing, neither the list nor the no-data text changes; parse errors
        // are caught and printed.
        try {
            Gson gson = new Gson();
            ReportModel reportModel = gson.fromJson(result, ReportModel.class);
            if (reportModel != null) {
                ReportModel.Data data = reportModel.getData();
                if (data != null) {
                    if (data.getReportList() != null && data.getReportList().size() > 0) {
                        ReportAdapter reportAdapter = new ReportAdapter(this, data.getReportList());
                        mReportListRv.setAdapter(reportAdapter);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
