package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionsList implements Parcelable {
    @SerializedName("question_hint")
    @Expose
    private String questionHint;
    @SerializedName("qr_scan")
    @Expose
    private boolean qrScan;
    @SerializedName("display_text_1_type")
    @Expose
    private String display_text_1_type;
    @SerializedName("photo_required")
    @Expose
    private boolean photoRequired;
    @SerializedName("photos_count")
    @Expose
    private int photos_count;

    public QuestionsList() {
    }

    protected QuestionsList(Parcel in) {
        questionHint = in.readString();
        qrScan = in.readByte() != 0;
        display_text_1_type = in.readString();
        photoRequired = in.readByte() != 0;
        photos_count = in.readInt();
    }

    public String getQuestionHint() {
        return questionHint;
    }

    public boolean isQrScan() {
        return qrScan;
    }

    public String getDisplay_text_1_type() {
        return display_text_1_type;
    }

    public boolean photoRequired() {
        return photoRequired;
    }

    public int getPhotos_count() {
        return photos_count;
    }

    public void setPhotos_count(int photos_count) {
        this.photos_count = photos_count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionHint);
        dest.writeByte((byte) (qrScan ? 1 : 0));
        dest.writeString(display_text_1_type);
        dest.writeByte((byte) (photoRequired ? 1 : 0));
        dest.writeInt(photos_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionsList> CREATOR = new Creator<QuestionsList>() {
        @Override
        public QuestionsList createFromParcel(Parcel in) {
            return new QuestionsList(in);
        }

        @Override
        public QuestionsList[] newArray(int size) {
            return new QuestionsList[size];
        }
    };
}
