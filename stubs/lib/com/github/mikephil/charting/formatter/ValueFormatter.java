package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's value formatter (the chart library is not served): turns an axis
 * or entry value into its label.
 */
public abstract class ValueFormatter {

    /**
     * Axis labels here call this directly; MPAndroidChart calls getAxisLabel, which is absent
     * here.
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
