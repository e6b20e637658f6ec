package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Temperature extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("temp_min_value")
        @Expose
        private String tempMinValue;
        @SerializedName("temp_max_value")
        @Expose
        private String tempMaxValue;
        @SerializedName("temp_unit")
        @Expose
        private String tempUnit;

        public String getTempMinValue() {
            return tempMinValue;
        }

        public String getTempMaxValue() {
            return tempMaxValue;
        }

        public String getTempUnit() {
            return tempUnit;
        }
    }
}
