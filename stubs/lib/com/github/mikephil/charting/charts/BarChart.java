package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's bar chart (the chart library is not served; it is a renderer). It
 * keeps the data, axes and formatters it is given and draws the bars plainly: one bar per entry,
 * the x labels from the x axis formatter under them, the right axis' top label from its formatter,
 * the legend's label, or the no-data text. Touch, zoom and animation are not rebuilt.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private String noDataText = "No chart data available.";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Kept but never drawn; MPAndroidChart shows the description text at the bottom right.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Drawing options this plain renderer does not vary. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** The bars are drawn at their final height at once. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.LTGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float top = textSize * 2, bottom = getHeight() - textSize * 2;
        float right = getWidth() - (axisRight.isEnabled() ? textSize * 3 : 0);
        // Bars are scaled to the right axis' minimum; in MPAndroidChart a data set is scaled
        // against the left axis unless it is set otherwise.
        float min = axisRight.getAxisMinimum() != null ? axisRight.getAxisMinimum() : 0;
        float max = Math.max(data.getYMax(), min + 1);
        int slots = 0;
        for (BarDataSet set : data.getDataSets()) {
            slots = Math.max(slots, set.getEntries().size());
        }
        float slot = right / slots;
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                float centre = slot * (entry.getX() + 0.5f);
                float half = slot * data.getBarWidth() / 2;
                float barTop = bottom - (entry.getY() - min) / (max - min) * (bottom - top);
                paint.setColor(set.getColor());
                canvas.drawRect(centre - half, barTop, centre + half, bottom, paint);
                if (xAxis.isEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    canvas.drawText(xLabel(entry.getX()), centre, bottom + textSize * 1.5f, paint);
                }
            }
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(yLabel(axisRight, max), right + 4, top + textSize / 2, paint);
            canvas.drawText(yLabel(axisRight, min), right + 4, bottom, paint);
        }
        if (legend.isEnabled()) {
            paint.setColor(legend.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            // Only the first data set's label is drawn, with no colour form; MPAndroidChart lists
            // every data set.
            canvas.drawText(data.getDataSets().get(0).getLabel(), 0, textSize, paint);
        }
    }

    private String xLabel(float value) {
        return xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
    }

    private static String yLabel(YAxis axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
    }
}
