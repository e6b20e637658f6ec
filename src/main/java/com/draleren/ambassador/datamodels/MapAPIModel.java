package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class MapAPIModel extends BaseModel {
    @SerializedName("data")
    @Expose
    private ArrayList<Description> descriptionList;

    public ArrayList<Description> getDescriptionList() {
        return descriptionList;
    }


    public static class Description {
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("place_id")
        @Expose
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
