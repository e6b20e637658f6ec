package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerSvcInfo implements Parcelable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("contact_no")
    @Expose
    private String contactNo;
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("queue_id")
    @Expose
    private int queueId;
    @SerializedName("invoice_amount")
    @Expose
    private String invoiceAmount;

    public CustomerSvcInfo() {
    }

    protected CustomerSvcInfo(Parcel in) {
        name = in.readString();
        contactNo = in.readString();
        countryCode = in.readString();
        queueId = in.readInt();
        invoiceAmount = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(contactNo);
        dest.writeString(countryCode);
        dest.writeInt(queueId);
        dest.writeString(invoiceAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerSvcInfo> CREATOR = new Creator<CustomerSvcInfo>() {
        @Override
        public CustomerSvcInfo createFromParcel(Parcel in) {
            return new CustomerSvcInfo(in);
        }

        @Override
        public CustomerSvcInfo[] newArray(int size) {
            return new CustomerSvcInfo[size];
        }
    };
}
