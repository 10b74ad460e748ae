/*
 * Shows one week of sleep statistics for a start and end date taken from the fragment arguments.
 * onCreateView reads those arguments, binds the views, writes the formatted range labels, styles
 * the bar chart and sends one request for that range. On success, showBarChart turns the per-day
 * list into one bar per day, and the averages fill the text views. xValues links showBarChart,
 * which fills it, with the x-axis formatter, which reads it by bar index.
 */
package com.melderel.util_library.utils.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.melderel.util_library.R;
import com.melderel.util_library.utils.DateUtil;
import com.melderel.util_library.utils.bean.SleepWeekOutput;
import com.melderel.util_library.utils.http.BaseHttp;
import com.melderel.util_library.utils.view.ScrollBottomScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeekFragment extends Fragment {
    private BarChart barChart;
    /**
     * Bundle keys: whoever creates the fragment stores the token, account and date range under
     * these keys, and onCreateView reads them back.
     */
    public static final String TOKEN = "token";
    public static final String USER_ACCOUNT = "user_account";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    private String token = "";
    private String user_account = "";
    private String start_date = "";
    private String end_date = "";
    /**
     * Date string for each bar, indexed by the bar's x value; showBarChart clears and refills it
     * on every response.
     */
    private List<String> xValues = new ArrayList<>();
    private TextView startDataV, endDataV;
    private TextView avgBedTimeV, avgSleepDurationV, avgHeartRateV,
            avgBreathRateV, avgSnoreTimesV, avgSleepGradeV,
            avgTwitchTimesV, avgDeepSleepDurationV, avgShallowSleepDurationV,
            avgClearDurationV;
    private ScrollBottomScrollView scrollView;
    private ImageView bottomImg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_week, container, false);

        Bundle bundle = getArguments();
        token = bundle.getString(TOKEN);
        user_account = bundle.getString(USER_ACCOUNT);
        // start_date and end_date must be read before initView, which formats them into the range
        // labels, and before getSleepWeek, which sends them in the request.
        start_date = bundle.getString(START_DATE);
        end_date = bundle.getString(END_DATE);

        // initView must run first, because initBarChart and the request callback both use the
        // views it binds.
        initView(root);

        initBarChart();

        getSleepWeek();

        return root;
    }

    private void initView(View view) {
        barChart = view.findViewById(R.id.map_barchart);
        startDataV = view.findViewById(R.id.start_data);
        endDataV = view.findViewById(R.id.end_data);

        // The range labels here come from the arguments, not the response. yyyy-MM-dd input is
        // reformatted as MM月dd日 in the default locale, so month 03, day 07 becomes 03月07日.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        // Both dates share one try block, so if start_date fails to parse, the end label is not
        // set either.
        try {
            Date date = sdf.parse(start_date);
            String sd = format.format(date);
            startDataV.setText(sd);

            date = sdf.parse(end_date);
            String ed = format.format(date);
            endDataV.setText(ed);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        avgBedTimeV = view.findViewById(R.id.avg_bed_time);
        avgSleepDurationV = view.findViewById(R.id.avg_sleep_duration);
        avgHeartRateV = view.findViewById(R.id.avg_heart_rate);
        avgBreathRateV = view.findViewById(R.id.avg_breath_rate);
        avgSnoreTimesV = view.findViewById(R.id.avg_snore_times);
        avgSleepGradeV = view.findViewById(R.id.avg_sleep_grade);
        avgTwitchTimesV = view.findViewById(R.id.avg_twitch_times);
        avgDeepSleepDurationV = view.findViewById(R.id.avg_deep_sleep_duration);
        avgShallowSleepDurationV = view.findViewById(R.id.avg_shallow_sleep_duration);
        avgClearDurationV = view.findViewById(R.id.avg_clear_duration);

        bottomImg = view.findViewById(R.id.week_bottom_img);
        scrollView = view.findViewById(R.id.week_scroll);
        // Each scroll report toggles the bottom image: it is hidden while the view is at the
        // bottom and shown otherwise.
        scrollView.registerOnScrollViewScrollToBottom(new ScrollBottomScrollView.OnScrollBottomListener() {
            @Override
            public void srollToBottom(boolean isBottom) {
                if(isBottom){
                    bottomImg.setVisibility(View.GONE);
                }else {
                    bottomImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initBarChart() {
        //  隐藏背景线
        barChart.setDrawGridBackground(false);
        //背景阴影是否显示
        barChart.setDrawBarShadow(false);

        barChart.setHighlightFullBarEnabled(false);
        //是否显示边框
        barChart.setDrawBorders(false);

        // Bars grow along the Y axis over 1000 ms with linear easing.
        barChart.animateY(1000, Easing.Linear);

        //是否可以拖动
        barChart.setDragEnabled(false);
        //是否可以缩放
        barChart.setScaleEnabled(false);

        Description description = new Description();
        description.setEnabled(false);
        barChart.setDescription(description);

        barChart.setNoDataText("无数据");

        XAxis xAxis = barChart.getXAxis();
        //显示位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //是否绘制坐标线
        xAxis.setDrawGridLines(false);
        //不绘制轴
        xAxis.setDrawAxisLine(false);
        //设置字体颜色
        xAxis.setTextColor(Color.parseColor("#99FFFFFF"));
        //应用x值自动转换
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The axis value is the bar index set in showBarChart, so the int cast selects
                // that day's date string. The label is whatever DateUtil.dateToWeek returns for
                // that string.
                return DateUtil.dateToWeek(xValues.get((int) value));
            }
        });

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setEnabled(false);
        yAxisLeft.setAxisMinimum(0f);
        //Y轴右面的轴
        //轴最小值
        YAxis yAxisRight = barChart.getAxisRight();
        // Only the right axis is shown, but the bars plot against the hidden left one. Starting
        // both at 0 keeps bar heights measured from zero and on the scale of the right labels.
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(false);
        //设置字体颜色
        yAxisRight.setTextColor(Color.parseColor("#99FFFFFF"));
        yAxisRight.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The int cast truncates, so a tick at 7.5 is labelled 7h.
                return (int) value + "h";
            }
        });

        Legend l = barChart.getLegend();
        //设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        l.setForm(Legend.LegendForm.SQUARE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        //显示位置 左上方
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);

        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        //是否绘制在图表里面
        l.setDrawInside(false);
    }

    /**
     * Styling for the single data set: one colour and a border width of 1. Values are not drawn on
     * the bars, so the text size of 15 only matters if value drawing is turned on.
     */
    private void initBarDataSet(BarDataSet barDataSet, int color) {
        //柱形图颜色
        barDataSet.setColor(color);
        //柱形图边框宽度
        barDataSet.setBarBorderWidth(1f);
        //柱形图上字体大小
        barDataSet.setValueTextSize(15f);
        //柱形图上是否显示数值
        barDataSet.setDrawValues(false);
    }

    private void getSleepWeek() {
        // The request is built from the token, account and the two dates read in onCreateView.
        BaseHttp.subscribe(BaseHttp.getRetrofitService(token).requestSleepWeek(user_account, start_date, end_date), new BaseHttp.HttpObserver<SleepWeekOutput>() {
            @Override
            public void onSuccess(SleepWeekOutput bean) {
                // The chart is drawn before the averages are written; both read from the same
                // response object.
                showBarChart("卧床时间", bean);

                SleepWeekOutput.DataBean dataBean = bean.getData();

                // Bed time and sleep duration go through DateUtil.turnDayHourMinuteString; the
                // other averages are shown as raw numbers via String.valueOf.
                avgBedTimeV.setText(DateUtil.turnDayHourMinuteString(dataBean.getAvg_bed_time()));
                avgSleepDurationV.setText(DateUtil.turnDayHourMinuteString(dataBean.getAvg_sleep_duration()));
                avgHeartRateV.setText(String.valueOf(dataBean.getAvg_heart_rate()));
                avgBreathRateV.setText(String.valueOf(dataBean.getAvg_breath_rate()));
                avgSnoreTimesV.setText(String.valueOf(dataBean.getAvg_snore_times()));
                avgSleepGradeV.setText(String.valueOf(dataBean.getAvg_sleep_grade()));
                avgTwitchTimesV.setText(String.valueOf(dataBean.getAvg_twitch_times()));
                avgDeepSleepDurationV.setText(String.valueOf(dataBean.getAvg_deep_sleep_duration()));
                avgShallowSleepDurationV.setText(String.valueOf(dataBean.getAvg_shallow_sleep_duration()));
                avgClearDurationV.setText(String.valueOf(dataBean.getAvg_clear_duration()));
            }

            @Override
            public void onError() {

            }
        });
    }

    private void showBarChart(String name, SleepWeekOutput obj) {
        //NO.1柱形图内容
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Takes the per-day list from the response. xValues is cleared so its indices restart at 0
        // and line up with the new bars.
        List<SleepWeekOutput.DataBean.WeekSleepDataBean> data = obj.getData().getWeek_sleep_data();
        xValues.clear();
        for (int i = 0; i < data.size(); i++) {
            // x is the list index that the x-axis formatter maps back through xValues. y is
            // day_bed_time divided by 60, so 450 plots as 7.5 on the axis labelled in h.
            BarEntry entry = new BarEntry(i, data.get(i).getDay_bed_time() / 60f);
            xValues.add(data.get(i).getDate());
            yVals1.add(entry);
        }

        // Empties the chart's previous data object, if it has one, before the new one replaces it.
        if (barChart.getData() != null && barChart.getData().getEntryCount() > 0) {
            barChart.getData().clearValues();
        }

        BarDataSet barDataSet = new BarDataSet(yVals1, name);
        initBarDataSet(barDataSet, Color.parseColor("#E0A254"));
        BarData barData = new BarData(barDataSet);
        // Bars are one x unit apart, so a width of 0.5 fills half of each slot.
        barData.setBarWidth(0.5f);//设置每条宽度，值越大条形越宽
        barChart.setData(barData);

        // The data and then the chart recompute their value ranges from the new entries before
        // invalidate schedules the redraw.
        barChart.getData().notifyDataChanged();
        barChart.notifyDataSetChanged();
        barChart.invalidate(); //动态刷新图表
    }
}
