/*
 * Shows one card per vaccination dose in a RecyclerView, built from a list of dose items that the
 * caller passes in. onCreateViewHolder inflates the card, and PhotoViewHolder looks up its child
 * views once. onBindViewHolder then fills those views from the item at the bound position, loading
 * the certificate image either from a local URI or over the network through Picasso. The dose
 * status string picks the icon, text and colour, and also decides whether the card passes taps to
 * the DoseItemClickListener.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.VaccinationDataItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VaccinationDataAdapter extends RecyclerView.Adapter<VaccinationDataAdapter.PhotoViewHolder> {

    /**
     * Stored by reference, not copied, so the adapter always reads the caller's current list
     * contents.
     */
    private final ArrayList<VaccinationDataItem> mDoseList;
    /**
     * Used as the context for resolving the status drawables and text colours.
     */
    private final Activity mActivity;
    /**
     * Receives the adapter position of a tapped card whose dose is not accepted.
     */
    private final DoseItemClickListener mListener;


    public interface DoseItemClickListener {
        void onItemClicked(int position);
    }

    public VaccinationDataAdapter(Activity activity, DoseItemClickListener listener,
            ArrayList<VaccinationDataItem> doseList) {
        this.mDoseList = doseList;
        this.mActivity = activity;
        this.mListener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.vaccination_item_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {

        // Guards against NO_POSITION (-1), which would make mDoseList.get throw.
        if(position != RecyclerView.NO_POSITION){
            VaccinationDataItem item = mDoseList.get(position);
            String doseLink = item.getDoseLink();
            // When isImagePath is true, doseLink is parsed as a local URI and shown directly by
            // the ImageView; otherwise it is passed to Picasso as a URL.
            if(item.isImagePath()){
                holder.mDoseIv.setImageURI(Uri.parse(doseLink));
            }else{
                // Bypass Picasso's memory and network caches so the image is always reloaded
                Picasso.get().invalidate(doseLink);
                Picasso.get().load(doseLink).
                        memoryPolicy(MemoryPolicy.NO_CACHE).
                        networkPolicy(NetworkPolicy.NO_CACHE).
                        into(holder.mDoseIv);
            }
            holder.mDoseLabel.
                    setText(item.getDoseType());

            // For example, a dose type of "Dose 1" gives "Upload Dose 1 Certificate".
            String imageLabelText = "Upload "+item.getDoseType()+" Certificate";
            holder.mDoseImageLabel.setText(imageLabelText);

            // Status matching ignores case, so "Accept" and "ACCEPT" both count as accepted and
            // get the green tick.
            if(item.getDoseStatus().equalsIgnoreCase("accept")){
                holder.mDoseStatusIv.
                        setImageDrawable(ContextCompat.getDrawable(mActivity,R.drawable.ic_tick_green));
                holder.mDoseStatusReasonTv.setText(R.string.status_accepted);
                holder.mDoseStatusReasonTv.setTextColor(ContextCompat.getColor(mActivity,R.color.accepted_text));
                holder.itemView.setClickable(false);
            }else if(item.getDoseStatus().equalsIgnoreCase("pending")){
                holder.mDoseStatusIv.
                        setImageDrawable(ContextCompat.getDrawable(mActivity,R.drawable.ic_under_review));
                holder.mDoseStatusReasonTv.setText(R.string.status_pending_review);
                holder.mDoseStatusReasonTv.setTextColor(ContextCompat.getColor(mActivity,R.color.pending_text));
                holder.itemView.setClickable(true);
            }else if(item.getDoseStatus().equalsIgnoreCase("reject")){
                holder.mDoseStatusIv.
                        setImageDrawable(ContextCompat.getDrawable(mActivity,R.drawable.ic_rejected));
                holder.mDoseStatusReasonTv.setText(R.string.status_rejected);
                holder.mDoseStatusReasonTv.setTextColor(ContextCompat.getColor(mActivity,R.color.rejected_text));
                holder.itemView.setClickable(true);
            }

            // Reads holder.getAdapterPosition() at tap time instead of capturing position, so the
            // listener gets the card's current index even if items moved after binding.
            holder.itemView.setOnClickListener(v -> mListener.onItemClicked(holder.getAdapterPosition()));
            // setOnClickListener marks the view clickable, so this line must run after it to
            // switch clicking back off for accepted doses: "accept" gives false, while "pending"
            // or "reject" give true.
            holder.itemView.setClickable(!item.getDoseStatus().equalsIgnoreCase("accept"));

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of throwing.
        return  mDoseList != null ? mDoseList.size() : 0;
    }

    /**
     * Caches the card's five child views so binding does not search the layout on every scroll.
     */
    protected static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mDoseIv;
        private final TextView mDoseLabel;
        private final ImageView mDoseStatusIv;
        private final TextView mDoseStatusReasonTv;
        private final TextView mDoseImageLabel;

        PhotoViewHolder(View itemView) {
            super(itemView);
            mDoseImageLabel =
                    itemView.findViewById(R.id.layout_vaccination_image_label_dose_tv);
            mDoseIv = itemView.findViewById(R.id.layout_vaccination_status_dose_iv);
            mDoseLabel = itemView.findViewById(R.id.dose_label);
            mDoseStatusIv = itemView.findViewById(R.id.dose_status_iv);
            mDoseStatusReasonTv = itemView.findViewById(R.id.dose_label_reason);
            // Clears the image view so it stays blank until a bind sets an image.
            mDoseIv.setImageURI(null);
        }
    }
}
