package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Ticket implements Parcelable {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("ticket_name")
    @Expose
    private String ticketName;
    @SerializedName("questions_list")
    @Expose
    private ArrayList<QuestionsList> questionsList;

    public Ticket() {
    }

    protected Ticket(Parcel in) {
        id = in.readInt();
        ticketName = in.readString();
        questionsList = in.createTypedArrayList(QuestionsList.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTicketName() {
        return ticketName;
    }

    public ArrayList<QuestionsList> getQuestionsList() {
        return questionsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(ticketName);
        dest.writeTypedList(questionsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
