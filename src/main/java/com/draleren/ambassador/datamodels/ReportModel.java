package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class ReportModel extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("report_list")
        @Expose
        private ArrayList<ArrayList<TitleValue>> reportList;

        public ArrayList<ArrayList<TitleValue>> getReportList() {
            return reportList;
        }


        public static class TitleValue implements Serializable {
            @SerializedName("title")
            @Expose
            private String title;
            @SerializedName("value")
            @Expose
            private String value;
            @SerializedName("sign")
            @Expose
            private String sign;
            @SerializedName("sub_category")
            @Expose
            private ArrayList<TitleValue> sub_cateory;

            public String getTitle() {
                return title;
            }

            public String getValue() {
                return value;
            }

            public String getSign() {
                return sign;
            }

            public ArrayList<TitleValue> getSub_cateory() {
                return sub_cateory;
            }
        }
    }
}
