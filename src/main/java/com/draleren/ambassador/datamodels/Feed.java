package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Feed extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("feed")
        @Expose
        private ArrayList<FeedItem> feedItemArrayList;

        public ArrayList<FeedItem> getFeedItemArrayList() {
            return feedItemArrayList;
        }


        public static class FeedItem {
            @SerializedName("title")
            @Expose
            private String title;
            @SerializedName("released_by")
            @Expose
            private String releasedBy;
            @SerializedName("release_date")
            @Expose
            private String releaseDate;
            @SerializedName("description")
            @Expose
            private String description;
            @SerializedName("url")
            @Expose
            private String url;

            public String getTitle() {
                return title;
            }

            public String getReleasedBy() {
                return releasedBy;
            }

            public String getReleaseDate() {
                return releaseDate;
            }

            public String getDescription() {
                return description;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
