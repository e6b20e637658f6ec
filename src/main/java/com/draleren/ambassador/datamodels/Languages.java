package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Languages extends BaseModel {
    @SerializedName("data")
    @Expose
    private ArrayList<LanguageList> languageList;

    public ArrayList<LanguageList> getLanguageList() {
        return languageList;
    }


    public static class LanguageList {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("language")
        @Expose
        private String language;
        @SerializedName("locale")
        @Expose
        private String locale;

        public int getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getLocale() {
            return locale;
        }
    }
}
