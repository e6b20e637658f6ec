package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Profile extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("vaccination_status")
        @Expose
        private String vaccinationStatus;
        @SerializedName("bank_name")
        @Expose
        private String bankName;
        @SerializedName("bank_uuid")
        @Expose
        private String bankUuid;
        @SerializedName("bank_account_no")
        @Expose
        private String bankAccountNo;
        @SerializedName("amb_rating")
        @Expose
        private float ambRating;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("company_name")
        @Expose
        private String companyName;
        @SerializedName("team_lead_name")
        @Expose
        private String teamLeadName;
        @SerializedName("team_lead_mobile")
        @Expose
        private String teamLeadMobile;
        @SerializedName("joining_date")
        @Expose
        private String joiningDate;
        @SerializedName("week_off")
        @Expose
        private String weekOff;
        @SerializedName("shift_type")
        @Expose
        private String shiftType;
        @SerializedName("start_time")
        @Expose
        private String startTime;
        @SerializedName("end_time")
        @Expose
        private String endTime;
        @SerializedName("home_region")
        @Expose
        private String homeRegion;
        @SerializedName("amb_name")
        @Expose
        private String ambName;
        @SerializedName("blood_group")
        @Expose
        private String bloodGroup;
        @SerializedName("emergency_number")
        @Expose
        private String emergencyNumber;
        @SerializedName("north_address")
        @Expose
        private String northAddress;
        @SerializedName("support_number")
        @Expose
        private String supportNumber;
        @SerializedName("entity_name")
        @Expose
        private String entityName;
        @SerializedName("document")
        @Expose
        private ArrayList<Document> document;

        public String getVaccinationStatus() {
            return vaccinationStatus;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankUuid() {
            return bankUuid;
        }

        public String getBankAccountNo() {
            return bankAccountNo;
        }

        public float getAmbRating() {
            return ambRating;
        }

        public String getAddress() {
            return address;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getTeamLeadName() {
            return teamLeadName;
        }

        public String getTeamLeadMobile() {
            return teamLeadMobile;
        }

        public String getJoiningDate() {
            return joiningDate;
        }

        public String getWeekOff() {
            return weekOff;
        }

        public String getShiftType() {
            return shiftType;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getHomeRegion() {
            return homeRegion;
        }

        public String getAmbName() {
            return ambName;
        }

        public String getBloodGroup() {
            return bloodGroup;
        }

        public String getEmergencyNumber() {
            return emergencyNumber;
        }

        public String getNorthAddress() {
            return northAddress;
        }

        public String getSupportNumber() {
            return supportNumber;
        }

        public String getEntityName() {
            return entityName;
        }

        public ArrayList<Document> getDocument() {
            return document;
        }


        public static class Document {
            @SerializedName("type")
            @Expose
            private int type;
            @SerializedName("name")
            @Expose
            private String name;

            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }
        }
    }
}
