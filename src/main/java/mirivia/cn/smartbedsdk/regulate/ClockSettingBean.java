/*
 * Holds one clock setting: a time string plus the integers repeat, bedSide and clockSwitch, which
 * can be read and written directly or through getters and setters. @Keep stops code shrinking from
 * removing or renaming the class or its members.
 */
package mirivia.cn.smartbedsdk.regulate;

import androidx.annotation.Keep;

@Keep
public class ClockSettingBean {
    @Keep
    public String time;
    @Keep
    public int repeat;
    @Keep
    public int bedSide;
    @Keep
    public int clockSwitch;

    /**
     * Leaves time null and the three ints at zero, so the setters can fill the fields later.
     */
    @Keep
    public ClockSettingBean() {
    }

    @Keep
    public ClockSettingBean(String time, int repeat, int bedSide, int clockSwitch) {
        this.time = time;
        this.repeat = repeat;
        this.bedSide = bedSide;
        this.clockSwitch = clockSwitch;
    }

    @Keep
    public int getBedSide() {
        return bedSide;
    }

    @Keep
    public void setBedSide(int bedSide) {
        this.bedSide = bedSide;
    }

    @Keep
    public int getClockSwitch() {
        return clockSwitch;
    }

    @Keep
    public void setClockSwitch(int clockSwitch) {
        this.clockSwitch = clockSwitch;
    }

    @Keep
    public int getRepeat() {
        return repeat;
    }

    @Keep
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    @Keep
    public String getTime() {
        return time;
    }

    @Keep
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Prints all four fields for logging and wraps time in quotes, so a null time shows as
     * time='null'.
     */
    @Override
    public String toString() {
        return "ClockSettingBean{" +
                "time='" + time + '\'' +
                ", repeat=" + repeat +
                ", bedSide=" + bedSide +
                ", clockSwitch=" + clockSwitch +
                '}';
    }
}
