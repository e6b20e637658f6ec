/*
 * Holds a context and a list of incentive items for a RecyclerView and reports the list size as
 * its item count, counting a null list as zero.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.datamodels.Incentives;

import java.util.List;

public class IncentivesAdapter extends RecyclerView.Adapter {

    private List<Incentives.IncentivesItem>mReportList;
    private Context mContext;

    public IncentivesAdapter(Context context, List<Incentives.IncentivesItem>list)
    {
        mContext=context;
        mReportList=list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        // The size is read from the list on every call, so later additions or removals change the
        // count.
        return mReportList != null ? mReportList.size() : 0;

    }
}
