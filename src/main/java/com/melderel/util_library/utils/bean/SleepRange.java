/*
 * Holds one segment of the sleep stage chart: a start time, an end time and an integer status.
 * DailyFragment sets only the start time and status, so endTime stays null there.
 */
package com.melderel.util_library.utils.bean;

public class SleepRange {

    private String endTime;
    private int sleepStatus;
    private String startTime;

    public String getEndTime() {
        return endTime;
    }

    public int getSleepStatus() {
        return sleepStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
