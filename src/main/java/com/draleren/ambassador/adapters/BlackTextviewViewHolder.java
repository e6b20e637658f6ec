/*
 * Row holder that finds and keeps one TextView, located by id, for adapters in this package.
 */
package com.draleren.ambassador.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;

public class BlackTextviewViewHolder extends RecyclerView.ViewHolder {
    TextView ticketTv;

    BlackTextviewViewHolder(View itemView) {
        super(itemView);
        ticketTv = (TextView) itemView.findViewById(R.id.black_item_name_tv);
    }
}
