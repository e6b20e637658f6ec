package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeocodeAPIModel extends BaseModel {
    @SerializedName("data")
    @Expose
    private Description data;

    public Description getData() {
        return data;
    }


    public static class Description {
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("lat")
        @Expose
        private Double lat;
        @SerializedName("lng")
        @Expose
        private Double lng;

        public String getAddress() {
            return address;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
