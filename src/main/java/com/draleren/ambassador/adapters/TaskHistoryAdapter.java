/*
 * Lists task history grouped by day, where each outer row shows a formatted date and hosts a
 * nested RecyclerView. The nested list is filled by a TaskDetailsListAdapter built from that day's
 * details, so data flows from each day entry down into its own inner adapter.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.OnTimePerformance;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class TaskHistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<OnTimePerformance.TaskData.TaskDetail> mTaskHistoryList;
    private Activity mActivity;

    public TaskHistoryAdapter(Activity activity, ArrayList<OnTimePerformance.TaskData.TaskDetail> taskHistoryList) {
        mActivity = activity;
        this.mTaskHistoryList = taskHistoryList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_history_item_layout, parent,
                false);
        return new TaskHistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TaskHistoryViewHolder viewHolder = (TaskHistoryViewHolder) holder;
        OnTimePerformance.TaskData.TaskDetail taskData = mTaskHistoryList.get(position);

        // The date view is set only when the date is non-null; the raw value is converted by
        // UtilityMethods.getTaskFormattedDate.
        if (UtilityMethods.checkNotNull(taskData.getDate())){
            String date = UtilityMethods.getTaskFormattedDate(taskData.getDate());
            viewHolder.dateTv.setText(date);
        }

        // Every bind attaches a new layout manager and a new inner adapter, replacing whatever a
        // recycled holder carried, so the nested rows always match this day.
        viewHolder.taskDetailsRv.setLayoutManager(new LinearLayoutManager(mActivity));
        TaskDetailsListAdapter adapter = new TaskDetailsListAdapter(mActivity, taskData.getDetails());
        viewHolder.taskDetailsRv.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (mTaskHistoryList != null) ? mTaskHistoryList.size() : 0;
    }

    public static class TaskHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv;
        RecyclerView taskDetailsRv;

        TaskHistoryViewHolder(View itemView) {
            super(itemView);
            dateTv = itemView.findViewById(R.id.date_tv);
            taskDetailsRv = itemView.findViewById(R.id.task_details_rv);
        }
    }


}
