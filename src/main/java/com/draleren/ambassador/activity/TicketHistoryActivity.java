/*
 * Lists tickets. onCreate parses the "data" intent extra with Gson into a ReportModel and binds
 * its report list to a vertically scrolling RecyclerView through ReportAdapter. The end-shift
 * timer, the next-day attendance timer and the birthday dialog start only when that list has
 * entries; otherwise a toast reports that there are no tickets.
 */
package com.draleren.ambassador.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.ReportAdapter;
import com.draleren.ambassador.datamodels.ReportModel;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class TicketHistoryActivity extends NavigationDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_ticket_history, getContentView(), true);
        setActionToolbarHomeShow();
        getTitleTextView().setText(getString(R.string.ticket_lbl));
        // Any extras at all lead into parsing. If "data" is absent, Gson returns null for a null
        // string, and the screen stays empty with no toast.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final String data = getIntent().getStringExtra("data");
            Gson gson = new Gson();
            ReportModel reportModel = gson.fromJson(data, ReportModel.class);
            if(reportModel!=null){
                // A ReportModel whose data part is null throws here.
                ArrayList<ArrayList<ReportModel.Data.TitleValue>> calenderStepsDataList=reportModel.getData().getReportList();
                if(calenderStepsDataList!=null && calenderStepsDataList.size()>0){
                    RecyclerView reportRecyclerView = findViewById(R.id.activity_ticket_history_rv);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    reportRecyclerView.setLayoutManager(layoutManager);
                    ReportAdapter adapter = new ReportAdapter(this,calenderStepsDataList);
                    reportRecyclerView.setAdapter(adapter);

                    //starting checking end shift timer
                    startEndShiftTimer(this);
                    startNextDayAttendanceTimer(this);
                    showbirthdayDialog(this);
                }else{
                   // On this path no timers start and no birthday dialog is shown.
                   UtilityMethods.showToast(this,getString(R.string.no_tickets));
                }
            }


        }
    }
}
