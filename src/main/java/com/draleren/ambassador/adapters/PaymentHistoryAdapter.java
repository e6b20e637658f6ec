/*
 * Shows a list of past payment transactions, one row per HistoryDetails, and opens a detail screen
 * for the tapped row. onCreateViewHolder inflates the row layout and caches its four text views in
 * the holder. onBindViewHolder fills those views from the item at the given position and attaches
 * a click listener. The list is kept as the same reference the caller passed in, so changes to it
 * show only after the caller notifies the adapter.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.TransactionHistoryDetailActivity;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.HistoryDetails;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list, not a copy; if it is null, getItemCount reports zero rows.
     */
    private ArrayList<HistoryDetails> mHistoryDetailsList;
    /**
     * Used both to format strings from resources and to launch the detail activity.
     */
    private Activity mActivity;

    public PaymentHistoryAdapter(Activity activity, ArrayList<HistoryDetails> historyDetailsArrayList) {
        mHistoryDetailsList = historyDetailsArrayList;
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_history_item_layout, viewGroup, false);
        return new PaymentHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        PaymentHistoryViewHolder holder = (PaymentHistoryViewHolder) viewHolder;

        final HistoryDetails historyDetails = mHistoryDetailsList.get(i);

        // Every field passes through the value_string resource, so the final text shape of each
        // row is set in resources rather than here.
        holder.dateTv.setText(mActivity.getString(R.string.value_string, historyDetails.TrxDate));
        // The amount is first formatted with the session's currency symbol through amount_string,
        // then wrapped in value_string like the other fields.
        holder.amountTv.setText(mActivity.getString(R.string.value_string,
                mActivity.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencySymbol(), historyDetails.TrxAmount)));
        // Only the card's last four digits are shown, placed into the asteriks format.
        holder.cardTv.setText(mActivity.getString(R.string.value_string, mActivity.getString(R.string.asteriks, historyDetails.CardLastFourDigits)));
        holder.statusTv.setText(mActivity.getString(R.string.value_string, historyDetails.TrxStatus));
        // A new listener is set on each bind, replacing the one left from whatever item this
        // recycled row showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole HistoryDetails object is sent in the intent under the
                // "payment_history" key.
                mActivity.startActivity(new Intent(mActivity, TransactionHistoryDetailActivity.class).putExtra("payment_history", historyDetails));

            }
        });
    }

    @Override
    public int getItemCount() {
        return (mHistoryDetailsList != null) ? mHistoryDetailsList.size() : 0;
    }

    private class PaymentHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv, amountTv, statusTv, cardTv;

        PaymentHistoryViewHolder(View view) {
            super(view);
            dateTv = view.findViewById(R.id.payment_history_date_tv);
            amountTv = view.findViewById(R.id.payment_history_amount_tv);
            statusTv = view.findViewById(R.id.payment_history_status_tv);
            cardTv = view.findViewById(R.id.payment_history_card_tv);
        }
    }
}
