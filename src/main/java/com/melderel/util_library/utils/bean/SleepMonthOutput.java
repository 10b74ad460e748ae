/*
 * Models a multi-day sleep summary as a response wrapper whose data field holds averaged metrics
 * plus a list of per-day entries, each pairing a date string with a bed-time value. Values arrive
 * only through the setters; nothing is computed or validated here, so unset averages read 0 and
 * the list reads null.
 */
package com.melderel.util_library.utils.bean;

import java.util.List;

public class SleepMonthOutput extends BaseOutput {

    /**
     * Null until setData is called; the getter hands back the same DataBean instance, so edits
     * made through it change this response.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Averages are plain ints with no link to week_sleep_data; changing the list does not
         * update them.
         */
        private int avg_bed_time;
        private int avg_breath_rate;
        private int avg_clear_duration;
        private int avg_deep_sleep_duration;
        private int avg_heart_rate;
        private int avg_shallow_sleep_duration;
        private int avg_sleep_duration;
        private int avg_sleep_grade;
        private int avg_snore_times;
        private int avg_twitch_times;
        /**
         * Stored and returned as the same List reference with no copy, so callers that modify the
         * returned list modify this bean; it is null when never set.
         */
        private List<WeekSleepDataBean> week_sleep_data;

        public int getAvg_bed_time() {
            return avg_bed_time;
        }

        public void setAvg_bed_time(int avg_bed_time) {
            this.avg_bed_time = avg_bed_time;
        }

        public int getAvg_breath_rate() {
            return avg_breath_rate;
        }

        public void setAvg_breath_rate(int avg_breath_rate) {
            this.avg_breath_rate = avg_breath_rate;
        }

        public int getAvg_clear_duration() {
            return avg_clear_duration;
        }

        public void setAvg_clear_duration(int avg_clear_duration) {
            this.avg_clear_duration = avg_clear_duration;
        }

        public int getAvg_deep_sleep_duration() {
            return avg_deep_sleep_duration;
        }

        public void setAvg_deep_sleep_duration(int avg_deep_sleep_duration) {
            this.avg_deep_sleep_duration = avg_deep_sleep_duration;
        }

        public int getAvg_heart_rate() {
            return avg_heart_rate;
        }

        public void setAvg_heart_rate(int avg_heart_rate) {
            this.avg_heart_rate = avg_heart_rate;
        }

        public int getAvg_shallow_sleep_duration() {
            return avg_shallow_sleep_duration;
        }

        public void setAvg_shallow_sleep_duration(int avg_shallow_sleep_duration) {
            this.avg_shallow_sleep_duration = avg_shallow_sleep_duration;
        }

        public int getAvg_sleep_duration() {
            return avg_sleep_duration;
        }

        public void setAvg_sleep_duration(int avg_sleep_duration) {
            this.avg_sleep_duration = avg_sleep_duration;
        }

        public int getAvg_sleep_grade() {
            return avg_sleep_grade;
        }

        public void setAvg_sleep_grade(int avg_sleep_grade) {
            this.avg_sleep_grade = avg_sleep_grade;
        }

        public int getAvg_snore_times() {
            return avg_snore_times;
        }

        public void setAvg_snore_times(int avg_snore_times) {
            this.avg_snore_times = avg_snore_times;
        }

        public int getAvg_twitch_times() {
            return avg_twitch_times;
        }

        public void setAvg_twitch_times(int avg_twitch_times) {
            this.avg_twitch_times = avg_twitch_times;
        }

        public List<WeekSleepDataBean> getWeek_sleep_data() {
            return week_sleep_data;
        }

        public void setWeek_sleep_data(List<WeekSleepDataBean> week_sleep_data) {
            this.week_sleep_data = week_sleep_data;
        }

        /**
         * Shares its simple name with the nested class in SleepWeekOutput but is a distinct type,
         * so a list of one cannot be assigned to the other; date is kept as a raw string, so any
         * ordering or parsing is up to the caller.
         */
        public static class WeekSleepDataBean {

            private String date;
            /**
             * Defaults to 0 when never set, which reads the same as a real zero value.
             */
            private int day_bed_time;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public int getDay_bed_time() {
                return day_bed_time;
            }

            public void setDay_bed_time(int day_bed_time) {
                this.day_bed_time = day_bed_time;
            }
        }
    }
}
