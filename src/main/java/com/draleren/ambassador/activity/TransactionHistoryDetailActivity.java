/*
 * Shows one payment history record from the "payment_history" intent extra, splitting its notes
 * and date strings into separate labels. Fields with no source are filled with a dash. The device
 * id and the currency symbol come from SessionManager.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.HistoryDetails;

public class TransactionHistoryDetailActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_transaction_history_detail, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.transactions_details_lbl));
        Intent intent = getIntent();
        if (intent != null) {
            setViewsAndData(intent.getParcelableExtra("payment_history"));
        }
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    /**
     * @param historyDetails object of history
     */
    private void setViewsAndData(HistoryDetails historyDetails) {
        TextView dateTv, customerNameTv, mobileTv, emailTv, nameTv, qidTv, cardTv, midTv, deviceTv, timeTv, tidTv, authTv, brandTv, amtTv;
        dateTv = findViewById(R.id.activity_transaction_details_date_tv);
        customerNameTv = findViewById(R.id.activity_transaction_details_customer_name_tv);
        mobileTv = findViewById(R.id.activity_transaction_details_mobile_tv);
        emailTv = findViewById(R.id.activity_transaction_details_email_tv);
        nameTv = findViewById(R.id.activity_transaction_details_name_tv);
        qidTv = findViewById(R.id.activity_transaction_details_qid_tv);
        cardTv = findViewById(R.id.activity_transaction_details_card_tv);
        midTv = findViewById(R.id.activity_transaction_details_mid_tv);
        deviceTv = findViewById(R.id.activity_transaction_details_device_tv);
        timeTv = findViewById(R.id.activity_transaction_details_time_tv);
        tidTv = findViewById(R.id.activity_transaction_details_tid_tv);
        authTv = findViewById(R.id.activity_transaction_details_auth_tv);
        brandTv = findViewById(R.id.activity_transaction_details_brand_tv);
        amtTv = findViewById(R.id.activity_transaction_details_amt_tv);
        if (historyDetails != null) {
            String notes = historyDetails.TrxNotes;
            // Notes with exactly three comma-separated parts are read in the order name, customer
            // name, mobile. Any other shape puts the whole text in the name field.
            String[] splitMethod = notes.split("\\,");
            if (splitMethod.length == 3) {
                customerNameTv.setText(splitMethod[1]);
                mobileTv.setText(splitMethod[2]);
                nameTv.setText(splitMethod[0]);
            } else {
                nameTv.setText(notes);
            }
            emailTv.setText(getString(R.string.dash));
            tidTv.setText(getString(R.string.dash));
            midTv.setText(getString(R.string.dash));

            String date = historyDetails.TrxDate;
            // The date is split on runs of whitespace. Tokens 0 to 2 form the date label and
            // tokens 3 to 4 the time label, so at least five tokens are expected.
            splitMethod = date.split("\\s+");
            dateTv.setText(splitMethod[0] + " " + splitMethod[1] + " " + splitMethod[2]);
            timeTv.setText(splitMethod[3] + " " + splitMethod[4]);

            qidTv.setText(historyDetails.MerchantInvoice);
            cardTv.setText(historyDetails.CardLastFourDigits);
            deviceTv.setText(SessionManager.INSTANCE.getMSwipeId());
            authTv.setText(historyDetails.AuthNo);
            brandTv.setText(historyDetails.TrxType);
            // The amount is shown through a two-argument string resource, with the session
            // currency symbol as the first argument and the transaction amount as the second.
            amtTv.setText(getString(R.string.string_two_inputs, SessionManager.INSTANCE.getCurrencySymbol(), historyDetails.TrxAmount));
        }
    }
}
