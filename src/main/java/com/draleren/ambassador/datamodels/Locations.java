package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Locations implements Serializable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("tag")
    @Expose
    private String tag;
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("range")
    @Expose
    private double range;
    @SerializedName("done")
    @Expose
    private boolean done;
    @SerializedName("show_map")
    @Expose
    private boolean showMap;
    @SerializedName("phone1")
    @Expose
    private int phone1;
    @SerializedName("phone2")
    @Expose
    private int phone2;
    @SerializedName("sequence")
    @Expose
    private int sequence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public double getRange() {
        return range;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean getShowMap() {
        return showMap;
    }

    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }

    public int getPhone1() {
        return phone1;
    }

    public int getPhone2() {
        return phone2;
    }

    public int getSequence() {
        return sequence;
    }
}
