package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attendance {

    public static class AttendanceItem {
        @SerializedName("login_date")
        @Expose
        private String loginDate;
        @SerializedName("login_time")
        @Expose
        private String loginTime;

        public String getLoginDate() {
            return loginDate;
        }

        public String getLoginTime() {
            return loginTime;
        }
    }
}
