package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class TaskhistoryMapModel extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("task_details")
        @Expose
        private ArrayList<ArrayList<TaskDetail>> taskDetails;

        public ArrayList<ArrayList<TaskDetail>> getTaskDetails() {
            return taskDetails;
        }
    }

    public static class TaskDetail {
        @SerializedName("geometry")
        @Expose
        private Geometry geometry;
        @SerializedName("properties")
        @Expose
        private Properties properties;

        public Geometry getGeometry() {
            return geometry;
        }

        public Properties getProperties() {
            return properties;
        }
    }

    public static class Geometry {
        @SerializedName("coordinates")
        @Expose
        private List<Double> coordinates;

        public List<Double> getCoordinates() {
            return coordinates;
        }
    }

    public static class Properties {
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("eta")
        @Expose
        private String eta;
        @SerializedName("qtime")
        @Expose
        private String qtime;
        @SerializedName("reached")
        @Expose
        private String reached;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("distance")
        @Expose
        private Double distance;
        @SerializedName("photo_distance")
        @Expose
        private Double photoDistance;
        @SerializedName("morning_task_suggested")
        @Expose
        private Integer morningTaskSuggested;
        @SerializedName("morning_time_cut_off")
        @Expose
        private String morningTimeCutOff;
        @SerializedName("evening_time_cut_off")
        @Expose
        private String eveningTimeCutOff;

        public String getDescription() {
            return description;
        }

        public String getEta() {
            return eta;
        }

        public String getQtime() {
            return qtime;
        }

        public String getReached() {
            return reached;
        }

        public String getStatus() {
            return status;
        }

        public Double getDistance() {
            return distance;
        }

        public Double getPhotoDistance() {
            return photoDistance;
        }

        public Integer getMorningTaskSuggested() {
            return morningTaskSuggested;
        }

        public String getMorningTimeCutOff() {
            return morningTimeCutOff;
        }

        public String getEveningTimeCutOff() {
            return eveningTimeCutOff;
        }
    }
}
