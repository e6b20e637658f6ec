/*
 * Lets the ambassador choose a year and a month, plus a payment cycle when the session enables it,
 * and shows the salary report for that choice. setViews builds the year list from 2019 onward and
 * chains the spinner listeners: picking a year rebuilds the month list in place and selects its
 * last entry, and picking a month sends a request. With payment cycles off, the month choice posts
 * straight to the salary report with an empty cycle. With them on, it first loads the cycle list,
 * and the report is requested when the cycle spinner reports a selection. setData shows the
 * sign-colored total and the rows, or the no-data text.
 */
package com.draleren.ambassador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.PaymentsAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.Paymentcycle;
import com.draleren.ambassador.datamodels.Payments;
import com.draleren.ambassador.datamodels.ReportModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListActivity extends NavigationDrawerActivity {
    private PaymentListActivity mPaymentListActivityContext;
    private RecyclerView mReportListRv;
    private TextView mNoDataTv;
    /**
     * Holds 1-based month numbers kept in step with mMonthTextList, so index i of one matches
     * index i of the other and a spinner position maps straight to a month number.
     */
    private ArrayList<Integer> mMonthList;
    private ArrayList<String> mMonthTextList;
    private Spinner mYearSp, mCycleSp, mMonthSp;
    private String mMonthText;
    private ArrayList<Integer> mYearList;
    private String[] mMonthName;
    private TextView mTotalAmountTv;
    private boolean mInitialised;
    /**
     * Cycle strings from the last successful cycle request; the cycle spinner's position picks the
     * one sent as payment_cycle_range.
     */
    private List<String> mPaymentcycleList;
    private ConstraintLayout cl_main;
    private ArrayAdapter<String> mCycleAdapter, mMonthAdapter;
    private LinearLayout mCycle_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_payment_list, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.payment_lbl));
        mPaymentListActivityContext = this;
        setViews();
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    private void setViews() {
        View paymentLayout = findViewById(R.id.activity_payment_list_layout);
        cl_main = paymentLayout.findViewById(R.id.cl_main);
        mNoDataTv = paymentLayout.findViewById(R.id.activity_payment_list_no_data_tv);
        mReportListRv = paymentLayout.findViewById(R.id.activity_payment_list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(mLayoutManager);
        mYearSp = findViewById(R.id.activity_payment_list_year_sp);
        mCycleSp = findViewById(R.id.activity_payment_list_cycle_sp);
        mCycle_ll = findViewById(R.id.activity_payment_list_cycle_ll);
        mMonthSp = findViewById(R.id.activity_payment_list_month_sp);
        mTotalAmountTv = findViewById(R.id.activity_payment_list_amount_tv);
        mYearList = new ArrayList<>();
        mMonthTextList = new ArrayList<>();
        mMonthList = new ArrayList<>();
        int month;
        Calendar calendar = Calendar.getInstance();
        // Years run from 2019 through the current year, except in January (MONTH == 0), when the
        // current year is left out: in January of year Y the list ends at Y-1, and in any other
        // month at Y.
        for (int yearDiff = 2019; yearDiff <= calendar.get(Calendar.YEAR); yearDiff++) {
            if (calendar.get(Calendar.MONTH) == 0 && yearDiff < calendar.get(Calendar.YEAR)) {
                mYearList.add(yearDiff);
            } else if (calendar.get(Calendar.MONTH) != 0) {
                mYearList.add(yearDiff);
            }
        }
        ArrayAdapter<Integer> mYearAdapter = new ArrayAdapter<>(PaymentListActivity.this,
                android.R.layout.simple_list_item_1, mYearList);
        mYearSp.setAdapter(mYearAdapter);
        mMonthName = getResources().getStringArray(R.array.month_list);
        // A new adapter selects position 0, which holds 2019, so the first month list is May
        // through December: numbers 5 then 6..12, with names at indexes 4..11.
        if (mYearSp.getSelectedItem().equals(2019)) {
            mMonthList.add(5);
            month = 4;
            mMonthText = mMonthName[month];
            mMonthTextList.add(mMonthText);
            for (int i = 5; i < 12; i++) {
                mMonthList.add(i + 1);
                mMonthText = mMonthName[i];
                mMonthTextList.add(mMonthText);
            }
        }
        // The adapter wraps mMonthTextList itself, so later clear-and-add on that list followed by
        // notifyDataSetChanged updates the spinner without a new adapter.
        if (mMonthTextList != null && mMonthTextList.size() > 0) {
            mMonthAdapter = new ArrayAdapter<>(PaymentListActivity.this,
                    android.R.layout.simple_list_item_1, mMonthTextList);
            mMonthSp.setAdapter(mMonthAdapter);
        }
        mYearSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Both lists are cleared in place rather than replaced, because the month adapter
                // holds this same list object.
                mMonthList.clear();
                mMonthTextList.clear();
                Calendar calendar = Calendar.getInstance();
                // Three cases: 2019 gives May to December. The current year outside January gives
                // January up to the current month, so MONTH 3 yields numbers 1..4. Any other year
                // gives all twelve months.
                if (mYearList.get(position).equals(2019)) {
                    mMonthList.add(5);
                    mMonthText = mMonthName[4];
                    mMonthTextList.add(mMonthText);
                    for (int i = 5; i < 12; i++) {
                        mMonthList.add(i + 1);
                        mMonthText = mMonthName[i];
                        mMonthTextList.add(mMonthText);
                    }
                } else if (calendar.get(Calendar.MONTH) != 0
                        && ((Integer) mYearSp.getSelectedItem()).intValue() == calendar.get(Calendar.YEAR)) {
                    for (int i = 0; i <= calendar.get(Calendar.MONTH); i++) {
                        mMonthList.add(i + 1);
                        mMonthText = mMonthName[i];
                        mMonthTextList.add(mMonthText);
                    }
                } else {
                    for (int i = 0; i < 12; i++) {
                        mMonthList.add(i + 1);
                        mMonthText = mMonthName[i];
                        mMonthTextList.add(mMonthText);
                    }
                }
                mMonthAdapter.notifyDataSetChanged();
                // Picking the last entry makes the latest listed month the default, and that
                // choice drives the month listener's request.
                mMonthSp.setSelection(mMonthList.size() - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mMonthSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mMonthTextList != null){
                    // The session flag decides whether a month choice loads the cycle list first
                    // or asks for the report directly.
                    if (SessionManager.INSTANCE.getShowPaymentCycle()){
                        // Loads only the cycles for this month and year; the report itself is
                        // requested later from the cycle spinner's listener.
                        getData(mMonthList.get(position), (Integer) mYearSp.getSelectedItem());
                        mCycleSp.setVisibility(View.VISIBLE);
                        mCycle_ll.setVisibility(View.VISIBLE);
                    }else {
                        // An empty string is sent as payment_cycle_range when cycles are turned
                        // off.
                        getData(mMonthList.get(mMonthSp.getSelectedItemPosition()), (Integer) mYearSp.getSelectedItem(), "");
                        mCycleSp.setVisibility(View.GONE);
                        mCycle_ll.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mCycleSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is requested until a cycle list has loaded, and the month and year sent
                // are the ones currently shown in their spinners.
                if (mPaymentcycleList != null && mPaymentcycleList.size() > 0 && mMonthTextList != null) {
                    getData(mMonthList.get(mMonthSp.getSelectedItemPosition()), (Integer) mYearSp.getSelectedItem(), mPaymentcycleList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting the last year runs the year listener, which rebuilds the months and starts the
        // chain of requests.
        mYearSp.setSelection(mYearList.size() - 1);
    }

    /**
     * Posts amb_id, month, year and payment_cycle_range as JSON to REQUEST_SALARY_REPORT. The
     * reply is read once as BaseModel for its success flag and message, and then again in full by
     * setData.
     */
    private void getData(int month, int year, String cycle) {
        JSONObject request = new JSONObject();
        try {
            request.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            request.put("month", month);
            request.put("year", year);
            request.put("payment_cycle_range", cycle);
            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.REQUEST_SALARY_REPORT, request.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String error, String debugTag) {
                            UtilityMethods.showToast(PaymentListActivity.this, error);
                            hideProgressBar();
                        }

                        @Override
                        public void onSuccess(String response, String debugTag) {
                            hideProgressBar();
                            try {
                                BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                                if (baseModel.getSuccess()) {
                                    setData(response);
                                } else {
                                    UtilityMethods.showToast(PaymentListActivity.this, baseModel.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse errors reach the user as a toast carrying the exception
                                // message.
                                UtilityMethods.showToast(mPaymentListActivityContext, e.getMessage(),1);
                            }
                        }
                    }, 2);
            // The progress bar is shown after the call is queued, and both callbacks hide it.
            showProgressBar();
        } catch (JSONException e1) {
            // If a put fails, no request is sent, and because showProgressBar sits after the call
            // in the same try, no progress bar is shown either.
            e1.printStackTrace();
        }
    }

    /**
     * Posts amb_id, month and year to PAYMENT_CYCLE. On success it replaces mPaymentcycleList and
     * gives the cycle spinner a new adapter; a false success flag leaves the spinner as it was,
     * with no message.
     */
    private void getData(int month, int year) {
        JSONObject request = new JSONObject();
        try {
            request.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
            request.put("month", month);
            request.put("year", year);
            AmbassadorApp.getInstance().httpJsonRequest(this, Urls.PAYMENT_CYCLE, request.toString(),
                    new OnHttpRequestCompleted() {
                        @Override
                        public void onFailure(String error, String debugTag) {
                            UtilityMethods.showToast(PaymentListActivity.this, error);
                            hideProgressBar();
                        }

                        @Override
                        public void onSuccess(String jsonObject, String debugTag) {
                            try {
                                hideProgressBar();
                                Paymentcycle response = new Gson().fromJson(jsonObject, Paymentcycle.class);
                                if (response.getSuccess()){
                                    mPaymentcycleList = response.getData();
                                    mCycleAdapter = new ArrayAdapter<>(mPaymentListActivityContext,
                                            android.R.layout.simple_list_item_1, mPaymentcycleList);
                                    mCycleSp.setAdapter(mCycleAdapter);
                                    mCycleAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                UtilityMethods.showToast(mPaymentListActivityContext, e.getMessage(),1);
                            }
                        }
                    }, 2);
            showProgressBar();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void sendChat() {
        getData(mMonthList.size() - 1, (Integer) mYearSp.getSelectedItem());
    }

    /**
     * Parses the reply as Payments, whose data carries the row list and the total amount text.
     */
    private void setData(String jsonObject) {
        try {
            Payments response = new Gson().fromJson(jsonObject, Payments.class);
            if (response != null) {
                // A null or empty row list hides the main layout and shows the no-data text,
                // leaving the previous total and rows in place underneath.
                if (response.getData().getDataList() != null && response.getData().getDataList().size() > 0) {
                    // The total is formatted through rs_amount with the session's currency symbol
                    // placed before the amount text.
                    mTotalAmountTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencySymbol(),
                            String.valueOf(response.getData().getTotalAmount())));
                    // Color follows the sign in the text: "-250" turns red and "250" turns green;
                    // a null total keeps whatever color was set before.
                    if (response.getData().getTotalAmount() != null){
                        if (!response.getData().getTotalAmount().contains("-")){
                            mTotalAmountTv.setTextColor(getResources().getColor(R.color.customer_cash_green));
                        }else {
                            mTotalAmountTv.setTextColor(getResources().getColor(R.color.customer_cash_red));
                        }
                    }
                    ArrayList<ReportModel.Data.TitleValue> reportList = response.getData().getDataList();
                    // A fresh adapter on each reply replaces the previously shown rows.
                    PaymentsAdapter mAdapter = new PaymentsAdapter(this, reportList);
                    mReportListRv.setAdapter(mAdapter);
                    mInitialised = true;
                    cl_main.setVisibility(View.VISIBLE);
                    mNoDataTv.setVisibility(View.GONE);
                } else {
                    mNoDataTv.setVisibility(View.VISIBLE);
                    cl_main.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilityMethods.showToast(mPaymentListActivityContext, e.getMessage(),1);
        }
    }
}
