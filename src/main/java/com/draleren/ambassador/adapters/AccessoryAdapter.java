/*
 * Shows inventory items as checkboxes and keeps each checkbox state in a SparseBooleanArray keyed
 * by adapter position, so ticks survive view recycling. Each user toggle is stored first and then
 * reported to the OnItemSelectedListener, as a selection when ticked or a removal when unticked.
 */
package com.draleren.ambassador.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.listeners.OnItemSelectedListener;

import java.util.ArrayList;

public class AccessoryAdapter extends RecyclerView.Adapter {

    private final ArrayList<ActiveTask.StageData.InventoryList> mInventoryList;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Maps a row position to its checked flag. A position never toggled reads as false.
     */
    private final SparseBooleanArray mCheckedPositions = new SparseBooleanArray();

    public AccessoryAdapter(ArrayList<ActiveTask.StageData.InventoryList> ticketsList, OnItemSelectedListener onItemSelectedListener) {
        mInventoryList = ticketsList;
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accessory_item_layout, parent, false);
        return new AccessoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AccessoryItemViewHolder customHolder = (AccessoryItemViewHolder) holder;
        String inventoryTitle = mInventoryList.get(position).getInventory();
        customHolder.accessoryCb.setText(inventoryTitle);
        // The old listener is cleared before restoring the checked state. Otherwise setChecked on
        // a recycled view would fire the previous row's callback and report a toggle the user
        // never made.
        customHolder.accessoryCb.setOnCheckedChangeListener(null);
        customHolder.accessoryCb.setChecked(mCheckedPositions.get(position));
        customHolder.accessoryCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position captured at bind time is stored before notifying, so the listener
                // sees the state already updated.
                mCheckedPositions.put(position, isChecked);
                if (isChecked) {
                    mOnItemSelectedListener.onItemSelected(position, false);
                } else {
                    mOnItemSelectedListener.onItemRemoved(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mInventoryList != null ? mInventoryList.size() : 0;
    }

    private static class AccessoryItemViewHolder extends RecyclerView.ViewHolder {

        CheckBox accessoryCb;

        public AccessoryItemViewHolder(View itemView) {
            super(itemView);
            accessoryCb = (CheckBox) itemView.findViewById(R.id.accessory_title_tv);
        }
    }

}
