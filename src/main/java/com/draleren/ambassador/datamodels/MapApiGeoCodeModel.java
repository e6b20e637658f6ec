package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MapApiGeoCodeModel extends BaseModel {
    @SerializedName("data")
    @Expose
    private List<Description> descriptionList;

    public List<Description> getDescriptionList() {
        return descriptionList;
    }


    public static class Description {
        @SerializedName("description")
        @Expose
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
