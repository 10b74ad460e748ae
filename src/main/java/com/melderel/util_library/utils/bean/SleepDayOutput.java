/*
 * Models one day's sleep report as a response wrapper (extending BaseOutput) whose data field
 * holds a DataBean of per-day metrics. DailyFragment reads every DataBean field: most go straight
 * into text views, while durations, efficiency, fatigue and sleep_time feed its spider-web
 * scoring, and sleep_stage with sleep_time drive the stage chart. Nothing here checks values, so
 * unset ints stay 0 and unset strings stay null, and the fragment's scoring maps several of those
 * zeros to a score of 0.
 */
package com.melderel.util_library.utils.bean;

public class SleepDayOutput extends BaseOutput {


    /**
     * Null until setData is called; DailyFragment's onSuccess reads it without checking, so a
     * successful response must carry it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int anti_snore_times;
        private int avg_breath_rate;
        private int avg_heart_rate;
        private int clear_duration;
        private int deep_sleep_duration;
        /**
         * Only 1 to 5 score above zero in DailyFragment: 1 or 2 give 10, 3 gives 8, 4 gives 7, 5
         * gives 5, anything else 0.
         */
        private int fatigue_degree;
        private int shallow_sleep_duration;
        private int sleep_duration;
        /**
         * Compared against 0.85, 0.75 and 0.60 when scoring, so it is read as a fraction; for
         * example 0.8 scores 6, and exactly 0 scores 0.
         */
        private float sleep_efficiency;
        private int sleep_grade;
        /**
         * Parsed by DailyFragment as comma-separated entries, each a start time, a '|' and an
         * integer status; null or empty clears the stage chart.
         */
        private String sleep_stage;
        /**
         * Characters at indexes 11 and 12 are parsed as the bed-time hour, so a non-empty value
         * needs at least 13 characters with two digits there; it is also handed to the stage
         * chart.
         */
        private String sleep_time;
        private int snore_times;
        private int the_bed_time;
        private int twitch_times;

        public int getAnti_snore_times() {
            return anti_snore_times;
        }

        public void setAnti_snore_times(int anti_snore_times) {
            this.anti_snore_times = anti_snore_times;
        }

        public int getAvg_breath_rate() {
            return avg_breath_rate;
        }

        public void setAvg_breath_rate(int avg_breath_rate) {
            this.avg_breath_rate = avg_breath_rate;
        }

        public int getAvg_heart_rate() {
            return avg_heart_rate;
        }

        public void setAvg_heart_rate(int avg_heart_rate) {
            this.avg_heart_rate = avg_heart_rate;
        }

        public int getClear_duration() {
            return clear_duration;
        }

        public void setClear_duration(int clear_duration) {
            this.clear_duration = clear_duration;
        }

        public int getDeep_sleep_duration() {
            return deep_sleep_duration;
        }

        public void setDeep_sleep_duration(int deep_sleep_duration) {
            this.deep_sleep_duration = deep_sleep_duration;
        }

        public int getFatigue_degree() {
            return fatigue_degree;
        }

        public void setFatigue_degree(int fatigue_degree) {
            this.fatigue_degree = fatigue_degree;
        }


        public int getShallow_sleep_duration() {
            return shallow_sleep_duration;
        }

        public void setShallow_sleep_duration(int shallow_sleep_duration) {
            this.shallow_sleep_duration = shallow_sleep_duration;
        }

        public int getSleep_duration() {
            return sleep_duration;
        }

        public void setSleep_duration(int sleep_duration) {
            this.sleep_duration = sleep_duration;
        }

        public float getSleep_efficiency() {
            return sleep_efficiency;
        }

        public void setSleep_efficiency(float sleep_efficiency) {
            this.sleep_efficiency = sleep_efficiency;
        }

        public int getSleep_grade() {
            return sleep_grade;
        }

        public void setSleep_grade(int sleep_grade) {
            this.sleep_grade = sleep_grade;
        }

        public String getSleep_stage() {
            return sleep_stage;
        }

        public void setSleep_stage(String sleep_stage) {
            this.sleep_stage = sleep_stage;
        }

        public String getSleep_time() {
            return sleep_time;
        }

        public void setSleep_time(String sleep_time) {
            this.sleep_time = sleep_time;
        }

        public int getSnore_times() {
            return snore_times;
        }

        public void setSnore_times(int snore_times) {
            this.snore_times = snore_times;
        }

        public int getThe_bed_time() {
            return the_bed_time;
        }

        public void setThe_bed_time(int the_bed_time) {
            this.the_bed_time = the_bed_time;
        }

        public int getTwitch_times() {
            return twitch_times;
        }

        public void setTwitch_times(int twitch_times) {
            this.twitch_times = twitch_times;
        }
    }
}
