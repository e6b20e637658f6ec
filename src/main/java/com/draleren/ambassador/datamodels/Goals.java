package com.draleren.ambassador.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Goals extends BaseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        @SerializedName("greeting_state")
        @Expose
        private int greetingState;
        @SerializedName("greeting_message")
        @Expose
        private String greetingMessage;
        @SerializedName("daily_incentive")
        @Expose
        private DailyIncentive dailyIncentive;
        @SerializedName("weekly_incentive")
        @Expose
        private WeeklyIncentive weeklyIncentive;

        public int getGreetingState() {
            return greetingState;
        }

        public String getGreetingMessage() {
            return greetingMessage;
        }

        public DailyIncentive getDailyIncentive() {
            return dailyIncentive;
        }

        public WeeklyIncentive getWeeklyIncentive() {
            return weeklyIncentive;
        }


        public static class DailyIncentive {
            @SerializedName("task_message")
            @Expose
            private String taskMessage;
            @SerializedName("task_count")
            @Expose
            private int taskCount;
            @SerializedName("task_needed")
            @Expose
            private int taskNeeded;
            @SerializedName("tasks_goal")
            @Expose
            private List<TaskGoal> tasksGoal;

            public String getTaskMessage() {
                return taskMessage;
            }

            public int getTaskCount() {
                return taskCount;
            }

            public int getTaskNeeded() {
                return taskNeeded;
            }

            public List<TaskGoal> getTasksGoal() {
                return tasksGoal;
            }
        }

        public static class WeeklyIncentive {
            @SerializedName("task_message")
            @Expose
            private String taskMessage;
            @SerializedName("task_count")
            @Expose
            private int taskCount;
            @SerializedName("task_needed")
            @Expose
            private int taskNeeded;
            @SerializedName("tasks_goal")
            @Expose
            private List<TaskGoal> tasksGoal;

            public String getTaskMessage() {
                return taskMessage;
            }

            public int getTaskCount() {
                return taskCount;
            }

            public int getTaskNeeded() {
                return taskNeeded;
            }

            public List<TaskGoal> getTasksGoal() {
                return tasksGoal;
            }
        }

        public static class MonthlyIncentive {
            @SerializedName("max_allowed_missed")
            @Expose
            private int maxAllowedMissed;
            @SerializedName("min_on_time_login")
            @Expose
            private int minOnTimeLogin;

            public int getMaxAllowedMissed() {
                return maxAllowedMissed;
            }

            public int getMinOnTimeLogin() {
                return minOnTimeLogin;
            }
        }

        public static class Weekly {
            @SerializedName("eligible_amount")
            @Expose
            private String eligibleAmount;
            @SerializedName("missed_task_count")
            @Expose
            private int missedTaskCount;
            @SerializedName("on_time_login")
            @Expose
            private int onTimeLogin;
            @SerializedName("stage")
            @Expose
            private int stage;
            @SerializedName("stage_status")
            @Expose
            private boolean stageStatus;
            @SerializedName("eligible")
            @Expose
            private boolean eligible;

            public String getEligibleAmount() {
                return eligibleAmount;
            }

            public int getMissedTaskCount() {
                return missedTaskCount;
            }

            public int getOnTimeLogin() {
                return onTimeLogin;
            }

            public int getStage() {
                return stage;
            }

            public boolean getStageStatus() {
                return stageStatus;
            }

            public boolean isEligible() {
                return eligible;
            }
        }
    }

    public static class TaskGoal {
        @SerializedName("task_amount")
        @Expose
        private String taskAmount;
        @SerializedName("task_count")
        @Expose
        private int taskCount;

        public String getTaskAmount() {
            return taskAmount;
        }

        public int getTaskCount() {
            return taskCount;
        }
    }
}
