/*
 * Draws a row of fuel-meter cells, one per list entry, and fills every cell below a chosen index
 * so the row reads as a gauge. The host supplies the list and a selection listener. Tapping a cell
 * reports its index to that listener. The host then calls setPosition to move the fill level, and
 * the cells show the new level once they are bound again.
 */
package com.draleren.ambassador.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.listeners.OnItemSelectedListener;

import java.util.ArrayList;

public class FuelMeterAdapter extends RecyclerView.Adapter  {
    /**
     * Fill threshold. At -1 no cell index is below it, so every cell starts unfilled.
     */
    private int mPosition = -1;

    private OnItemSelectedListener mOnItemSelectedListener;
    private ArrayList<Integer> mFuelMeterList;

    private Activity mActivity;

    public FuelMeterAdapter(Activity activity, ArrayList<Integer> list, OnItemSelectedListener onItemSelectedListener){
        mActivity = activity;
        mFuelMeterList = list;
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fuel_item_layout, viewGroup, false);
        return new FuelItemViewHolder(v);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FuelItemViewHolder fuelItemViewHolder = (FuelItemViewHolder) viewHolder;
        fuelItemViewHolder.fuelMeterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the cell is bound, and the second argument is
                // always false here.
                mOnItemSelectedListener.onItemSelected(position, false);
            }
        });
        // Only cells strictly below mPosition are filled. With mPosition 3, cells 0, 1 and 2 get
        // the accent background and cell 3 onward keep the bordered white one. Both branches set a
        // background, so a reused holder is always repainted.
        if(position < mPosition){
            fuelItemViewHolder.fuelMeterLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.rect_round_accent));
        } else {
            fuelItemViewHolder.fuelMeterLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.rect_round_white_accent_border));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFuelMeterList != null ? mFuelMeterList.size() : 0;
    }

    private class FuelItemViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout fuelMeterLayout;

        public FuelItemViewHolder(@NonNull View itemView) {
            super(itemView);
            fuelMeterLayout = itemView.findViewById(R.id.fuel_meter_item_layout);
        }
    }

    /**
     * Only stores the threshold. The cells redraw only after the adapter rebinds them, for example
     * after a notify call.
     */
    public void setPosition(int position) {
        mPosition = position;
    }
}
