package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompanyBankDetails {

    public static class BankDetailsItem {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("account_name")
        @Expose
        private String accountname;
        @SerializedName("account_number")
        @Expose
        private String accountnumber;
        @SerializedName("ifsc")
        @Expose
        private String ifsc;

        public String getName() {
            return name;
        }

        public String getAccountname() {
            return accountname;
        }

        public String getAccountnumber() {
            return accountnumber;
        }

        public String getIfsc() {
            return ifsc;
        }
    }

    public static class BankDetailsTitleItem {
        @SerializedName("bank_name")
        @Expose
        private String bankName;
        @SerializedName("bank_account_name")
        @Expose
        private String bankAccountName;
        @SerializedName("bank_account_number")
        @Expose
        private String bankAccountNumber;
        @SerializedName("bank_ifsc")
        @Expose
        private String bankIfsc;

        public String getBankName() {
            return bankName;
        }

        public String getBankAccountName() {
            return bankAccountName;
        }

        public String getBankAccountNumber() {
            return bankAccountNumber;
        }

        public String getBankIfsc() {
            return bankIfsc;
        }
    }
}
