/*
 * Shows feed items as rows in a RecyclerView, each with a title, author, optional date,
 * description and one media area. onCreateViewHolder inflates a row and wraps it in
 * NewsViewHolder, which looks up its child views once; onBindViewHolder then fills those views
 * from the item at that position. The media area is chosen from the item's URL: an ".mp4" URL
 * plays inline in a VideoView behind a loading label and play button, a ".pdf" URL shows an icon
 * that opens WebPageActivity, and any other URL is loaded as an image with Picasso.
 */
package com.draleren.ambassador.adapters;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.R;
import com.draleren.ambassador.activity.WebPageActivity;
import com.draleren.ambassador.datamodels.Feed;
import com.draleren.ambassador.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the same list object the caller passed in; getItemCount treats a null list as empty.
     */
    private ArrayList<Feed.Data.FeedItem> mNewsList;
    /**
     * Used to fetch the PDF icon drawable and to start WebPageActivity from the PDF click
     * listener.
     */
    private Activity mActivity;

    public NewsAdapter(Activity activity, ArrayList<Feed.Data.FeedItem> list) {
        mNewsList = list;
        mActivity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets correct layout params, but attachToRoot is false
        // because RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_layout_cl, viewGroup, false);
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever returns a NewsViewHolder.
        final NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;
        final Feed.Data.FeedItem feedItem = mNewsList.get(position);

        newsViewHolder.titleTv.setText(feedItem.getTitle());
        newsViewHolder.authorTv.setText(feedItem.getReleasedBy());

        // The date text is set only when checkNotNull passes for the release date.
        if(UtilityMethods.checkNotNull(feedItem.getReleaseDate())){
            newsViewHolder.dateTv.setText(UtilityMethods.getFormattedDate(feedItem.getReleaseDate()));
        }
        newsViewHolder.descriptionTv.setText(feedItem.getDescription());
        // Holders are recycled, so a click listener left by an earlier PDF row is cleared here;
        // only the PDF branch sets a new one.
        newsViewHolder.contentIv.setOnClickListener(null);
        // Matching is by substring, so query strings still match, and ".mp4" is tested first; for
        // example "a.pdf.mp4" goes to the video branch.
        if(feedItem.getUrl() != null && (feedItem.getUrl().contains(".mp4") || feedItem.getUrl().contains(".pdf"))) {
            if (feedItem.getUrl().contains(".mp4")) {
                newsViewHolder.videoView.setVideoURI(Uri.parse(feedItem.getUrl()));
                newsViewHolder.videoRl.setVisibility(View.VISIBLE);
                // The loading label stays visible until the player reports it is prepared.
                newsViewHolder.loadingTv.setVisibility(View.VISIBLE);
                newsViewHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Once prepared, the loading label is replaced by the play button that
                        // starts playback.
                        newsViewHolder.loadingTv.setVisibility(View.GONE);
                        newsViewHolder.playIv.setVisibility(View.VISIBLE);
                    }
                });
                newsViewHolder.playIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newsViewHolder.videoView.start();
                        newsViewHolder.playIv.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A MediaController is attached only after the first tap on play, and
                            // only on API 21 or higher.
                            newsViewHolder.videoView.setMediaController(new MediaController(newsViewHolder.videoView.getContext()));
                        }
                    }
                });

                newsViewHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Stopping playback when the video ends means the play button is not shown
                        // again for this row.
                        newsViewHolder.videoView.stopPlayback();
                    }
                });
            } else if (feedItem.getUrl().contains(".pdf")) {
                newsViewHolder.videoRl.setVisibility(View.GONE);
                newsViewHolder.contentIv.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_baseline_pdf_24px ));
                newsViewHolder.contentIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, WebPageActivity.class);
                        // The full item URL is passed under the "url" extra key.
                        intent.putExtra("url", feedItem.getUrl());
                        mActivity.startActivity(intent);
                    }
                });
            }
        } else {
            newsViewHolder.videoRl.setVisibility(View.GONE);
            // Items without a media URL go here; the placeholder drawable shows until Picasso
            // finishes loading into the image view.
            Picasso.get().load(feedItem.getUrl()).placeholder(R.drawable.ic_image_white_24dp).into(newsViewHolder.contentIv);
        }
    }

    @Override
    public int getItemCount() {
        return mNewsList != null ? mNewsList.size() : 0;
    }


    /**
     * Holds the row's view references so that binding does not repeat findViewById lookups for
     * each item.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv, authorTv, dateTv, descriptionTv, loadingTv;
        ImageView contentIv, playIv;
        VideoView videoView;
        RelativeLayout videoRl;

        NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.layout_news_item_title_tv);
            authorTv = itemView.findViewById(R.id.layout_news_item_author_tv);
            dateTv = itemView.findViewById(R.id.layout_news_item_date_tv);
            descriptionTv = itemView.findViewById(R.id.layout_news_item_desc_tv);
            contentIv = itemView.findViewById(R.id.layout_news_item_iv);
            playIv = itemView.findViewById(R.id.layout_news_play_iv);
            videoView = itemView.findViewById(R.id.layout_news_video_view);
            videoRl = itemView.findViewById(R.id.layout_news_video_rl);
            loadingTv = itemView.findViewById(R.id.layout_news_loading_tv);
        }
    }
}
