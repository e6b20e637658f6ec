/*
 * Loads the news feed for the signed-in ambassador and lists it in a vertical RecyclerView, or
 * shows a no-data label when the feed is empty. The request starts in onCreate with a progress bar
 * shown, and both callbacks hide it.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.adapters.NewsAdapter;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.Feed;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.utils.UtilityMethods;

import java.util.ArrayList;

public class NewsTrainingActivity extends NavigationDrawerActivity {

    private static final String TAG = NewsTrainingActivity.class.getSimpleName();
    private boolean mReload;

    private ArrayList<Feed.Data.FeedItem> mNewsList;
    private RecyclerView mNewsRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the activity contents into drawer activity.
        getLayoutInflater().inflate(R.layout.activity_news, getContentView(), true);
        setActionToolbarHomeShow();
        mNewsList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            mReload = intent.getBooleanExtra("is_news", false);
        }
        mNewsRv = findViewById(R.id.activity_news_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mNewsRv.setLayoutManager(linearLayoutManager);
        // The news URL is filled in with the ambassador id; the progress bar shown after the call
        // is hidden by either callback.
        AmbassadorApp.getInstance().httpJsonRequest(this, String.format(Urls.REQUEST_NEWS, SessionManager.INSTANCE.getAmbassadorId()), null,
                new OnHttpRequestCompleted() {
                    @Override
                    public void onFailure(String error, String debugTag) {
                        UtilityMethods.showToast(NewsTrainingActivity.this, error);
                        hideProgressBar();
                    }

                    @Override
                    public void onSuccess(String jsonObject, String debugTag) {
                        hideProgressBar();
                        setData(jsonObject);
                    }
                }, 1);
        showProgressBar();
         }

    /**
     * Parses the feed and sets a new adapter each time; a null or empty item list shows the
     * no-data label, and any parse error is printed and leaves the screen unchanged.
     */
    private void setData(String result) {
        Log.i(TAG, result);
        try {
            Feed feed = new Gson().fromJson(result, Feed.class);
            if (feed != null) {
                mNewsList = feed.getData().getFeedItemArrayList();
                // A null list and an empty list are treated alike, and both leave the RecyclerView
                // without an adapter.
                if (mNewsList != null && mNewsList.size() > 0) {
                    NewsAdapter newsAdapter = new NewsAdapter(this, mNewsList);
                    mNewsRv.setAdapter(newsAdapter);
                    findViewById(R.id.activity_news_no_data_tv).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.activity_news_no_data_tv).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
