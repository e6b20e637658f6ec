/*
 * Shows task incentive goals in order, each with its reward amount, a lock or unlock icon and a
 * medal. A goal counts as unlocked once the task count passed to the constructor reaches that
 * goal's task threshold. Medals depend on the list size and position, the last goal always gets
 * gold, and the last row hides its trailing connector bar.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Goals;

import java.util.ArrayList;

public class TaskIncentiveAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<Goals.TaskGoal> mTasksGoalList;
    /**
     * Completed task count that is compared against each goal's threshold in onBindViewHolder.
     */
    private int mTaskCount;

    public TaskIncentiveAdapter(Context context, ArrayList<Goals.TaskGoal> taskGoalList, int taskCount){
        mContext = context;
        mTasksGoalList = taskGoalList;
        mTaskCount = taskCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.incentive_item_layout, parent, false);
        return new IncentivesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IncentivesViewHolder viewHolder = (IncentivesViewHolder) holder;
        // The holder's adapter position is used in place of the position argument for every lookup
        // below.
        int pos = viewHolder.getAdapterPosition();

        viewHolder.incentiveAmountTv.setText(mContext.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(mTasksGoalList.get(pos).getTaskAmount())));

        // Reaching the threshold exactly also unlocks: a count of 10 against thresholds 10 and 15
        // shows unlock for the first goal and lock for the second.
        if(mTaskCount>=mTasksGoalList.get(pos).getTaskCount()){
            viewHolder.lockIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.unlock));
        }else{
            viewHolder.lockIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.lock));
        }

        // With three goals, positions 0 and 1 get bronze and silver; with two goals, position 0
        // gets silver. For other sizes only the last row receives a medal here.
        if(mTasksGoalList.size() == 3) {
            if (pos == 0) {
                viewHolder.medalIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bronze_star));
            } else if (pos == 1) {
                viewHolder.medalIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.silver_star));
            }
        }else if(mTasksGoalList.size() == 2){
            if(pos == 0){
                viewHolder.medalIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.silver_star));
            }
        }

        // The last goal hides the second bar, ending the connector, and always gets gold,
        // overriding any medal set above; a single-goal list therefore shows just one gold star.
        if(pos == mTasksGoalList.size() - 1){
            viewHolder.horizontalBar2.setVisibility(View.GONE);
            viewHolder.medalIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gold_star));
        }else{
            viewHolder.horizontalBar2.setVisibility(View.VISIBLE);
        }

        // The first bar is shown on every row, including the first and last.
        viewHolder.horizontalBar1.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return (mTasksGoalList != null) ? mTasksGoalList.size() : 0;
    }

    /**
     * Caches the views of one incentive item.
     */
    private class IncentivesViewHolder extends RecyclerView.ViewHolder {
        TextView incentiveAmountTv;
        View horizontalBar1,horizontalBar2;
        ImageView lockIv,medalIv;
        ConstraintLayout valuesLayout;

        IncentivesViewHolder(View itemView) {
            super(itemView);
            lockIv = itemView.findViewById(R.id.lock_iv);
            medalIv = itemView.findViewById(R.id.medal_iv);
            horizontalBar1 = itemView.findViewById(R.id.horizontal_bar_1);
            horizontalBar2 = itemView.findViewById(R.id.horizontal_bar_2);
            incentiveAmountTv = itemView.findViewById(R.id.task_incentive_tv);
            valuesLayout = itemView.findViewById(R.id.values_layout);
        }
    }

}
