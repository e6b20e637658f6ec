/*
 * Lists weekly goal stages as compact rows showing a week label and the eligible amount, coloured
 * by whether the week was eligible. Tapping a row hands that week's data object to the
 * OnGoalItemSelected listener given at construction.
 */
package com.draleren.ambassador.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Goals;
import com.draleren.ambassador.listeners.OnGoalItemSelected;

import java.util.ArrayList;

public class GoalsWeeksAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private ArrayList<Goals.Data.Weekly> mWeeklyConsistencyList;
    private OnGoalItemSelected mOnGoalItemSelected;

    public GoalsWeeksAdapter(Context context, ArrayList<Goals.Data.Weekly> list, OnGoalItemSelected onGoalItemSelected){
        mContext = context;
        mWeeklyConsistencyList = list;
        mOnGoalItemSelected = onGoalItemSelected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weekly_consistency_item_layout, viewGroup, false);
        return new WeeklyViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        Goals.Data.Weekly weeklyConsistency = mWeeklyConsistencyList.get(position);

        WeeklyViewHolder weeklyViewHolder = (WeeklyViewHolder) viewHolder;
        // Stages outside 1 to 4 set no label, so a reused row keeps its earlier name.
        if(weeklyConsistency.getStage() == 1){
            weeklyViewHolder.nameTv.setText(mContext.getText(R.string.week_1));
        }
        if(weeklyConsistency.getStage() == 2){
            weeklyViewHolder.nameTv.setText(mContext.getText(R.string.week_2));
        }
        if(weeklyConsistency.getStage() == 3){
            weeklyViewHolder.nameTv.setText(mContext.getText(R.string.week_3));
        }
        if(weeklyConsistency.getStage() == 4){
            weeklyViewHolder.nameTv.setText(mContext.getText(R.string.week_4));
        }
        // The amount uses the rs_amount format with the session currency symbol and is shown
        // whether or not the week is eligible.
        weeklyViewHolder.amountTv.setText(mContext.getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencySymbol(),String.valueOf(weeklyConsistency.getEligibleAmount())));

        // Eligible weeks show the amount in the accent colour and all others in red. Both branches
        // set a colour, so reused rows are always repainted.
        if(weeklyConsistency.isEligible()){
            weeklyViewHolder.amountTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            weeklyViewHolder.amountTv.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }
        weeklyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the Weekly object captured when the row was bound, not an
                // index.
                mOnGoalItemSelected.OnSelected(weeklyConsistency);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mWeeklyConsistencyList != null ? mWeeklyConsistencyList.size() : 0;
    }

    private static class WeeklyViewHolder extends RecyclerView.ViewHolder{

        private TextView nameTv, amountTv;

        WeeklyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.weekly_consistency_name_tv);
            amountTv = itemView.findViewById(R.id.weekly_consistency_amount_tv);
        }
    }
}
