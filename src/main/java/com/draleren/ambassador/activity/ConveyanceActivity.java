/*
 * Loads the signed-in ambassador's conveyance report from the server and shows it as a list, or
 * shows an empty-state label when there are no rows. onCreate inflates the report layout into the
 * drawer's content area, then calls setViews before sendChat, so the list view exists before any
 * response can arrive. sendChat posts a report request with report type 3. Its success callback
 * reads the response once to check the success flag, then setData parses it again as a ReportModel
 * to fill the list.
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

public class ConveyanceActivity extends NavigationDrawerActivity {


	private static final String TAG = ConveyanceActivity.class.getSimpleName();


	private TextView mNoDataTv;
	private RecyclerView mReportListRv;

	private boolean mReload;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Attaching to getContentView() puts this layout inside the drawer's container, and
		// setViews only finds its views after this call.
		getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
		setActionToolbarHomeShow();
		setToolbarTitle(getString(R.string.conveyance_lbl));

		setViews();
		sendChat();
		startEndShiftTimer(this);
		startNextDayAttendanceTimer(this);

		showbirthdayDialog(this);

	}

	/**
	 * Looks up views under the inflated root; without a LayoutManager the RecyclerView would show
	 * no rows.
	 */
	private void setViews() {

		View view = findViewById(R.id.activity_reports_layout);
		mNoDataTv = view.findViewById(R.id.activity_reports_no_data_tv);
		mReportListRv = view.findViewById(R.id.activity_reports_list_rv);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		mReportListRv.setLayoutManager(llm);

	}

	/**
	 * The body is {"amb_id": <session id>, "report_type": 3}; if a put throws, the trace is
	 * printed and whatever was built is still sent.
	 */
	public void sendChat() {


		JSONObject obj = new JSONObject();
		try {
			obj.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
			obj.put("report_type", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_REPORT, obj.toString(), new OnHttpRequestCompleted() {
			@Override
			public void onFailure(String msg, String msgCode) {

				UtilityMethods.showToast(ConveyanceActivity.this, msg);
				hideProgressBar();
			}

			@Override
			public void onSuccess(String response, String msgCode) {
				hideProgressBar();

				// Only the success flag and message are read here; on failure the server message
				// is toasted and the list is left as it was.
				BaseModel obj = new Gson().fromJson(response, BaseModel.class);
				if (obj.getSuccess()) {
					setData(response);
				} else {
					UtilityMethods.showToast(ConveyanceActivity.this, obj.getMsg());
				}
			}

		}, 2);
		// Shown after the request is issued; both callbacks hide it again.
		showProgressBar();


	}

	/**
	 * A null report or data changes nothing; a non-empty list gets a new adapter on each call; a
	 * null or empty list makes the no-data label visible. Parsing errors are caught and printed.
	 */
	private void setData(String response) {

		Log.i(TAG, response);
		try {

			ReportModel report = new Gson().fromJson(response, ReportModel.class);

			if (report != null) {

				ReportModel.Data data = report.getData();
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
