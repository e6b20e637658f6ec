package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Countries extends BaseModel {

    public static class Country implements Parcelable {
        @SerializedName("country_code")
        @Expose
        private String countryCode;
        @SerializedName("flag_url")
        @Expose
        private String flagUrl;

        public Country() {
        }

        protected Country(Parcel in) {
            countryCode = in.readString();
            flagUrl = in.readString();
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getFlagUrl() {
            return flagUrl;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(countryCode);
            dest.writeString(flagUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel in) {
                return new Country(in);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };
    }
}
