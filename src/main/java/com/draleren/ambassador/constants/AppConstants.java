package com.draleren.ambassador.constants;

public class AppConstants {

    public static boolean isQueueCancelled = false;
    public static Long TIMER_TESTING = 0L;
}
