package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Conveyance {

    public static class ConveyanceItem {
        @SerializedName("queue_id")
        @Expose
        private String queueId;
        @SerializedName("reason")
        @Expose
        private String reason;
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("creation_date")
        @Expose
        private String creationDate;

        public String getQueueId() {
            return queueId;
        }

        public String getReason() {
            return reason;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }
}
