package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class BankModel extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("bank_list")
        @Expose
        private ArrayList<BankList> bankList;

        public ArrayList<BankList> getBankList() {
            return bankList;
        }


        public static class BankList {
            @SerializedName("id")
            @Expose
            private int id;
            @SerializedName("bank_name")
            @Expose
            private String bankName;

            public int getId() {
                return id;
            }

            public String getBankName() {
                return bankName;
            }
        }
    }
}
