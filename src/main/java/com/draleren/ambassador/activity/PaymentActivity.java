package com.draleren.ambassador.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Ambassador;
import com.draleren.ambassador.datamodels.CustomerSvcInfo;

/**
 * Screen 4: the customer's payment. Shows the amount and its status; paid (online), or taken in cash
 * (any mode but card: the next stage has no transaction id), the button moves on; the card mode (2)
 * takes the card on the reader (MswipeActivity, which posts the next stage when approved).
 */
public class PaymentActivity extends TaskStageActivity {

    @Override
    protected int getScreenId() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    protected void showTask(Ambassador.Data data) {
        ((TextView) findViewById(R.id.activity_payment_customer_tv)).setText(mTask.getCustomerName());
        ((TextView) findViewById(R.id.activity_payment_amount_tv)).setText(getString(R.string.money_symbol_amount,
                mTask.getTaskCurrencySymbol(), String.valueOf(mTask.getInvoiceAmount())));
        ((TextView) findViewById(R.id.activity_payment_status_tv)).setText(mTask.getPaymentStatus());
        TextView errorTv = findViewById(R.id.activity_payment_error_tv);
        errorTv.setText(mTask.getPaymentError());
        errorTv.setVisibility(mTask.getPaymentError() != null ? View.VISIBLE : View.GONE);
        Button payBtn = findViewById(R.id.activity_payment_btn);
        payBtn.setText(mTask.getButtonText());
        payBtn.setOnClickListener(v -> {
            if (mTask.getPaymentDone() || mTask.getPaymentMethod() != 2) {
                confirmNextStage(getString(R.string.confirm_text), null);
                return;
            }
            CustomerSvcInfo customerInfo = new CustomerSvcInfo();
            customerInfo.setName(mTask.getCustomerName());
            customerInfo.setContactNo(mTask.getCustomerMobile());
            customerInfo.setCountryCode(mTask.getCountryCode());
            customerInfo.setQueueId(mTask.getQueueId());
            customerInfo.setInvoiceAmount(String.valueOf(mTask.getInvoiceAmount()));
            startActivity(new Intent(this, MswipeActivity.class)
                    .putExtra("customer_info", customerInfo).putExtra("queue_status", mTask.getQueueState()));
        });
    }
}
