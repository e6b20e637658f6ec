package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

/** A card payment of the ambassador's terminal, as the payment history lists it. */
public class HistoryDetails implements Parcelable {

    public String TrxDate;
    public String TrxAmount;
    public String TrxType;
    public String TrxStatus;
    public String TrxNotes;
    public String CardLastFourDigits;
    public String MerchantInvoice;
    public String AuthNo;

    public HistoryDetails() {
    }

    protected HistoryDetails(Parcel in) {
        TrxDate = in.readString();
        TrxAmount = in.readString();
        TrxType = in.readString();
        TrxStatus = in.readString();
        TrxNotes = in.readString();
        CardLastFourDigits = in.readString();
        MerchantInvoice = in.readString();
        AuthNo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TrxDate);
        dest.writeString(TrxAmount);
        dest.writeString(TrxType);
        dest.writeString(TrxStatus);
        dest.writeString(TrxNotes);
        dest.writeString(CardLastFourDigits);
        dest.writeString(MerchantInvoice);
        dest.writeString(AuthNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HistoryDetails> CREATOR = new Creator<HistoryDetails>() {
        @Override
        public HistoryDetails createFromParcel(Parcel in) {
            return new HistoryDetails(in);
        }

        @Override
        public HistoryDetails[] newArray(int size) {
            return new HistoryDetails[size];
        }
    };
}
