package com.draleren.ambassador.datamodels;

public class Incentives {

    public static class IncentivesItem {
    }
}
