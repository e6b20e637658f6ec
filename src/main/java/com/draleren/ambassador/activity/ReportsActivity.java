/*
 * Displays a list of report rows in a RecyclerView, with the rows coming either from JSON passed
 * in the launching intent or from a server request. onCreate inflates the layout and binds the
 * views, then picks a path. If a "data" extra is present, it is parsed straight away under the
 * ticket history title. Otherwise a non-zero "report_type" extra picks the toolbar title, and
 * sendChat asks the server for that report type. Both paths end in setData, which fills the
 * adapter or reveals the no-data text. The shift, attendance and birthday helpers run after
 * whichever path was taken.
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

public class ReportsActivity extends NavigationDrawerActivity  {

    private static final String TAG = "ReportsActivity";

    private TextView mNoDataTv;
    private RecyclerView mReportListRv;

    //datamembers
    private int mReportType;
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is attached into the drawer's content container, so setViews can only
        // find its views after this inflation.
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setViews();

        // A non-empty "data" string takes priority, and the report_type extra is then ignored and
        // no request is sent.
        if(getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if(UtilityMethods.checkNotNull(data)) {
                setData(data);
                setToolbarTitle(getString(R.string.ticket_history_lbl));
            } else {
                mReportType = getIntent().getIntExtra("report_type", 0);
                // A report type of 0 means none was given; nothing is requested then
                if (mReportType != 0) {
                    // The title is chosen by report type code; for example, type 3 shows the
                    // conveyance title, and any unlisted non-zero code such as 5 falls to the
                    // generic reports title.
                    switch (mReportType) {

                        case 2:
                            setToolbarTitle(getString(R.string.customer_cash_menu_lbl));
                            break;

                        case 3:
                            setToolbarTitle(getString(R.string.conveyance_lbl));
                            break;

                        case 23:
                            setToolbarTitle(getString(R.string.bank_details_lbl));
                            break;

                        case 28:
                            setToolbarTitle(getString(R.string.additions_menu_lbl));
                            break;

                        case 24:
                            setToolbarTitle(getString(R.string.attendance_menu_lbl));
                            break;

                        case 1:
                            setToolbarTitle(getString(R.string.tasks_history_lbl));
                            break;

                        default:
                            setToolbarTitle(getString(R.string.reports_lbl));
                            break;

                    }
                    // Runs only after the title is set, so the title is visible while the progress
                    // bar shows.
                    sendChat();
                }
            }
        }

        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    private void setViews() {
        View rootView = findViewById(R.id.activity_reports_layout);
        mNoDataTv = (TextView) rootView.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = (RecyclerView) rootView.findViewById(R.id.activity_reports_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(layoutManager);
    }

    /**
     * Posts the session's ambassador id and the current mReportType to the report endpoint, so
     * mReportType must be set before calling.
     */
    public void sendChat() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            jsonObject.put("report_type", mReportType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressBar();
        AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_REPORT, jsonObject.toString(), new OnHttpRequestCompleted() {

            @Override
            public void onSuccess(String result, String url) {
                hideProgressBar();
                BaseModel obj = new Gson().fromJson(result, BaseModel.class);
                // Only a successful envelope is handed on, and setData then parses the same raw
                // text again as a full ReportModel.
                if (obj.getSuccess()) {
                    setData(result);
                } else {
                    UtilityMethods.showToast(ReportsActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onFailure(String result, String msg) {
                // On failure the toast shows the first callback argument, and the progress bar is
                // hidden on both outcomes.
                UtilityMethods.showToast(ReportsActivity.this, result);
                hideProgressBar();
            }
        }, 2);

    }

    /**
     * Parses the JSON as a ReportModel and builds a fresh ReportAdapter from the report list. A
     * null or empty list shows the no-data text instead, while a null data block shows neither the
     * list nor the text.
     */
    private void setData(String result) {
        Log.i(TAG, "Report received");
        try {
            ReportModel obj = new Gson().fromJson(result, ReportModel.class);
            if (obj != null) {
                if (obj.getSuccess()) {
                    ReportModel.Data data = obj.getData();
                    if(data != null) {

                        if (data.getReportList() != null && data.getReportList().size()> 0 ) {
                            ReportAdapter adapter = new ReportAdapter(this, data.getReportList());
                            mReportListRv.setAdapter(adapter);
                        } else {
                            mNoDataTv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    UtilityMethods.showToast(this, obj.getMsg());
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

}
