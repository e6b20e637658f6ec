/*
 * Renders one card per weekly goal stage with a week label, the earned amount in the session
 * currency, and the missed-task and on-time-login counts against the monthly limits. Each card
 * takes one of two looks. The not-achieved look has a smiley, a red-tinted amount area and each
 * count coloured by its own limit check. The achieved look uses accent colours. Per-week data
 * comes from the list, while the limits come from one monthly incentive object shared by every
 * row.
 */
package com.draleren.ambassador.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Goals;

import java.util.ArrayList;

public class GoalsConsistencyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<Goals.Data.Weekly> mWeekConsistencyList;
    /**
     * Supplies the limits applied to every week: the maximum allowed missed tasks and the minimum
     * on-time logins.
     */
    private Goals.Data.MonthlyIncentive mMonthlyIncentive;

    public GoalsConsistencyAdapter(Context context, ArrayList<Goals.Data.Weekly> list, Goals.Data.MonthlyIncentive monthlyIncentive){
        mContext = context;
        mWeekConsistencyList = list;
        mMonthlyIncentive = monthlyIncentive;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goals_consistency_list_item, viewGroup, false);
        return new WeeksConsistencyViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        WeeksConsistencyViewHolder weeksConsistencyViewHolder = (WeeksConsistencyViewHolder) viewHolder;

        Goals.Data.Weekly weeklyConsistency = mWeekConsistencyList.get(position);

        // The rs_amount format is filled with the currency symbol from SessionManager and the
        // eligible amount as text.
        weeksConsistencyViewHolder.amountTv.setText(mContext.getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(weeklyConsistency.getEligibleAmount())));

        int numberMissedTask = weeklyConsistency.getMissedTaskCount();
        int totalAllowedMissed = mMonthlyIncentive.getMaxAllowedMissed();

        int numberLoginDays = weeklyConsistency.getOnTimeLogin();
        int totalLoginDaysRequired = mMonthlyIncentive.getMinOnTimeLogin();

        // Only stages 1 to 4 set a label. For any other stage the text view is not written, so a
        // reused holder keeps the label it had before.
        if(weeklyConsistency.getStage() == 1){
            weeksConsistencyViewHolder.weekNameTv.setText(mContext.getText(R.string.week_1));
        }
        if(weeklyConsistency.getStage() == 2){
            weeksConsistencyViewHolder.weekNameTv.setText(mContext.getText(R.string.week_2));
        }
        if(weeklyConsistency.getStage() == 3){
            weeksConsistencyViewHolder.weekNameTv.setText(mContext.getText(R.string.week_3));
        }
        if(weeklyConsistency.getStage() == 4){
            weeksConsistencyViewHolder.weekNameTv.setText(mContext.getText(R.string.week_4));
        }

        // The not-achieved look needs both a false stage status and an ineligible week. If either
        // one is true, the achieved look is used.
        if(!weeklyConsistency.getStageStatus() && !weeklyConsistency.isEligible()){

            weeksConsistencyViewHolder.smileyIv.setVisibility(View.VISIBLE);
            weeksConsistencyViewHolder.amountTv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            weeksConsistencyViewHolder.incentiveAmountRl.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_light));
            weeksConsistencyViewHolder.wishesTv.setText(mContext.getString(R.string.goals_not_achieved_text));

            // In this branch each count is judged on its own, so a week can show its missed tasks
            // as met and its logins as not met.
            setMissTaskText(weeksConsistencyViewHolder, numberMissedTask, totalAllowedMissed);

            setLoginDaysText(weeksConsistencyViewHolder, numberLoginDays, totalLoginDaysRequired);


        } else {

            weeksConsistencyViewHolder.incentiveAmountRl.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccentLight));
            weeksConsistencyViewHolder.smileyIv.setVisibility(View.GONE);
            weeksConsistencyViewHolder.amountTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            weeksConsistencyViewHolder.wishesTv.setText(mContext.getString(R.string.goals_achieved_text));

            // The achieved branch formats both counts with achieved_count without comparing them
            // to the limits.
            weeksConsistencyViewHolder.missedTaskTv.setText(Html.fromHtml(mContext.getString(R.string.achieved_count, String.valueOf(numberMissedTask), String.valueOf(totalAllowedMissed))));

            weeksConsistencyViewHolder.loginDaysTv.setText(Html.fromHtml(mContext.getString(R.string.achieved_count, String.valueOf(numberLoginDays), String.valueOf(totalLoginDaysRequired))));
        }
    }

    /**
     * Missed tasks fail only when strictly above the limit. For example, 3 missed with 2 allowed
     * uses not_achieved_count, while 2 of 2 stays achieved. The formatted string goes through
     * Html.fromHtml, so both resource formats can carry markup.
     */
    private void setMissTaskText(WeeksConsistencyViewHolder weeksConsistencyViewHolder, int numberMissedTask, int totalAllowedMissed){
        if(numberMissedTask > totalAllowedMissed){
            weeksConsistencyViewHolder.missedTaskTv.setText(Html.fromHtml(mContext.getString(R.string.not_achieved_count, String.valueOf(numberMissedTask), String.valueOf(totalAllowedMissed))));
        } else {
            weeksConsistencyViewHolder.missedTaskTv.setText(Html.fromHtml(mContext.getString(R.string.achieved_count, String.valueOf(numberMissedTask), String.valueOf(totalAllowedMissed))));
        }
    }

    @SuppressLint("SetTextI18n")
    private void setLoginDaysText(WeeksConsistencyViewHolder weeksConsistencyViewHolder, int numberLoginDays, int totalLoginDaysRequired){
        // Logins pass once they reach the minimum. For example, 5 of 5 is achieved, while 4 of 5
        // uses not_achieved_count. This comparison runs in the opposite direction to the
        // missed-task check.
        if(numberLoginDays >= totalLoginDaysRequired){
            weeksConsistencyViewHolder.loginDaysTv.setText(Html.fromHtml(mContext.getString(R.string.achieved_count, String.valueOf(numberLoginDays), String.valueOf(totalLoginDaysRequired))));
        } else {
            weeksConsistencyViewHolder.loginDaysTv.setText(Html.fromHtml(mContext.getString(R.string.not_achieved_count, String.valueOf(numberLoginDays), String.valueOf(totalLoginDaysRequired))));
        }
    }

    @Override
    public int getItemCount() {
        return mWeekConsistencyList != null ? mWeekConsistencyList.size() : 0;
    }

    /**
     * Static holder that looks up the views of goals_consistency_list_item once per inflated row.
     */
    private static class WeeksConsistencyViewHolder extends RecyclerView.ViewHolder{

        TextView weekNameTv, loginDaysTv, missedTaskTv, amountTv, wishesTv;
        ImageView smileyIv;
        RelativeLayout incentiveAmountRl;

        WeeksConsistencyViewHolder(@NonNull View itemView) {
            super(itemView);

            weekNameTv = itemView.findViewById(R.id.week_name_tv);
            loginDaysTv = itemView.findViewById(R.id.login_days_tv);
            missedTaskTv = itemView.findViewById(R.id.missed_tasks_tv);
            amountTv = itemView.findViewById(R.id.stage_incentive_amount_tv);
            smileyIv = itemView.findViewById(R.id.smiley_iv);
            incentiveAmountRl = itemView.findViewById(R.id.incentive_amount_rl);
            wishesTv = itemView.findViewById(R.id.wishes_tv);
        }
    }
}
