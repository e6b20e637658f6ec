/*
 * Binds Conveyance items into rows showing queue id, reason, amount and creation date. Each row
 * also fills its own four label views from a single shared title item instead of using a separate
 * header row. The amount text is built from a string resource together with the currency symbol
 * held by SessionManager.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Conveyance;
import com.draleren.ambassador.datamodels.Conveyance.ConveyanceItem;

import java.util.ArrayList;

public class ConveyanceAdapter extends RecyclerView.Adapter {

  private Context mContext;
  private ArrayList<Conveyance.ConveyanceItem> mConveyanceList;
  /**
   * Holds only label texts reused by every row; it must be non-null, or the first bind throws a
   * NullPointerException.
   */
  private ConveyanceItem mConveyanceTitle;

  public ConveyanceAdapter(Context mContext,
      ArrayList<ConveyanceItem> conveyanceList, ConveyanceItem conveyanceTitle) {
    this.mContext = mContext;
    this.mConveyanceList = conveyanceList;
    this.mConveyanceTitle = conveyanceTitle;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.conveyance_item_layout, parent, false);
    return new ConveyanceViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ConveyanceViewHolder conveyanceViewHolder = (ConveyanceViewHolder) holder;
    // The list is indexed directly by position; getItemCount returns 0 for a null list, so this
    // line is only reached when the list exists.
    final ConveyanceItem conveyanceItem = mConveyanceList.get(position);

    conveyanceViewHolder.queueIdTv.setText(conveyanceItem.getQueueId());
    conveyanceViewHolder.reasonTv.setText(conveyanceItem.getReason());
    // The amount_string resource gets two format arguments in this order: the session currency
    // symbol, then the item's amount.
    conveyanceViewHolder.amountTv
        .setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencySymbol(), conveyanceItem.getAmount()));
    conveyanceViewHolder.creationDateTv.setText(conveyanceItem.getCreationDate());
    // The same four title strings are written on every bind. The title amount is set as plain
    // text, with no currency formatting.
    conveyanceViewHolder.queueIdTitleTv.setText(mConveyanceTitle.getQueueId());
    conveyanceViewHolder.reasonTitleTv.setText(mConveyanceTitle.getReason());
    conveyanceViewHolder.amountTitleTv.setText(mConveyanceTitle.getAmount());
    conveyanceViewHolder.creationDateTitleTv.setText(mConveyanceTitle.getCreationDate());
  }

  @Override
  public int getItemCount() {
    return mConveyanceList != null ? mConveyanceList.size() : 0;
  }

  /**
   * Looks up the eight text views once per inflated row, so rebinding a recycled row does no
   * further findViewById calls.
   */
  public class ConveyanceViewHolder extends RecyclerView.ViewHolder {

    TextView queueIdTv;
    TextView reasonTv;
    TextView amountTv;
    TextView creationDateTv;
    TextView queueIdTitleTv;
    TextView reasonTitleTv;
    TextView amountTitleTv;
    TextView creationDateTitleTv;

    ConveyanceViewHolder(View view) {
      super(view);
      this.queueIdTv = view.findViewById(R.id.queue_id_tv);
      this.reasonTv = view.findViewById(R.id.reason_tv);
      this.amountTv = view.findViewById(R.id.task_amount_tv);
      this.creationDateTv = view.findViewById(R.id.creation_date_tv);
      this.queueIdTitleTv = view.findViewById(R.id.queue_id_title_tv);
      this.reasonTitleTv = view.findViewById(R.id.reason_title_tv);
      this.amountTitleTv = view.findViewById(R.id.task_amount_title_tv);
      this.creationDateTitleTv = view.findViewById(R.id.creation_date_title_tv);
    }
  }
}
