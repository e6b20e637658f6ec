/*
 * Lists payment history records passed in the intent under "payment_history" in a vertical
 * RecyclerView. A click opens the detail screen, passing the clicked view's id as "indexNo". On
 * creation it also starts the shift and attendance timers and the birthday dialog from the base
 * drawer activity.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.PaymentHistoryAdapter;
import com.draleren.ambassador.datamodels.HistoryDetails;

import java.util.ArrayList;

public class TransactionHistoryActivity extends NavigationDrawerActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_transaction_history, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.transaction_history_lbl));
        ArrayList<HistoryDetails> historyDetailsArrayList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            // The empty list is a fallback that is replaced whenever an intent is present.
            historyDetailsArrayList = intent.getParcelableArrayListExtra("payment_history");
        }
        RecyclerView recyclerView = findViewById(R.id.activity_transaction_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PaymentHistoryAdapter paymentHistoryAdapter = new PaymentHistoryAdapter(this, historyDetailsArrayList);
        recyclerView.setAdapter(paymentHistoryAdapter);
        startEndShiftTimer(this);
        startNextDayAttendanceTimer(this);
        showbirthdayDialog(this);
    }

    @Override
    public void onClick(View view) {
        // The view id itself is what gets forwarded as the index, so the adapter's item views must
        // carry the intended ids.
        int indexNo = view.getId();
        Intent intent = new Intent(this, TransactionHistoryDetailActivity.class);
        intent.putExtra("indexNo", indexNo);
        startActivity(intent);
        System.out.println("ClickedID: " + indexNo);
    }
}
