package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CustomerCash extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("report_list")
        @Expose
        private ArrayList<ReportList> reportList;

        public ArrayList<ReportList> getReportList() {
            return reportList;
        }


        public static class ReportList {
            @SerializedName("title")
            @Expose
            private String title;
            @SerializedName("total_amount")
            @Expose
            private String totalAmount;
            @SerializedName("type")
            @Expose
            private int type;
            @SerializedName("items")
            @Expose
            private ArrayList<Item> customerCashItemsList;

            public String getTitle() {
                return title;
            }

            public String getTotalAmount() {
                return totalAmount;
            }

            public int getType() {
                return type;
            }

            public ArrayList<Item> getCustomerCashItemsList() {
                return customerCashItemsList;
            }


            public static class Item implements Parcelable {
                @SerializedName("queue_id")
                @Expose
                private String queueId;
                @SerializedName("vehicle_reg_no")
                @Expose
                private String vehicleRegNo;
                @SerializedName("amount")
                @Expose
                private float amount;
                @SerializedName("time_left")
                @Expose
                private int timeLeft;
                @SerializedName("notes")
                @Expose
                private String notes;
                private boolean checked;
                @SerializedName("bank_name")
                @Expose
                private String bankName;
                @SerializedName("payment_id")
                @Expose
                private String paymentId;
                @SerializedName("cash_handover_person_name")
                @Expose
                private String cashHandoverPersonName;

                public Item() {
                }

                protected Item(Parcel in) {
                    queueId = in.readString();
                    vehicleRegNo = in.readString();
                    amount = in.readFloat();
                    timeLeft = in.readInt();
                    notes = in.readString();
                    checked = in.readByte() != 0;
                    bankName = in.readString();
                    paymentId = in.readString();
                    cashHandoverPersonName = in.readString();
                }

                public String getQueueId() {
                    return queueId;
                }

                public String getVehicleRegNo() {
                    return vehicleRegNo;
                }

                public float getAmount() {
                    return amount;
                }

                public int getTimeLeft() {
                    return timeLeft;
                }

                public String getNotes() {
                    return notes;
                }

                public boolean getChecked() {
                    return checked;
                }

                public void setChecked(boolean checked) {
                    this.checked = checked;
                }

                public String getBankName() {
                    return bankName;
                }

                public String getPaymentId() {
                    return paymentId;
                }

                public String getCashHandoverPersonName() {
                    return cashHandoverPersonName;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(queueId);
                    dest.writeString(vehicleRegNo);
                    dest.writeFloat(amount);
                    dest.writeInt(timeLeft);
                    dest.writeString(notes);
                    dest.writeByte((byte) (checked ? 1 : 0));
                    dest.writeString(bankName);
                    dest.writeString(paymentId);
                    dest.writeString(cashHandoverPersonName);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<Item> CREATOR = new Creator<Item>() {
                    @Override
                    public Item createFromParcel(Parcel in) {
                        return new Item(in);
                    }

                    @Override
                    public Item[] newArray(int size) {
                        return new Item[size];
                    }
                };
            }
        }
    }
}
