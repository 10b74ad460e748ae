/*
 * Gson maps the alarm reply's snake_case keys onto these fields. The mode statuses and the time
 * stay strings, so callers parse them themselves.
 */
package cn.com.torsazo.kksmartbed.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The stored alarm: each mode's status as "1" or "0", alarm_clock_status 1 once a time is saved,
 * and the time as "hour:minute".
 */
public class AlarmClockBean extends BaseOutput2 {

    @SerializedName("data")
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        @SerializedName("first_mode_status")
        private String firstModeStatus;
        @SerializedName("second_mode_status")
        private String secondModeStatus;
        @SerializedName("alarm_clock_status")
        private Integer alarmClockStatus;
        @SerializedName("execute_time")
        private String executeTime;

        public String getFirstModeStatus() {
            return firstModeStatus;
        }

        public String getSecondModeStatus() {
            return secondModeStatus;
        }

        public Integer getAlarmClockStatus() {
            return alarmClockStatus;
        }

        public String getExecuteTime() {
            return executeTime;
        }
    }
}
