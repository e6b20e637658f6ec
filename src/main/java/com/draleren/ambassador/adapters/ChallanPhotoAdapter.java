/*
 * Shows a list of photo URI strings in a RecyclerView where row 0 always acts as an "add" tile
 * with a plus drawable and no delete icon, and every later row shows its photo with a delete icon.
 * The list is kept by reference, so the caller's changes to it show up once the adapter is
 * notified. Image taps go to the listener with the position and a flag that is true only for row
 * 0, and delete taps go to onItemRemoved.
 */
package com.draleren.ambassador.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.listeners.OnItemSelectedListener;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class ChallanPhotoAdapter extends RecyclerView.Adapter {

  private final Context mContext;
  private final ArrayList<String> mChallanPhotoList;
  private final OnItemSelectedListener mOnItemSelectedListener;

  public ChallanPhotoAdapter(Context context, ArrayList<String> challanPhotoList,
      OnItemSelectedListener mOnItemSelectedListener) {
    this.mContext = context;
    this.mChallanPhotoList = challanPhotoList;
    this.mOnItemSelectedListener = mOnItemSelectedListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.challan_photo_item_layout, parent, false);
    return new ChallanPhotoViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ChallanPhotoViewHolder challanPhotoViewHolder = (ChallanPhotoViewHolder) holder;
    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while updates are pending; then
    // neither branch runs, which is why the else branch checks for a position above 0 again. The
    // list entry at index 0 is never read here.
    if (challanPhotoViewHolder.getAdapterPosition() == 0) {
      challanPhotoViewHolder.challanIv
          .setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.plus));
      challanPhotoViewHolder.deleteIv.setVisibility(View.GONE);
    } else {
      if (challanPhotoViewHolder.getAdapterPosition() > 0) {
        // A null entry sets nothing, so the image and delete icon keep whatever this recycled
        // holder showed before.
        if (UtilityMethods.checkNotNull(mChallanPhotoList.get(challanPhotoViewHolder.getAdapterPosition()))) {
          challanPhotoViewHolder.challanIv
              .setImageURI(Uri.parse(mChallanPhotoList.get(challanPhotoViewHolder.getAdapterPosition())));
          challanPhotoViewHolder.deleteIv.setVisibility(View.VISIBLE);
        }
      }
    }
    // The position is read when the tap happens rather than captured at bind time, so the listener
    // gets the row's current index after inserts or removals.
    challanPhotoViewHolder.challanIv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (challanPhotoViewHolder.getAdapterPosition() == 0) {
          mOnItemSelectedListener
              .onItemSelected(challanPhotoViewHolder.getAdapterPosition(), true);
        } else {
          mOnItemSelectedListener
              .onItemSelected(challanPhotoViewHolder.getAdapterPosition(), false);
        }
      }
    });
    challanPhotoViewHolder.deleteIv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        mOnItemSelectedListener.onItemRemoved(challanPhotoViewHolder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    // A null list shows no rows, so onBindViewHolder is never called on it.
    return mChallanPhotoList != null ? mChallanPhotoList.size() : 0;
  }

  private class ChallanPhotoViewHolder extends RecyclerView.ViewHolder {

    ImageView challanIv;
    ImageView deleteIv;

    ChallanPhotoViewHolder(View view) {
      super(view);
      this.challanIv = view.findViewById(R.id.challan_iv);
      this.deleteIv = view.findViewById(R.id.delete_iv);
    }

  }
}
