/*
 * Lists cash report sections, each with a title combining the report title and its total amount in
 * the session currency, plus a nested RecyclerView of that report's items handled by
 * CustomerCashItemAdapter. Type 1 sections lay their items out vertically and all others
 * horizontally. For types 1 and 2 an upload-challan button appears when the matching selection
 * list (the rejected list for type 1, the plain list for type 2) is non-empty. Tapping it opens
 * AddChallanActivity for a result with request code 1000 and passes that list as the
 * "customer_cash_list" extra. The selection lists are shared by reference with the caller and can
 * be swapped through the setters.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.AddChallanActivity;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.CustomerCash.Data;
import com.draleren.ambassador.listeners.OnCustomerCashItemSelectedListener;

import java.util.ArrayList;

public class CustomerCashAdapter extends RecyclerView.Adapter {

  /**
   * An Activity rather than a plain Context is needed because the button calls
   * startActivityForResult, so the result returns to this activity.
   */
  private Activity mActivity;

  private ArrayList<Data.ReportList> mCustomerCashList;

  private OnCustomerCashItemSelectedListener mOnItemSelectedListener;

  /**
   * Both selection lists are read at bind time to decide button visibility and again at click time
   * to fill the intent extra. Each must be non-null for reports of its type, since size() is
   * called on it.
   */
  private ArrayList<Data.ReportList.Item> mSelectedCustomerCashItemList;
  private ArrayList<Data.ReportList.Item> mSelectedRejectedCustomerCashItemList;

  public CustomerCashAdapter(Activity activity,
      ArrayList<Data.ReportList> customerCashList, OnCustomerCashItemSelectedListener onItemSelectedListener,
      ArrayList<Data.ReportList.Item> mSelectedCustomerCashItemList,
      ArrayList<Data.ReportList.Item> selectedRejectedCustomerCashItemList) {
    this.mActivity = activity;
    this.mCustomerCashList = customerCashList;
    this.mOnItemSelectedListener = onItemSelectedListener;
    this.mSelectedCustomerCashItemList = mSelectedCustomerCashItemList;
    this.mSelectedRejectedCustomerCashItemList = selectedRejectedCustomerCashItemList;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.customer_cash_layout, parent, false);
    return new CustomerCashViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final CustomerCashViewHolder cashIhHandViewHolder = (CustomerCashViewHolder) holder;
    final Data.ReportList reportList = mCustomerCashList.get(position);
    cashIhHandViewHolder.titleTv.setText(mActivity.getString(R.string.customer_cash_title_text, reportList.getTitle(),
		mActivity.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(reportList.getTotalAmount()))));
    // A fresh layout manager is made on every bind because a RecyclerView cannot share one manager
    // with another view.
    LinearLayoutManager linearLayoutManager = null;
    if (reportList.getType() == 1){
      linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL,false);
    }else{
      linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL,false);
    }
    // When the item list is null or empty, nothing below runs, so a recycled holder keeps the
    // visibility, nested adapter and button state of the report it showed before.
    if (reportList.getCustomerCashItemsList() != null && reportList.getCustomerCashItemsList().size() > 0) {
      cashIhHandViewHolder.rLayout.setVisibility(View.VISIBLE);
      cashIhHandViewHolder.itemRv.setLayoutManager(linearLayoutManager);
      // A new nested adapter is made per bind, and it receives the report type and the same
      // listener that the caller uses to track selections.
      CustomerCashItemAdapter customerCashItemAdapter = new CustomerCashItemAdapter(mActivity,
          reportList.getCustomerCashItemsList(), reportList.getType(), mOnItemSelectedListener);
      cashIhHandViewHolder.itemRv.setAdapter(customerCashItemAdapter);
      if (reportList.getType() == 2 || reportList.getType() == 1) {
        if (reportList.getType() == 1) {
          if (mSelectedRejectedCustomerCashItemList.size() > 0){
            cashIhHandViewHolder.uploadChallanBtn.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so this 32 px top gap looks different on screens of
            // different density.
            layoutParams.setMargins(0, 32, 0, 0);
            cashIhHandViewHolder.uploadChallanBtn.setLayoutParams(layoutParams);
            cashIhHandViewHolder.uploadChallanBtn.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View view) {
                // The anonymous listener reads the field when clicked, so a list swapped in later
                // through setSelectedRejectedCustomerCash is the one sent, even without a rebind.
                mActivity.startActivityForResult(new Intent(mActivity, AddChallanActivity.class)
                    .putParcelableArrayListExtra("customer_cash_list",
                        mSelectedRejectedCustomerCashItemList), 1000);
              }
            });
          }else {
            cashIhHandViewHolder.uploadChallanBtn.setVisibility(View.GONE);
          }

        }
        // The type 2 branch mirrors type 1 but uses the plain selection list; other types never
        // touch the button.
        if (reportList.getType() == 2) {
          if (mSelectedCustomerCashItemList.size() > 0){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 32, 0, 0);
            cashIhHandViewHolder.uploadChallanBtn.setLayoutParams(layoutParams);
            cashIhHandViewHolder.uploadChallanBtn.setVisibility(View.VISIBLE);
            cashIhHandViewHolder.uploadChallanBtn.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View view) {
                mActivity.startActivityForResult(new Intent(mActivity, AddChallanActivity.class)
                    .putParcelableArrayListExtra("customer_cash_list",
                        mSelectedCustomerCashItemList), 1000);
              }
            });
          }else {
            cashIhHandViewHolder.uploadChallanBtn.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return mCustomerCashList != null ? mCustomerCashList.size() : 0;
  }

  /**
   * Only the reference is replaced and no notify is made, so button visibility changes only after
   * the caller triggers a rebind.
   */
  public void setSelectedCustomerCash(ArrayList<Data.ReportList.Item> mSelectedCustomerCashItemList){
    this.mSelectedCustomerCashItemList = mSelectedCustomerCashItemList;
  }

  public void setSelectedRejectedCustomerCash(ArrayList<Data.ReportList.Item> mSelectedRejectedCustomerCashItemList){
    this.mSelectedRejectedCustomerCashItemList = mSelectedRejectedCustomerCashItemList;
  }

  private class CustomerCashViewHolder extends RecyclerView.ViewHolder {

    LinearLayout rLayout;
    TextView titleTv;
    RecyclerView itemRv;
    Button uploadChallanBtn;

    CustomerCashViewHolder(View view) {
      super(view);
      this.rLayout = view.findViewById(R.id.cash_in_hand_layout);
      this.titleTv = view.findViewById(R.id.customer_cash_title_tv);
      this.itemRv = view.findViewById(R.id.customer_cash_details_rv);
      // This horizontal manager is the default for a new holder; onBindViewHolder replaces it
      // whenever the report has items.
      LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
          RecyclerView.HORIZONTAL, false);
      this.itemRv.setLayoutManager(layoutManager);
      this.uploadChallanBtn = view.findViewById(R.id.customer_cash_details_upload_challan_btn);
    }

  }
}
