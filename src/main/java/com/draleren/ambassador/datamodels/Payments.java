package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Payments extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("total_amount")
        @Expose
        private String totalAmount;
        @SerializedName("data_list")
        @Expose
        private ArrayList<ReportModel.Data.TitleValue> dataList;

        public String getTotalAmount() {
            return totalAmount;
        }

        public ArrayList<ReportModel.Data.TitleValue> getDataList() {
            return dataList;
        }
    }
}
