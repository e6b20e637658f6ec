package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.CustomerCash;

import java.util.ArrayList;

/**
 * Adapter for Selected Customer cash Items Layout.
 */

public class SelectedCustomerCashItemAdapter extends RecyclerView.Adapter {
    /**
     *An {@link ArrayList} of type {@link com.draleren.ambassador.datamodels.CustomerCash.Data.ReportList.Item} to store Selected Customer cash items.
     */
    private ArrayList<CustomerCash.Data.ReportList.Item> mSelectedCustomerCashItemList;

    /**
     *An {@link Context} object used to load the formatted amount string.
     */
    private Context mContext;

    /**
     * Constructor of {@link SelectedCustomerCashItemAdapter}
     *
     *@param context {@link Context} object used to load the formatted amount string.
     *@param selectedCustomerCashList {@link ArrayList} containing the Selected Customer cash Items.
     */
    public SelectedCustomerCashItemAdapter(Context context, ArrayList<CustomerCash.Data.ReportList.Item> selectedCustomerCashList){

        // The list is held as given, so later changes to it show only after the adapter is
        // notified.
        this.mSelectedCustomerCashItemList = selectedCustomerCashList;
        this.mContext = context;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_customer_cash_layout,parent,false);
        return new SelectedCustomerCashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is looked up by the holder's adapter position rather than the position
        // argument.
        int adapterPosition = holder.getAdapterPosition();
        final CustomerCash.Data.ReportList.Item customerCashItem = mSelectedCustomerCashItemList.get(adapterPosition);
        SelectedCustomerCashViewHolder viewHolder = (SelectedCustomerCashViewHolder) holder;
        // Converted to text first. A number passed straight to setText(int) would be taken as a
        // string resource id.
        viewHolder.queueIdTv.setText(String.valueOf(customerCashItem.getQueueId()));
        viewHolder.regNoTv.setText(customerCashItem.getVehicleRegNo());
        // Filled into the money_symbol_amount string with the session's currency symbol. The
        // amount goes in as String.valueOf, so no rounding or digit grouping is applied.
        viewHolder.cashAmountTv.setText(mContext.getString(R.string.money_symbol_amount,SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(customerCashItem.getAmount())));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mSelectedCustomerCashItemList != null ? mSelectedCustomerCashItemList.size() : 0;
    }

    /**
     *The ViewHolder of Selected Customer cash items layout
     */
    private class SelectedCustomerCashViewHolder extends  RecyclerView.ViewHolder{

        TextView queueIdTv;
        TextView cashAmountTv;
        TextView regNoTv;

        SelectedCustomerCashViewHolder(@NonNull View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            cashAmountTv = itemView.findViewById(R.id.amount_tv);
            regNoTv = itemView.findViewById(R.id.reg_no_tv);
        }
    }
}
