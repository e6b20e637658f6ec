/*
 * Shows inspection photos as tiles, each with a title and an optional uploaded watermark. A photo
 * with a usable local path is shown from that path; otherwise Picasso fetches its remote URL. The
 * title colours and background differ between the two cases. Taps report the photo's file name and
 * position through PhotoItemClickListener, which the host implements.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.datamodels.Overlay;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InspectionPhotosAdapter extends RecyclerView.Adapter {

    private final List<Overlay> mPhotoList;
    private final Activity mActivity;
    private final PhotoItemClickListener mListener;

    public InspectionPhotosAdapter(Activity activity, PhotoItemClickListener listener, List<Overlay> photoList){
        mPhotoList = photoList;
        mActivity = activity;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item_layout, viewGroup, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
        // Reads the holder's adapter position instead of the bind index; the two match at bind
        // time.
        Overlay photo = mPhotoList.get(photoViewHolder.getAdapterPosition());
        // The local path is used only when the flag is set and checkNotNull accepts the path. In
        // every other case the URL branch runs.
        if(photo.isImagePath() && UtilityMethods.checkNotNull(photo.getImagePath())){
            photoViewHolder.vehicleImageView.setImageURI(Uri.parse(photo.getImagePath()));
            photoViewHolder.titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
            photoViewHolder.titleTv.setBackgroundResource(R.drawable.white_round_black_border);
        } else {
            String url = photo.getUrl();
            // fit() and centerInside() scale the download to the image view's bounds while keeping
            // its aspect ratio.
            Picasso.get().load(url).fit().centerInside().into(photoViewHolder.vehicleImageView);
            photoViewHolder.titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            photoViewHolder.titleTv.setBackgroundResource(R.drawable.black_round_button);
        }
        // Both branches set visibility, so a reused tile never keeps an earlier watermark.
        if(photo.isImageUploaded()){
            photoViewHolder.watermarkTv.setText(R.string.uploaded_text);
            photoViewHolder.watermarkTv.setVisibility(View.VISIBLE);
        } else {
            photoViewHolder.watermarkTv.setVisibility(View.GONE);
        }
        photoViewHolder.titleTv.setText(photo.getImageTitle());
        // The position is read when the tap happens, so it reflects any moves since binding.
        photoViewHolder.itemView.setOnClickListener(view -> mListener.onItemClicked(photo.getFileName(), photoViewHolder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mPhotoList != null ? mPhotoList.size() : 0;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder{

        private final ImageView vehicleImageView;
        private final TextView watermarkTv, titleTv;

        PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            vehicleImageView = itemView.findViewById(R.id.layout_item_photo_image_view);
            watermarkTv = itemView.findViewById(R.id.layout_item_water_mark_tv);
            titleTv = itemView.findViewById(R.id.layout_item_photo_title_tv);

        }
    }

    /**
     * Callback the host implements to react to a tapped photo.
     */
    public interface PhotoItemClickListener{
        void onItemClicked(String fileName, int position);
    }
}
