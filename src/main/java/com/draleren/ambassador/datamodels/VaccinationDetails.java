/*
 * Gson model for a vaccination response that adds a list of records to the fields inherited from
 * BaseModel. Each record maps JSON keys for an id, an overall status and two doses onto getters
 * and setters. Each dose has its own link and status.
 */
package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VaccinationDetails extends BaseModel
{


    @SerializedName("data")
    @Expose
    private List<Data> data = null;

    public List<Data> getData()
    {
        return data;
    }

    public void setData(List<Data> data)
    {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so code outside must create instances through an
     * enclosing VaccinationDetails.
     */
    public class Data
    {

        /**
         * A missing key leaves this at 0, while the string fields stay null.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("dose_one_link")
        @Expose
        private String doseOneLink;
        @SerializedName("dose_two_link")
        @Expose
        private String doseTwoLink;
        @SerializedName("vac_status")
        @Expose
        private String vaccinationStatus;
        @SerializedName("dose_one_status")
        @Expose
        private String doseOneStatus;
        @SerializedName("dose_two_status")
        @Expose
        private String doseTwoStatus;

        public String getDoseOneLink()
        {
            return doseOneLink;
        }

        public void setDoseOneLink(String doseOneLink)
        {
            this.doseOneLink = doseOneLink;
        }

        public String getDoseOneStatus()
        {
            return doseOneStatus;
        }

        public void setDoseOneStatus(String doseOneStatus)
        {
            this.doseOneStatus = doseOneStatus;
        }

        public String getDoseTwoLink()
        {
            return doseTwoLink;
        }

        public void setDoseTwoLink(String doseTwoLink)
        {
            this.doseTwoLink = doseTwoLink;
        }

        public String getDoseTwoStatus()
        {
            return doseTwoStatus;
        }

        public void setDoseTwoStatus(String doseTwoStatus)
        {
            this.doseTwoStatus = doseTwoStatus;
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public String getVaccinationStatus()
        {
            return vaccinationStatus;
        }

        public void setVaccinationStatus(String vaccinationStatus)
        {
            this.vaccinationStatus = vaccinationStatus;
        }
    }
}
