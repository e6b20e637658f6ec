package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Review implements Parcelable {
    @SerializedName("question_id")
    @Expose
    private int questionId;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("placeholder")
    @Expose
    private ArrayList<PlaceHolderText> placeholder;
    @SerializedName("id")
    @Expose
    private String[] id;
    @SerializedName("values")
    @Expose
    private String[] values;
    @SerializedName("positive_button_text")
    @Expose
    private String positiveButtonText;
    @SerializedName("negative_button_text")
    @Expose
    private String negativeButtonText;
    @SerializedName("skip")
    @Expose
    private boolean skip;

    public Review() {
    }

    protected Review(Parcel in) {
        questionId = in.readInt();
        question = in.readString();
        type = in.readInt();
        placeholder = in.createTypedArrayList(PlaceHolderText.CREATOR);
        id = in.createStringArray();
        values = in.createStringArray();
        positiveButtonText = in.readString();
        negativeButtonText = in.readString();
        skip = in.readByte() != 0;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public int getType() {
        return type;
    }

    public ArrayList<PlaceHolderText> getPlaceholder() {
        return placeholder;
    }

    public String[] getId() {
        return id;
    }

    public void setId(String[] id) {
        this.id = id;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public boolean getSkip() {
        return skip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeString(question);
        dest.writeInt(type);
        dest.writeTypedList(placeholder);
        dest.writeStringArray(id);
        dest.writeStringArray(values);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeByte((byte) (skip ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    public static class PlaceHolderText implements Parcelable {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;

        public PlaceHolderText() {
        }

        protected PlaceHolderText(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PlaceHolderText> CREATOR = new Creator<PlaceHolderText>() {
            @Override
            public PlaceHolderText createFromParcel(Parcel in) {
                return new PlaceHolderText(in);
            }

            @Override
            public PlaceHolderText[] newArray(int size) {
                return new PlaceHolderText[size];
            }
        };
    }
}
