package com.draleren.ambassador.activity;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.AcceptTaskLocationAdapter;
import com.draleren.ambassador.datamodels.Ambassador;

/** Screen 11: the ambassador confirms the vehicle's pickup at its location; the task moves on. */
public class PickupConfirmationActivity extends TaskStageActivity {

    @Override
    protected int getScreenId() {
        return 11;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pickup_confirmation;
    }

    @Override
    protected void showTask(Ambassador.Data data) {
        RecyclerView locationsRv = findViewById(R.id.activity_pickup_confirmation_locations_rv);
        locationsRv.setLayoutManager(new LinearLayoutManager(this));
        locationsRv.setAdapter(new AcceptTaskLocationAdapter(this, mTask.getLocationsList(), true, mTask));
        ((TextView) findViewById(R.id.activity_pickup_confirmation_customer_tv)).setText(mTask.getCustomerName());
        Button confirmBtn = findViewById(R.id.activity_pickup_confirmation_btn);
        confirmBtn.setText(mTask.getTaskBtnText());
        confirmBtn.setOnClickListener(v -> confirmNextStage(getString(R.string.confirm_text), null));
    }
}
