package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseModel {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("msg")
    @Expose
    private String msg;

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
