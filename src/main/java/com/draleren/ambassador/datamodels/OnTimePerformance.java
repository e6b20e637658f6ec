package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class OnTimePerformance {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private TaskData data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public TaskData getData() {
        return data;
    }


    public static class TaskData {
        @SerializedName("performance_details")
        @Expose
        private PerformanceDetails performanceDetails;
        @SerializedName("task_details")
        @Expose
        private ArrayList<TaskDetail> taskDetails;

        public PerformanceDetails getPerformanceDetails() {
            return performanceDetails;
        }

        public ArrayList<TaskDetail> getTaskDetails() {
            return taskDetails;
        }


        public static class PerformanceDetails {
            @SerializedName("on_time_percent")
            @Expose
            private double onTimePercent;
            @SerializedName("on_time_tasks")
            @Expose
            private int onTimeTasks;
            @SerializedName("delayed_tasks")
            @Expose
            private int delayedTasks;
            @SerializedName("missed_tasks")
            @Expose
            private int missedTasks;

            public double getOnTimePercent() {
                return onTimePercent;
            }

            public int getOnTimeTasks() {
                return onTimeTasks;
            }

            public int getDelayedTasks() {
                return delayedTasks;
            }

            public int getMissedTasks() {
                return missedTasks;
            }
        }

        public static class TaskDetail {
            @SerializedName("date")
            @Expose
            private String date;
            @SerializedName("details")
            @Expose
            private ArrayList<Detail> details;

            public String getDate() {
                return date;
            }

            public ArrayList<Detail> getDetails() {
                return details;
            }


            public static class Detail {
                @SerializedName("queue_id")
                @Expose
                private String queueId;
                @SerializedName("description")
                @Expose
                private String description;
                @SerializedName("amount")
                @Expose
                private String amount;
                @SerializedName("distance_travelled")
                @Expose
                private String distanceTravelled;
                @SerializedName("reason")
                @Expose
                private String reason;
                @SerializedName("queue_state")
                @Expose
                private int queuestate;
                @SerializedName("on_time")
                @Expose
                private String onTime;

                public String getQueueId() {
                    return queueId;
                }

                public String getDescription() {
                    return description;
                }

                public String getAmount() {
                    return amount;
                }

                public String getDistanceTravelled() {
                    return distanceTravelled;
                }

                public String getReason() {
                    return reason;
                }

                public int getQueuestate() {
                    return queuestate;
                }

                public String getOnTime() {
                    return onTime;
                }
            }
        }
    }
}
