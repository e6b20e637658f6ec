/*
 * Backs an expandable list of payouts, where each Payout is a group and each of its PayoutItems is
 * a child row. A group header shows the payout's title and an up or down arrow. Group and child
 * counts come straight from mPayoutList and from each payout's item list. getGroupView and
 * getChildView reuse the view passed in when there is one, inflate a new one otherwise, and then
 * fill it. Children can't be selected.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.PayoutStructure;

import java.util.ArrayList;

/**
 * Adapter for the expandable list for displaying the payouts
 */
public class PayoutExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Kept as the caller's reference; getGroupCount treats null as no groups.
     */
    private ArrayList<PayoutStructure.Data.Payout> mPayoutList;

    public PayoutExpandableListAdapter(Context context, ArrayList<PayoutStructure.Data.Payout> payoutList) {
        mContext = context;
        mPayoutList = payoutList;
    }

    @Override
    public int getGroupCount() {
        return (mPayoutList != null) ? mPayoutList.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        // A payout with a null item list has zero children, so expanding it shows nothing.
        return (mPayoutList.get(i).getPayoutItemList() != null) ? mPayoutList.get(i).getPayoutItemList().size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return mPayoutList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return mPayoutList.get(i).getPayoutItemList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Returns the payout's own id, or 0 for a null entry.
        return (mPayoutList.get(i) != null) ? mPayoutList.get(i).getId() : 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        // The child id is simply the child's position within its group, or 0 when the item is
        // null.
        return (mPayoutList.get(i).getPayoutItemList().get(i1) != null) ? i1 : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list that ids may change between data sets; the child ids here
        // are only positions.
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Because the root passed is null, the inflated layout's own root layout
                // parameters are not applied from a parent.
                view = inflater.inflate(R.layout.payout_list_group, null);
            }
        }

        // view is still null only if the inflater service returned null; in that case null is
        // returned.
        if (view != null) {

            TextView listHeader = view.findViewById(R.id.listHeader);
            listHeader.setTypeface(null, Typeface.BOLD);

            if (mPayoutList.get(i) != null)
                listHeader.setText(mPayoutList.get(i).getTitle());
            // Typeface and text colour are set on every call, so recycled group views always
            // match.
            listHeader.setTextColor(ContextCompat.getColor(mContext, R.color.app_color));
            TextView explistIndicator = view.findViewById(R.id.exp_arrow);
            AmbassadorApp.getInstance().setTypeface(explistIndicator);
            // The arrow text follows isExpanded: up_arrow when the group is open and down_arrow
            // when it is closed.
            explistIndicator.setText(isExpanded ? mContext.getString(R.string.up_arrow) : mContext.getString(R.string.down_arrow));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        PayoutStructure.Data.Payout.PayoutItem payoutItem = mPayoutList.get(groupPosition).getPayoutItemList().get(childPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.payout_list_item, null);
            }
        }

        if (view != null) {
            RelativeLayout group1Rl = view.findViewById(R.id.group_1_rl);
            RelativeLayout group2Rl = view.findViewById(R.id.group_2_rl);
            // payout_list_item has two sections; child rows always hide the first and show the
            // second.
            group1Rl.setVisibility(View.GONE);
            group2Rl.setVisibility(View.VISIBLE);
            TextView headerTv = view.findViewById(R.id.header_2_tv);
            headerTv.setText(payoutItem.getName());
            TextView descriptionTv = view.findViewById(R.id.description_tv);
            descriptionTv.setText(payoutItem.getDescription());
            TextView typeTv = view.findViewById(R.id.type_tv);
            typeTv.setText(payoutItem.getType());
            TextView amountTv = view.findViewById(R.id.amount_tv);
            int amount = payoutItem.getAmount();
            // When the item's value type equals the goals_distance_text string, the amount is
            // shown as a distance, so 12 becomes "12 Km". Otherwise it gets the currency symbol
            // through amount_string.
            if (mContext.getString(R.string.goals_distance_text).equals(payoutItem.valueType())) {
                amountTv.setText(amount + " Km");
            } else {
                amountTv.setText(mContext.getString(R.string.amount_string,
                        SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(amount)));
            }
        }
        return view;
    }
}
