/*
 * Binds a list of report title/value pairs into two-text rows, one row per entry in list order,
 * using a single layout and view type.
 */
package com.draleren.ambassador.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ReportModel;

import java.util.ArrayList;

public class TitleValueAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference as given; a null list shows no rows.
     */
    private ArrayList<ReportModel.Data.TitleValue> mTitleValues;

    public class TitleValueViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView valueTv;

        /**
         * Looks up both text views once per holder, so binding only sets text.
         */
        TitleValueViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            valueTv = itemView.findViewById(R.id.value_tv);
        }
    }

    public TitleValueAdapter(ArrayList<ReportModel.Data.TitleValue> titleValues) {
        mTitleValues = titleValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_value_item_layout, parent, false);
        return new TitleValueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleValueViewHolder viewHolder = (TitleValueViewHolder) holder;
        // Each position maps directly to the list entry at the same index.
        ReportModel.Data.TitleValue titleValue = mTitleValues.get(position);
        viewHolder.titleTv.setText(titleValue.getTitle());
        viewHolder.valueTv.setText(titleValue.getValue());
    }

    @Override
    public int getItemCount() {
        return mTitleValues != null ? mTitleValues.size() : 0;
    }
}
