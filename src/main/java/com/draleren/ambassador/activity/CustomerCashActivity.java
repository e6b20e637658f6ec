/*
 * Shows the ambassador's customer-cash report, grouped by entry type, and tracks which items the
 * user has checked. sendChat puts the session's ambassador id into a URL template and sends a
 * request with no body. setData rebuilds the adapter from the parsed CustomerCash and keeps each
 * type's item list in fields. The adapter calls onItemSelected and onItemRemoved with a type and a
 * position. These flip the item's checked flag, update the matching selection list, hand that list
 * back to the adapter and refresh it. A result with request code 1000 and RESULT_OK shows the
 * returned "msg" extra and reloads the report.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.CustomerCashAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CustomerCash;
import com.draleren.ambassador.datamodels.CustomerCash.Data.ReportList;
import com.draleren.ambassador.datamodels.CustomerCash.Data.ReportList.Item;
import com.draleren.ambassador.listeners.OnCustomerCashItemSelectedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class CustomerCashActivity extends NavigationDrawerActivity implements OnCustomerCashItemSelectedListener {


	private static final String TAG = CustomerCashActivity.class.getSimpleName();


	/**
	 * Item lists taken from the latest response; positions from the adapter index into these by
	 * type.
	 */
	private ArrayList<CustomerCash.Data.ReportList.Item> mCustomerCashItemList;
	private ArrayList<Item> mCustomerCashRejectedItemList;
	/**
	 * The same selection list objects are given to the adapter's constructor and passed again
	 * after each change.
	 */
	private ArrayList<Item> mSelectedCustomerCashItemList;
	private ArrayList<Item> mSelectedRejectedCustomerCashItemList;

	/**
	 * Compared against ReportList.getType(); in the item callbacks any type other than 1 is
	 * handled as regular customer cash.
	 */
	private static final int CUSTOMER_CASH_REJECTED_TYPE = 1;
	private static final int CUSTOMER_CASH_TYPE = 2;

	private CustomerCashAdapter mCustomerCashAdapter;


	private TextView mNoDataTv;
	private RecyclerView mReportListRv;

	private boolean mReload;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		getLayoutInflater().inflate(R.layout.activity_customer_cash, getContentView(), true);
		setActionToolbarHomeShow();
		setToolbarTitle(getString(R.string.customer_cash_menu_lbl));

		// Created before the first load so setData's clear() and the item callbacks never meet a
		// null list.
		mCustomerCashItemList = new ArrayList<>();
		mCustomerCashRejectedItemList = new ArrayList<>();
		mSelectedCustomerCashItemList = new ArrayList<>();
		mSelectedRejectedCustomerCashItemList = new ArrayList<>();

		setViews();
		sendChat();
		startEndShiftTimer(this);
		startNextDayAttendanceTimer(this);

		showbirthdayDialog(this);


	}

	private void setViews() {

		View view = findViewById(R.id.activity_customer_cash_layout);
		mNoDataTv = view.findViewById(R.id.activity_customer_cash_no_data_tv);
		mReportListRv = view.findViewById(R.id.activity_customer_cash_list_rv);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		mReportListRv.setLayoutManager(llm);

	}

	public void sendChat() {


		// Ambassador id is formatted into the URL, so the request body is null.
		String url = String.format(Urls.REQUEST_CUSTOMER_CASH_REPORT, SessionManager.INSTANCE.getAmbassadorId());
		AmbassadorApp.getInstance().httpJsonRequest(this, url, null, new OnHttpRequestCompleted() {
			@Override
			public void onFailure(String msg, String msgCode) {

				UtilityMethods.showToast(CustomerCashActivity.this, msg);
				hideProgressBar();
			}

			@Override
			public void onSuccess(String response, String msgCode) {
				hideProgressBar();

				BaseModel obj = new Gson().fromJson(response, BaseModel.class);
				if (obj.getSuccess()) {
					setData(response);
				} else {
					UtilityMethods.showToast(CustomerCashActivity.this, obj.getMsg());
				}
			}

		}, 1);
		showProgressBar();


	}

	private void setData(String response) {

		Log.i(TAG, response);
		try {

			// Selections reset on every load, so a reload from onActivityResult starts with
			// nothing checked.
			mSelectedCustomerCashItemList.clear();
			mSelectedRejectedCustomerCashItemList.clear();

			CustomerCash report = new Gson().fromJson(response, CustomerCash.class);

			if (report != null) {

				if (report.getSuccess()) {

					// If getData() returns null, the exception is caught below and the screen
					// stays as it was.
					ArrayList<ReportList> reportList = report.getData().getReportList();

					if (reportList != null && report.getData().getReportList().size() > 0) {

						// Entries are matched by type, and a later entry of the same type
						// overwrites an earlier one; e.g. types [2, 1] take the regular list from
						// index 0 and the rejected list from index 1. A type missing from the
						// response keeps its previous list.
						for (int i = 0; i < report.getData().getReportList().size(); i++) {

							if (report.getData().getReportList().get(i).getType() == CUSTOMER_CASH_TYPE) {

								mCustomerCashItemList = report.getData().getReportList().get(i).getCustomerCashItemsList();

							}

							if (report.getData().getReportList().get(i).getType() == CUSTOMER_CASH_REJECTED_TYPE) {

								mCustomerCashRejectedItemList = report.getData().getReportList().get(i).getCustomerCashItemsList();

							}
						}
						// The adapter gets the full report list, this activity as the selection
						// listener, and both selection lists.
						mCustomerCashAdapter = new CustomerCashAdapter(this, report.getData().getReportList(), this, mSelectedCustomerCashItemList, mSelectedRejectedCustomerCashItemList);
						mReportListRv.setAdapter(mCustomerCashAdapter);
						mNoDataTv.setVisibility(View.GONE);


					} else {
						// Detaching the adapter clears rows left from an earlier load before the
						// empty label is shown.
						mReportListRv.setAdapter(null);
						mNoDataTv.setVisibility(View.VISIBLE);

					}
				} else {
					UtilityMethods.showToast(this, report.getMsg());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * For example, type 1 with position 0 checks the first rejected item and appends it to the
	 * rejected selection. add() does not check for duplicates.
	 */
	@Override
	public void onItemSelected(int adapterType, int position) {

		if (adapterType == CUSTOMER_CASH_REJECTED_TYPE) {
			mCustomerCashRejectedItemList.get(position).setChecked(true);
			mSelectedRejectedCustomerCashItemList.add(mCustomerCashRejectedItemList.get(position));
			mCustomerCashAdapter.setSelectedRejectedCustomerCash(mSelectedRejectedCustomerCashItemList);
		} else {
			mCustomerCashItemList.get(position).setChecked(true);
			mSelectedCustomerCashItemList.add(mCustomerCashItemList.get(position));
			mCustomerCashAdapter.setSelectedCustomerCash(mSelectedCustomerCashItemList);

		}

		mCustomerCashAdapter.notifyDataSetChanged();
	}

	/**
	 * ArrayList.remove(Object) drops only the first element equal to the item at that position.
	 */
	@Override
	public void onItemRemoved(int adapterType, int position) {

		if (adapterType == CUSTOMER_CASH_REJECTED_TYPE) {
			mCustomerCashRejectedItemList.get(position).setChecked(false);
			mSelectedRejectedCustomerCashItemList.remove(mCustomerCashRejectedItemList.get(position));
			mCustomerCashAdapter.setSelectedRejectedCustomerCash(mSelectedRejectedCustomerCashItemList);
		} else {
			mCustomerCashItemList.get(position).setChecked(false);
			mSelectedCustomerCashItemList.remove(mCustomerCashItemList.get(position));
			mCustomerCashAdapter.setSelectedCustomerCash(mSelectedCustomerCashItemList);

		}

		mCustomerCashAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// Both conditions must hold; the report is reloaded even when no intent data is returned.
		if (resultCode == RESULT_OK && requestCode == 1000) {

			if (data != null) {
				String msg = data.getStringExtra("msg");
				UtilityMethods.showToast(this, msg);
			}
			sendChat();

		}
	}
}
