package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileUploadModel extends BaseModel {
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("data")
    @Expose
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("image_url")
        @Expose
        private String image_Url;

        public String getImage_Url() {
            return image_Url;
        }
    }
}
