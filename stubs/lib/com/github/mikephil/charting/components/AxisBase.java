package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's axis (the chart library is not served): keeps the formatter,
 * minimum and limit lines it is given.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private Float axisMinimum;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    /**
     * Kept but never drawn here; MPAndroidChart draws each limit line across the chart.
     */
    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }
}
