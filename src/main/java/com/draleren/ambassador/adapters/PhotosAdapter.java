/*
 * Shows the vehicle photo slots of an active task, each with a title, an image, and optional
 * watermark and sanitisation labels. A slot with a flagged local image path is shown from that
 * URI; every other slot loads its remote url through Picasso. The title's colours show which of
 * the two sources applies. getItemViewType picks a separate single-photo layout when the list
 * holds exactly one entry. Taps go to the PhotoItemClickListener along with the file name, the
 * position and the item itself.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.ActiveTask;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> {

    /**
     * View type for the single-photo layout. RecyclerView.Adapter's default type is 0, so all
     * other rows use photo_item_layout.
     */
    private final int SINGLE_VIEW = 1;
    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private final ArrayList<ActiveTask.StageData.VehicleImage> mPhotoList;
    private final Activity mActivity;
    /**
     * Optional; when it is null, taps do nothing.
     */
    private final PhotoItemClickListener mListener;

    public PhotosAdapter(Activity context, PhotoItemClickListener listener, ArrayList<ActiveTask.StageData.VehicleImage> photoLinkedList) {
        mPhotoList = photoLinkedList;
        mActivity = context;
        mListener = listener;
    }

    @Override
    public PhotosAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
        if (viewType == SINGLE_VIEW) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_photo_item_layout, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item_layout, viewGroup, false);
        }

        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder viewHolder, int position) {
        // Guards against NO_POSITION (-1), which would otherwise index outside the list.
        if (position == RecyclerView.NO_POSITION) return;
        final ActiveTask.StageData.VehicleImage photoData = mPhotoList.get(position);

        // Null entries are skipped entirely.
        if (photoData != null) {
            // The local path is used only when it is non-null, isImagePath() is true, and
            // UtilityMethods.checkNotNull accepts it; otherwise the remote url is loaded.
            if (photoData.getImagePath() != null && photoData.isImagePath() &&
                    UtilityMethods.checkNotNull(photoData.getImagePath())) {
                try {
                    // Clearing the URI first makes the ImageView reload even when the new URI
                    // equals the one already set.
                    viewHolder.vehicleImageView.setImageURI(null);
                    Uri uri = Uri.parse(photoData.getImagePath());
                    viewHolder.vehicleImageView.setImageURI(uri);
                } catch (Exception e) {
                    // Any failure is shown to the user as a short toast with the exception message
                    // rather than being thrown.
                    Toast.makeText(mActivity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Accent text on a white rounded background marks a locally captured image; white
                // text on black marks one loaded from the url.
                viewHolder.titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                viewHolder.titleTv.setBackgroundResource(R.drawable.white_round_black_border);
            } else {
                try {
                    String url = photoData.getUrl();
                    Picasso.get().load(url).into(viewHolder.vehicleImageView);
                } catch (Exception e) {
                    Toast.makeText(mActivity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                viewHolder.titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                viewHolder.titleTv.setBackgroundResource(R.drawable.black_round_button);
            }
            // A getNonSkippablePhoto value of 0 shows the watermark label; any other value hides
            // it.
            int opacity = photoData.getNonSkippablePhoto();
            if (opacity == 0) {
                viewHolder.watermarkTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.watermarkTv.setVisibility(View.GONE);
            }
            viewHolder.titleTv.setText(photoData.getImageTitle());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes the position captured at bind time, together with the file name
                        // and the item.
                        mListener.onItemClicked(photoData.getFileName(), position, photoData);
                    }
                }
            });
            // Only a value of exactly 1 shows the sanitisation label; 0 or any other value hides
            // it.
            if (photoData.getSanitisation_check() == 1) {
                viewHolder.sanitizeTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sanitizeTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mPhotoList != null) ? mPhotoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a one-item list gets SINGLE_VIEW; with two or more items, every row, including the
        // first, uses the default type.
        if (position == 0 && mPhotoList.size() == 1) {
            return SINGLE_VIEW;
        }
        return super.getItemViewType(position);
    }

    static protected class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final TextView sanitizeTv;
        private final ImageView vehicleImageView;
        private final TextView titleTv, watermarkTv;

        PhotoViewHolder(View itemView) {
            super(itemView);
            sanitizeTv = itemView.findViewById(R.id.layout_item_label_sanitize_tv);
            vehicleImageView = itemView.findViewById(R.id.layout_item_photo_image_view);
            titleTv = itemView.findViewById(R.id.layout_item_photo_title_tv);
            watermarkTv = itemView.findViewById(R.id.layout_item_water_mark_tv);
        }
    }

    /**
     * Implemented by the host to respond when a photo slot is tapped.
     */
    public interface PhotoItemClickListener {
        public void onItemClicked(String fileName, int position, ActiveTask.StageData.VehicleImage vehicleImage);
    }
}
