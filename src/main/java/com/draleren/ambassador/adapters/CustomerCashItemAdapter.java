/*
 * Renders a list of cash report items in one of four row layouts, chosen once per adapter by the
 * integer type given to the constructor rather than per row. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder casts the holder back to the matching class, so both
 * methods must branch on the same values. Types 1 and 2 show a checkbox whose changes are reported
 * to the selection listener with the type and row position. Type 3 can send a notify request to
 * the server once an item's time has run out, and any other type shows a read-only row naming the
 * person the cash went to.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.datamodels.CustomerCash;
import com.draleren.ambassador.listeners.OnCustomerCashItemSelectedListener;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCashItemAdapter  extends RecyclerView.Adapter{
    private Activity mActivity;
    /**
     * The caller's list is held by reference. Row count and every bind read it directly, so the
     * caller's later changes show only after the adapter is notified.
     */
    private ArrayList<CustomerCash.Data.ReportList.Item> mCustomerCashList;
    /**
     * Chooses the layout for every row: 1, 2 and 3 each map to their own holder, and any other
     * value falls through to the handed-over layout. It is also passed back with each selection
     * change, which lets a listener shared by several adapters tell their rows apart.
     */
    private int mType;
    /**
     * Receives onItemSelected and onItemRemoved, but only from type 1 and type 2 rows. The other
     * types never call it.
     */
    private OnCustomerCashItemSelectedListener mOnItemSelectedListener;



    /**
     * Package-private, so only classes in the adapters package can create it. A null list is
     * allowed and gives an empty adapter.
     */
    CustomerCashItemAdapter(Activity mActivity, ArrayList<CustomerCash.Data.ReportList.Item> mCashList,
                            int mType, OnCustomerCashItemSelectedListener mOnItemSelectedListener) {
        this.mActivity = mActivity;
        this.mCustomerCashList = mCashList;
        this.mType = mType;
        this.mOnItemSelectedListener = mOnItemSelectedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_cash_disapprove_item_layout, parent, false);
            return new CustomerCashDisapproveItemViewHolder(view);
        }
        else if (mType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_cash_item_layout, parent, false);
            return new CustomerCashItemViewHolder(view);
        }
        else if (mType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_cash_item_layout, parent, false);
            return new PendingCashApprovalItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cash_handed_over_item_layout, parent, false);
            return new CashHandedOverItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Type 1 rows read the item at the holder's current adapter position, format the queue id
        // and registration number through string resources, and also show the item's notes.
        if (mType == 1) {
            final CustomerCashDisapproveItemViewHolder mHolder = (CustomerCashDisapproveItemViewHolder) holder;
            final CustomerCash.Data.ReportList.Item disapprovedCash = mCustomerCashList.get(holder.getAdapterPosition());

            mHolder.queueIdTv.setText(mActivity.getString(R.string.queue_id_text_type_2, String.valueOf(disapprovedCash.getQueueId())));
            mHolder.regNoTv.setText(mActivity.getString(R.string.reg_no_text, disapprovedCash.getVehicleRegNo()));
            mHolder.cashAmountTv.setText(mActivity.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(disapprovedCash.getAmount())));

            // Seconds are turned into whole hours by integer division, which truncates. A time
            // left of 7199 seconds shows 1, and anything under 3600 shows 0.
            int hoursLeft = disapprovedCash.getTimeLeft() / 3600;
            mHolder.timeLeftTv.setText(mActivity.getString(R.string.time_left_text, String.valueOf(hoursLeft)));
            mHolder.notesTv.setText(disapprovedCash.getNotes());

            // The old listener is detached before the checkbox is restored from the item's checked
            // flag. Otherwise a recycled holder would fire its previous listener on setChecked and
            // report a select or remove the user never made.
            mHolder.selectCashCb.setOnCheckedChangeListener(null);
            if (disapprovedCash.getChecked()) {
                mHolder.selectCashCb.setChecked(true);
            }
            else {
                mHolder.selectCashCb.setChecked(false);
            }
            // The position is read from the holder at click time, not taken from this bind. The
            // adapter never writes the item's checked flag itself, so the next bind shows whatever
            // the listener's owner has stored.
            mHolder.selectCashCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mOnItemSelectedListener.onItemSelected(mType, mHolder.getAdapterPosition());
                    } else {
                        mOnItemSelectedListener.onItemRemoved(mType, mHolder.getAdapterPosition());
                    }
                }
            });

        } else if (mType == 2) {
            // Type 2 rows match type 1 without the notes, and show the queue id and registration
            // number as plain values rather than formatted strings.
            final CustomerCashItemViewHolder mHolder = (CustomerCashItemViewHolder) holder;
            final CustomerCash.Data.ReportList.Item currentCash = mCustomerCashList.get(holder.getAdapterPosition());

            mHolder.queueIdTv.setText(String.valueOf(currentCash.getQueueId()));
            mHolder.regNoTv.setText(currentCash.getVehicleRegNo());
            mHolder.cashAmountTv.setText(mActivity.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(currentCash.getAmount())));

            int hoursLeft = currentCash.getTimeLeft() / 3600;
            mHolder.timeLeftTv.setText(mActivity.getString(R.string.time_left_text, String.valueOf(hoursLeft)));

            // Uses the same detach, restore and reattach order as type 1, for the same recycling
            // reason.
            mHolder.selectCashCb.setOnCheckedChangeListener(null);
            if (currentCash.getChecked()) {
                mHolder.selectCashCb.setChecked(true);
            } else {
                mHolder.selectCashCb.setChecked(false);
            }

            mHolder.selectCashCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mOnItemSelectedListener.onItemSelected(mType, mHolder.getAdapterPosition());
                    } else {
                        mOnItemSelectedListener.onItemRemoved(mType, mHolder.getAdapterPosition());
                    }
                }
            });
        }
        else if (mType == 3) {
            // Type 3 rows have no checkbox. They add a bank name and a notify button whose state
            // depends only on the time left.
            PendingCashApprovalItemViewHolder mHolder = (PendingCashApprovalItemViewHolder) holder;

            final CustomerCash.Data.ReportList.Item customerCashItem = mCustomerCashList.get(position);

            mHolder.queueIdTv.setText(String.valueOf(customerCashItem.getQueueId()));
            mHolder.regNoTv.setText(customerCashItem.getVehicleRegNo());
            mHolder.cashAmountTv.setText(mActivity.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(customerCashItem.getAmount())));

            int hoursLeft = customerCashItem.getTimeLeft() / 3600;
            mHolder.timeLeftTv.setText(mActivity.getString(R.string.time_left_text, String.valueOf(hoursLeft)));

            // A null bank name is shown as a single space instead of being passed to setText.
            mHolder.bankNameTv.setText(customerCashItem.getBankName() != null ? customerCashItem.getBankName() : " ");

            /*no time left.. can make request for approval*/
            if (customerCashItem.getTimeLeft() == 0) {
                // Only a time left of exactly zero dims the row to 60% opacity and reveals the
                // notify button. Every other value, including a negative one, takes the else
                // branch.
                mHolder.pendingCashLayout.setAlpha(0.6f);
                mHolder.notifyBtn.setVisibility(View.VISIBLE);

                // The handler captures the item bound here, so the request carries that item's
                // queue id, payment id and amount.
                mHolder.notifyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The body is a JSON object with the keys queue_id, payment_id and amount.
                        // If put throws a JSONException, the trace is printed and no request is
                        // sent.
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("queue_id", customerCashItem.getQueueId());
                            jsonObject.put("payment_id", customerCashItem.getPaymentId());
                            jsonObject.put("amount", customerCashItem.getAmount());

                            // The body goes out as a string through the application-wide request
                            // helper. On success the response is parsed into BaseModel and its
                            // message is shown as a toast.
                            AmbassadorApp.getInstance().httpJsonRequest(mActivity, Urls.REQUEST_PENDING_CASH_APPROVAL_NOTIFY,
                                    jsonObject.toString(), new OnHttpRequestCompleted() {
                                        @Override
                                        public void onSuccess(String string, String message) {
                                            BaseModel model = new Gson().fromJson(string, BaseModel.class);
                                            UtilityMethods.showToast(mActivity, model.getMsg());
                                        }

                                        @Override
                                        public void onFailure(String data, String code) {

                                        }
                                    }, 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Rows with time left reset the opacity and hide the button. This undoes what a
                // zero-time row may have left on a recycled holder.
                mHolder.pendingCashLayout.setAlpha(1.0f);
                mHolder.notifyBtn.setVisibility(View.GONE);
            }
        }
        else {
            // Every type other than 1, 2 or 3 lands here. The row is read-only, with no checkbox
            // or listener, and adds the name of the person the cash was handed to.
            CashHandedOverItemViewHolder mHolder = (CashHandedOverItemViewHolder) holder;
            final CustomerCash.Data.ReportList.Item currentCash = mCustomerCashList.get(position);

            mHolder.queueIdTv.setText(mActivity.getString(R.string.queue_id_text_type_2, String.valueOf(currentCash.getQueueId())));
            mHolder.regNoTv.setText(currentCash.getVehicleRegNo());
            mHolder.cashAmountTv.setText(mActivity.getString(R.string.money_symbol_amount, SessionManager.INSTANCE.getCurrencySymbol(), String.valueOf(currentCash.getAmount())));
            mHolder.cashHandedPersonNameTv.setText(currentCash.getCashHandoverPersonName());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return (mCustomerCashList != null ? mCustomerCashList.size() : 0);
    }

    /**
     * Holder for type 2. It looks up its views once at creation, so each bind only sets values.
     */
    private class CustomerCashItemViewHolder extends RecyclerView.ViewHolder {
        TextView queueIdTv;
        TextView cashAmountTv;
        TextView regNoTv;
        TextView timeLeftTv;
        CheckBox selectCashCb;

        CustomerCashItemViewHolder(@NonNull View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            cashAmountTv = itemView.findViewById(R.id.amount_tv);
            regNoTv = itemView.findViewById(R.id.reg_no_tv);
            timeLeftTv = itemView.findViewById(R.id.time_left_tv);
            selectCashCb = itemView.findViewById(R.id.select_cb);
        }
    }

    /**
     * Holder for type 1, with the same views as type 2 plus the notes text.
     */
    private class CustomerCashDisapproveItemViewHolder extends RecyclerView.ViewHolder {
        TextView queueIdTv;
        TextView cashAmountTv;
        TextView regNoTv;
        TextView timeLeftTv;
        TextView notesTv;
        CheckBox selectCashCb;

        CustomerCashDisapproveItemViewHolder(@NonNull View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            cashAmountTv = itemView.findViewById(R.id.amount_tv);
            regNoTv = itemView.findViewById(R.id.reg_no_tv);
            timeLeftTv = itemView.findViewById(R.id.time_left_tv);
            notesTv = itemView.findViewById(R.id.notes_tv);
            selectCashCb = itemView.findViewById(R.id.select_cb);
        }
    }

    /**
     * Holder for type 3. The notify control is held as a TextView, and the ConstraintLayout is the
     * part whose opacity changes.
     */
    private class PendingCashApprovalItemViewHolder extends RecyclerView.ViewHolder {
        TextView queueIdTv;
        TextView cashAmountTv;
        TextView regNoTv;
        TextView timeLeftTv;
        TextView bankNameTv;
        TextView notifyBtn;
        ConstraintLayout pendingCashLayout;


        PendingCashApprovalItemViewHolder(@NonNull View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            cashAmountTv = itemView.findViewById(R.id.amount_tv);
            regNoTv = itemView.findViewById(R.id.reg_no_tv);
            timeLeftTv = itemView.findViewById(R.id.time_left_tv);
            bankNameTv = itemView.findViewById(R.id.bank_name_tv);
            notifyBtn = itemView.findViewById(R.id.notify_btn);
            pendingCashLayout = itemView.findViewById(R.id.pending_cash_layout);
        }
    }

    /**
     * Holder for the fallback type, with no time-left view, checkbox or button.
     */
    private class CashHandedOverItemViewHolder extends RecyclerView.ViewHolder {
        TextView queueIdTv;
        TextView cashAmountTv;
        TextView regNoTv;
        TextView cashHandedPersonNameTv;


        CashHandedOverItemViewHolder(@NonNull View itemView) {
            super(itemView);
            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            cashAmountTv = itemView.findViewById(R.id.amount_tv);
            regNoTv = itemView.findViewById(R.id.reg_no_tv);
            cashHandedPersonNameTv = itemView.findViewById(R.id.person_name_tv);
        }
    }
}
