package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's y axis (the chart library is not served).
 */
public class YAxis extends AxisBase {
}
