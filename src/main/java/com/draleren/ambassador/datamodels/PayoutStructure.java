package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PayoutStructure extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("payout")
        @Expose
        private ArrayList<Payout> payout;

        public ArrayList<Payout> getPayout() {
            return payout;
        }


        public static class Payout {
            @SerializedName("id")
            @Expose
            private int id;
            @SerializedName("title")
            @Expose
            private String title;
            @SerializedName("payout_items")
            @Expose
            private ArrayList<PayoutItem> payoutItemList;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public ArrayList<PayoutItem> getPayoutItemList() {
                return payoutItemList;
            }


            public static class PayoutItem {
                @SerializedName("name")
                @Expose
                private String name;
                @SerializedName("description")
                @Expose
                private String description;
                @SerializedName("type")
                @Expose
                private String type;
                @SerializedName("amount")
                @Expose
                private int amount;
                @SerializedName("value_type")
                @Expose
                private String valueType;

                public String getName() {
                    return name;
                }

                public String getDescription() {
                    return description;
                }

                public String getType() {
                    return type;
                }

                public int getAmount() {
                    return amount;
                }

                public String valueType() {
                    return valueType;
                }
            }
        }
    }
}
