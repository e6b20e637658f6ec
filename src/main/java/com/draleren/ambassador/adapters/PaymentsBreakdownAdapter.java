/*
 * Fills the nested breakdown list inside a PaymentsAdapter row with the sub-category entries of
 * one report line. Each entry is bound the same way as a top-level line: a title, a value
 * formatted with the session currency symbol, and a bracketed sign. The sign is coloured green for
 * "+" and red for "-". Entries here have no further nesting.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.ReportModel;

import java.util.ArrayList;

public class PaymentsBreakdownAdapter extends RecyclerView.Adapter {

    private Activity mActivity;
    /**
     * The sub-category list of one parent report line; null gives zero rows.
     */
    private ArrayList<ReportModel.Data.TitleValue> mTitleValuesList;

    public PaymentsBreakdownAdapter(Activity activity, ArrayList<ReportModel.Data.TitleValue> titleValueList) {
        mActivity = activity;
        mTitleValuesList = titleValueList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_breakdown_item_layout, viewGroup, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        PaymentViewHolder holder = (PaymentViewHolder) viewHolder;
        ReportModel.Data.TitleValue titleValue = mTitleValuesList.get(i);
        holder.titleTv.setText(titleValue.getTitle());
        holder.valueTv.setText(mActivity.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), titleValue.getValue()));
        // The sign is shown in brackets, so "+" becomes "(+)". The label is made visible again on
        // each bind because the last branch may have hidden it on a recycled row.
        holder.signTv.setText("(" + titleValue.getSign() + ")");
        holder.signTv.setVisibility(View.VISIBLE);
        if (titleValue.getSign().equals("+")) {
            holder.valueTv.setTextColor(mActivity.getResources().getColor(R.color.customer_cash_green));
            holder.signTv.setTextColor(mActivity.getResources().getColor(R.color.customer_cash_green));
        } else if (titleValue.getSign().equals("-")) {
            holder.valueTv.setTextColor(mActivity.getResources().getColor(R.color.customer_cash_red));
            holder.signTv.setTextColor(mActivity.getResources().getColor(R.color.customer_cash_red));
        } else {

            holder.signTv.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return (mTitleValuesList != null) ? mTitleValuesList.size() : 0;
    }

    /**
     * A separate holder from PaymentsAdapter.PaymentViewHolder; its layout has no nested list.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, valueTv, signTv;

        PaymentViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.title_tv);
            valueTv = view.findViewById(R.id.value_tv);
            signTv = view.findViewById(R.id.value_sign_tv);

        }
    }
}
