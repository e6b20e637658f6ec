package com.draleren.ambassador.datamodels;

public class Locationproperties {
    private String description;
    private String eta;
    private String qtime;
    private String reached;
    private String status;
    private Double distance;
    private Double photo_distance;
    private Integer morning_task_suggested;
    private String morning_time_cut_off;
    private String evening_time_cut_off;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getQtime() {
        return qtime;
    }

    public void setQtime(String qtime) {
        this.qtime = qtime;
    }

    public String getReached() {
        return reached;
    }

    public void setReached(String reached) {
        this.reached = reached;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getPhoto_distance() {
        return photo_distance;
    }

    public void setPhoto_distance(Double photo_distance) {
        this.photo_distance = photo_distance;
    }

    public Integer getMorning_task_suggested() {
        return morning_task_suggested;
    }

    public void setMorning_task_suggested(Integer morning_task_suggested) {
        this.morning_task_suggested = morning_task_suggested;
    }

    public String getMorning_time_cut_off() {
        return morning_time_cut_off;
    }

    public void setMorning_time_cut_off(String morning_time_cut_off) {
        this.morning_time_cut_off = morning_time_cut_off;
    }

    public String getEvening_time_cut_off() {
        return evening_time_cut_off;
    }

    public void setEvening_time_cut_off(String evening_time_cut_off) {
        this.evening_time_cut_off = evening_time_cut_off;
    }
}
