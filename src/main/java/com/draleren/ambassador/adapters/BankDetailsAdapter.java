/*
 * Lists company bank accounts, one per row, showing bank name, account name, account number and
 * IFSC code. Each row also repeats the four heading labels taken from one shared
 * BankDetailsTitleItem, so the titles and values sit side by side in every row.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.CompanyBankDetails;

import java.util.ArrayList;

public class BankDetailsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<CompanyBankDetails.BankDetailsItem> mBankDetailsList;
    /**
     * Supplies the heading text for all rows. It is read on every bind, so it must not be null
     * once rows are shown.
     */
    private CompanyBankDetails.BankDetailsTitleItem mBankDetailsTitle;

    public BankDetailsAdapter(Context context, ArrayList<CompanyBankDetails.BankDetailsItem> bankDetailsList, CompanyBankDetails.BankDetailsTitleItem bankDetailsTitle) {
        mContext = context;
        mBankDetailsList = bankDetailsList;
        mBankDetailsTitle = bankDetailsTitle;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_details_item_layout, parent, false);
        return new BankDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankDetailsViewHolder bankDetailsViewHolder = (BankDetailsViewHolder) holder;
        // Each value field is filled from the item at the bound position. The title fields below
        // do not depend on the position.
        CompanyBankDetails.BankDetailsItem bankDetailsItem = mBankDetailsList.get(position);

        bankDetailsViewHolder.bankNameTv.setText(bankDetailsItem.getName());
        bankDetailsViewHolder.accountNameTv.setText(bankDetailsItem.getAccountname());
        bankDetailsViewHolder.accountNumberTv.setText(bankDetailsItem.getAccountnumber());
        bankDetailsViewHolder.ifscCodeTv.setText(bankDetailsItem.getIfsc());

        // The same four labels are written on every row, which keeps each row readable on its own
        // when scrolled.
        bankDetailsViewHolder.bankNameTitleTv.setText(mBankDetailsTitle.getBankName());
        bankDetailsViewHolder.accountNameTitleTv.setText(mBankDetailsTitle.getBankAccountName());
        bankDetailsViewHolder.accountNumberTitleTv.setText(mBankDetailsTitle.getBankAccountNumber());
        bankDetailsViewHolder.ifscCodeTitleTv.setText(mBankDetailsTitle.getBankIfsc());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be built before the data arrives.
        return mBankDetailsList != null ? mBankDetailsList.size() : 0;
    }

    /**
     * Caches the four value and four title TextViews of a row, looked up by id in the constructor.
     */
    public class BankDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView bankNameTv, accountNameTv, accountNumberTv, ifscCodeTv;
        TextView bankNameTitleTv, accountNameTitleTv, accountNumberTitleTv, ifscCodeTitleTv;

        BankDetailsViewHolder(View itemView) {
            super(itemView);
            bankNameTv = (TextView) itemView.findViewById(R.id.bank_name_tv);
            accountNameTv = (TextView) itemView.findViewById(R.id.bank_acc_name_tv);
            accountNumberTv = (TextView) itemView.findViewById(R.id.bank_acc_no_tv);
            ifscCodeTv = (TextView) itemView.findViewById(R.id.ifsc_code_tv);

            bankNameTitleTv = (TextView) itemView.findViewById(R.id.bank_name_title_tv);
            accountNameTitleTv = (TextView) itemView.findViewById(R.id.bank_acc_name_title_tv);
            accountNumberTitleTv = (TextView) itemView.findViewById(R.id.bank_acc_no_title_tv);
            ifscCodeTitleTv = (TextView) itemView.findViewById(R.id.ifsc_code_title_tv);
        }
    }

}
