/*
 * Lists the service sub-types the user has selected, each with a remove icon. Tapping the icon
 * only reports the sub-type and its bound position to the OnSelectedItemListener. The adapter
 * never changes its own list, so the listener has to remove the item and notify the adapter before
 * the row disappears.
 */
package com.draleren.ambassador.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.datamodels.ServiceJobList;
import com.draleren.ambassador.listeners.OnSelectedItemListener;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for Customer Complains Layout.
 */
public class SelectedServiceJobsAdapter extends RecyclerView.Adapter {

    /**
     * An {@link OnSelectedItemListener} to notify when customer complains items are removed.
     */
    private OnSelectedItemListener mRemoveItemListener;

    /**
     * Holds the caller's list by reference, so changes made there show up after a notify call;
     * getItemCount treats null as empty.
     */
    private ArrayList<ServiceJobList.ServiceSubType> mSelectedComplainsLists;
    public SelectedServiceJobsAdapter( OnSelectedItemListener removeItemListener,ArrayList<ServiceJobList.ServiceSubType> selectedComplainsArrayList){
        this.mSelectedComplainsLists = selectedComplainsArrayList;
        this.mRemoveItemListener = removeItemListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_complaint_item_layout,parent,false);
        return new SelectedComplaintsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ServiceJobList.ServiceSubType subServiceJobsList = mSelectedComplainsLists.get(position);
        SelectedComplaintsViewHolder viewHolder = (SelectedComplaintsViewHolder) holder;
        viewHolder.complaintTv.setText(subServiceJobsList.getName());
        AmbassadorApp.getInstance().setTypeface(viewHolder.removeIconTv);
        viewHolder.removeIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // position is the value captured when this row was bound, so it matches the list
               // only if rows are rebound after every removal.
               mRemoveItemListener.onRemove(subServiceJobsList,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSelectedComplainsLists != null ? mSelectedComplainsLists.size() : 0;
    }
    /**
     * Holds the name text and the remove icon view found in the selected complaint item layout.
     */
    private class SelectedComplaintsViewHolder extends RecyclerView.ViewHolder{

        TextView complaintTv;
        TextView removeIconTv;
        SelectedComplaintsViewHolder(@NonNull View itemView) {
            super(itemView);
            complaintTv = itemView.findViewById(R.id.complains_tv);
            removeIconTv = itemView.findViewById(R.id.remove_icon_tv);
        }
    }
}
