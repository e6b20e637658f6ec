/*
 * Shows reports where each outer element becomes one row holding a nested vertical RecyclerView.
 * That nested list is filled by a TitleValueAdapter over the element's title-value pairs. Rows are
 * recycled, so each bind rebuilds the nested list for its own position.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ReportModel;

import java.util.ArrayList;

/**
 *Adapter of  Reports Item Layout
 */
public class ReportAdapter extends RecyclerView.Adapter{
    private Activity mActivity;
    private ArrayList<ArrayList<ReportModel.Data.TitleValue>> mReportList;

    public ReportAdapter(Activity activity, ArrayList<ArrayList<ReportModel.Data.TitleValue>> reportList){
        this.mActivity =  activity;
        mReportList = reportList;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item_layout,parent,false);
        return new ReportsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReportsViewHolder viewHolder = (ReportsViewHolder)holder;
        final ArrayList<ReportModel.Data.TitleValue> itemsList = mReportList.get(position);
        // A new LinearLayoutManager and TitleValueAdapter are created on every bind, replacing
        // whatever a recycled row showed for an earlier position.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        viewHolder.itemRecyclerView.setLayoutManager(layoutManager);
        TitleValueAdapter itemAdapter = new TitleValueAdapter(itemsList);
        viewHolder.itemRecyclerView.setAdapter(itemAdapter);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null report list counts as empty, so the adapter can be built and attached before any
        // data arrives.
        return  mReportList != null ? mReportList.size() : 0;
    }

    public class ReportsViewHolder extends RecyclerView.ViewHolder{
        RecyclerView itemRecyclerView;
        ReportsViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRecyclerView = itemView.findViewById(R.id.report_item_recycler_view);
        }
    }
}
