/*
 * Shows one month of sleep statistics. onCreateView reads a token, an account and a date from the
 * fragment arguments, binds the views, styles the bar chart and then sends one request for that
 * month. When the response arrives, the averages go into text views and the per-day list goes to
 * showBarChart. showBarChart draws one bar per day and sets the first and last dates as the range
 * labels. xValues is shared by showBarChart, which fills it, and the x-axis formatter, which reads
 * it back by bar index, so both rely on the same order.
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
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.melderel.util_library.R;
import com.melderel.util_library.utils.DateUtil;
import com.melderel.util_library.utils.bean.SleepMonthOutput;
import com.melderel.util_library.utils.http.BaseHttp;
import com.melderel.util_library.utils.view.ScrollBottomScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonthFragment extends Fragment {
    private BarChart barChart;
    /**
     * Bundle keys: whoever creates the fragment stores the token, account and date under these
     * keys, and onCreateView reads them back from getArguments.
     */
    public static final String TOKEN = "token";
    public static final String USER_ACCOUNT = "user_account";
    public static final String DATE = "date";
    private String token = "";
    private String user_account = "";
    private String date = "";
    /**
     * Kept as a field rather than a local so addLimit can add lines to the same axis that
     * initBarChart configured; it is null until initBarChart runs.
     */
    private XAxis xAxis;
    /**
     * Date string for each bar, indexed by the bar's x value; showBarChart clears and refills it
     * on every call.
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
        // These three values must be read before getSleepMonth runs, because the request is built
        // from them.
        token = bundle.getString(TOKEN);
        user_account = bundle.getString(USER_ACCOUNT);
        date = bundle.getString(DATE);

        // The order matters: initBarChart uses the barChart found by initView, and the request
        // callback writes to the text views and the chart, so all of them must exist before
        // getSleepMonth is called.
        initView(root);

        initBarChart();

        getSleepMonth();

        return root;
    }

    private void initView(View view) {
        barChart = view.findViewById(R.id.map_barchart);
        startDataV = view.findViewById(R.id.start_data);
        endDataV = view.findViewById(R.id.end_data);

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
        // bottom and shown again when it leaves.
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

        // The chart draws this text while it holds no data, for example before the response
        // arrives.
        barChart.setNoDataText("无数据");

        xAxis = barChart.getXAxis();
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
                // The axis value is the bar's x, which showBarChart sets to the list index, so the
                // int cast picks that bar's date. The last two characters of a yyyy-MM-dd string
                // are the day, so a date ending in 07 is shown as 07日.
                String date = xValues.get((int) value);
                return date.substring(date.length() - 2) + "日";
            }
        });
        YAxis yAxisLeft = barChart.getAxisLeft();
        // Only the right axis shows values, but the bars plot against the hidden left one. A
        // minimum of 0 on both keeps every bar starting from zero, on the right labels' scale.
        yAxisLeft.setEnabled(false);
        yAxisLeft.setAxisMinimum(0f);
        //Y轴右面的轴
        //轴最小值
        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(false);
        //设置字体颜色
        yAxisRight.setTextColor(Color.parseColor("#99FFFFFF"));
        yAxisRight.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels show whole hours only, because the int cast truncates: a tick at 7.5
                // shows as 7h.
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
     * Adds a dashed grey vertical line at x = limit. Bars sit at x = 0, 1, 2 and so on, so limit
     * is a bar position; for example, 2.5 falls between the third and fourth bars. Each call adds
     * another line to the axis.
     */
    private void addLimit(float limit) {//自定义基准线
        LimitLine limitLine = new LimitLine(limit, "");
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        //设置虚线长度，间隔长度，相位
        limitLine.enableDashedLine(5, 3, 0);
        limitLine.setLineColor(Color.parseColor("#979797"));
        limitLine.setLineWidth(1f);
        xAxis.addLimitLine(limitLine);
    }

    /**
     * Styling for the single data set: one colour and a border width of 1. Values are not drawn on
     * the bars, so the text size of 15 only takes effect if value drawing is turned on.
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

    private void getSleepMonth() {
        // The request uses the token, account and date read in onCreateView, and its result comes
        // back through this observer.
        BaseHttp.subscribe(BaseHttp.getRetrofitService(token).requestSleepMonth(user_account, date), new BaseHttp.HttpObserver<SleepMonthOutput>() {
            @Override
            public void onSuccess(SleepMonthOutput bean) {
                // Bed time and sleep duration are passed through DateUtil.turnDayHourMinuteString;
                // the other averages are shown as raw numbers via String.valueOf.
                SleepMonthOutput.DataBean dataBean = bean.getData();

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

                // The per-day list becomes the chart, with 卧床时间 as the data set's legend label.
                showBarChart("卧床时间", dataBean.getWeek_sleep_data());
            }

            @Override
            public void onError() {

            }
        });
    }

    private void showBarChart(String name, List<SleepMonthOutput.DataBean.WeekSleepDataBean> data) {
        // Server dates are parsed as yyyy-MM-dd and reformatted as MM月dd日 for the range labels,
        // using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        //NO.1柱形图内容
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        xValues.clear();
        for (int i = 0; i < data.size(); i++) {
            // x is the list index, which the x-axis formatter maps back through xValues. y divides
            // day_bed_time by 60, so 450 becomes 7.5 on the axis labelled in h.
            BarEntry entry = new BarEntry(i, data.get(i).getDay_bed_time() / 60f);
            xValues.add(data.get(i).getDate());
            yVals1.add(entry);
            try {
                // Only the first and last entries set the range labels. A one-entry list sets both
                // labels from the same date, and an empty list leaves both unchanged.
                if (i == 0) {
                    Date date = sdf.parse(data.get(i).getDate());
                    String sd = format.format(date);
                    startDataV.setText(sd);
                }
                if (i == data.size() - 1) {
                    Date date = sdf.parse(data.get(i).getDate());
                    String ed = format.format(date);
                    endDataV.setText(ed);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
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

        // The data and then the chart recompute their value ranges from the new entries, and
        // invalidate then schedules the redraw.
        barChart.getData().notifyDataChanged();
        barChart.notifyDataSetChanged();
        barChart.invalidate(); //动态刷新图表
    }
}
