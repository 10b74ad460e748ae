/*
 * Exercises BedsteadSleepFragment and its four child pages (live, day, week, month), and the
 * static computeWeekRange, which maps a date to a Monday-to-Sunday range and a title. Before each
 * test, CloudServer is loaded with one account's sleep records keyed by day, week start and month,
 * all relative to today, and then that account logs in. Tests click the tab and arrow views and
 * poll page text with waitUntil. They also read SpiderWebView's private data array by reflection
 * to check how DailyFragment scores a day.
 */
package cn.com.torsazo.kksmartbed.fragment;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.show;
import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.com.torsazo.kksmartbed.CloudTestSupport;
import cn.com.torsazo.kksmartbed.R;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonParser;
import com.melderel.util_library.utils.fragments.DailyFragment;
import com.melderel.util_library.utils.view.SpiderWebView;
import com.tencent.mmkv.MMKV;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** The sleep pages (live, day, week, month) with date stepping, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class BedsteadSleepFragmentTest {
    /**
     * Fixed once for the class, so every seeded key and every expected title comes from the same
     * date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void logIn() throws Exception {
        // Week records are keyed by the Monday of today's week, the same start computeWeekRange
        // gives.
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY);
        // The JSON uses Gson's lenient syntax (unquoted keys, single quotes). Today has a full
        // record with grade 81, and yesterday only a grade of 77, which is all the day page's
        // grade needs. The three 2001 dates feed the spider-web test, and the month key is
        // "yyyy-MM", taken with substring(0, 7).
        CloudServer.shared().load(JsonParser.parseString("{accounts: [{phone: '13800138000', sleep: {"
                + "day: {'" + TODAY + "': " + day(81, 480, 5, 0.85, 121, 1, "22:10") + ", '" + TODAY.minusDays(1) + "': {sleep_grade: 77},"
                + " '2001-01-02': " + day(0, 420, 12, 0.8, 120, 4, "23:05") + ", '2001-01-03': " + day(0, 359, 30, 0.6, 30, 3, "00:30")
                + ", '2001-01-04': " + day(0, 0, 0, 0, 0, 6, "") + "},"
                + "week: {'" + monday + "': {avg_sleep_grade: 84, week_sleep_data: [{date: '" + monday + "', day_bed_time: 450},"
                + " {date: '" + monday.plusDays(1) + "', day_bed_time: 510}]}},"
                + "month: {'" + TODAY.toString().substring(0, 7) + "': {avg_sleep_grade: 83, week_sleep_data: [{date: '"
                + TODAY.withDayOfMonth(1) + "', day_bed_time: 480}]}}}}]}").getAsJsonObject());
        CloudTestSupport.logIn("13800138000", "sleep123");
    }

    /**
     * Builds one day's record; sleep_time is a time on a fixed day, or an empty string when at is
     * empty, as for 2001-01-04.
     */
    private static String day(int grade, int duration, int clear, double efficiency, int deep, int fatigue, String at) {
        return "{sleep_grade: " + grade + ", sleep_duration: " + duration + ", clear_duration: " + clear
                + ", sleep_efficiency: " + efficiency + ", deep_sleep_duration: " + deep + ", fatigue_degree: " + fatigue
                + ", sleep_time: '" + (at.isEmpty() ? "" : "2001-01-01 " + at + ":00") + "'}";
    }

    @Test
    public void pagesShowTheReportsAndStepThroughDates() throws Exception {
        BedsteadSleepFragment sleep = new BedsteadSleepFragment();
        show(sleep);
        View root = sleep.getView();
        TextView title = root.findViewById(R.id.tv_date_title);

        // live: readings of the side the cloud gives for this account (left, 1) are shown
        Map<String, Object> reading = new HashMap<>();
        reading.put("sensor_num", 1);
        reading.put("inBed", true);
        reading.put("heartRate", 61);
        reading.put("breathRate", 14);
        reading.put("fretting", 0);
        // The reading is posted again on every poll because the live page may not be subscribed to
        // EventBus yet when the first post goes out.
        waitUntil(() -> {
            EventBus.getDefault().post(reading);
            return text(page(sleep, 0), R.id.tv_heart_rate).equals("61");
        });

        root.findViewById(R.id.tv_day).performClick();
        waitUntil(() -> text(page(sleep, 1), R.id.sleep_grade).equals("81"));
        // The day page starts on today, titled with the asserted word rather than a date; the
        // backward arrow steps one day and the title becomes that ISO date.
        assertEquals("今日", title.getText().toString());
        root.findViewById(R.id.iv_backward).performClick();
        waitUntil(() -> text(page(sleep, 1), R.id.sleep_grade).equals("77"));
        assertEquals(TODAY.minusDays(1).toString(), title.getText().toString());

        root.findViewById(R.id.tv_week).performClick();
        waitUntil(() -> text(page(sleep, 2), R.id.avg_sleep_grade).equals("84"));
        BarChart week = page(sleep, 2).findViewById(R.id.map_barchart);
        // Two entries were seeded for this week, so there are two bars. X index 1 is labelled
        // Tuesday, and the right axis formats 7.5 as "7h", dropping the fraction.
        assertEquals(2, week.getData().getEntryCount());
        assertEquals("周二", week.getXAxis().getValueFormatter().getFormattedValue(1));
        assertEquals("7h", week.getAxisRight().getValueFormatter().getFormattedValue(7.5f));
        assertEquals(BedsteadSleepFragment.computeWeekRange(TODAY.toString()).get("weekTitle"), title.getText().toString());

        root.findViewById(R.id.tv_month).performClick();
        waitUntil(() -> text(page(sleep, 3), R.id.avg_sleep_grade).equals("83"));
        // The month page's first bar, index 0, is the first day of the month, labelled with two
        // digits.
        assertEquals("01日", ((BarChart) page(sleep, 3).findViewById(R.id.map_barchart)).getXAxis()
                .getValueFormatter().getFormattedValue(0));
        // Forward from the current month moves to the next month even with no record there; the
        // title updates at once, with year and unpadded month.
        root.findViewById(R.id.iv_forward).performClick();
        LocalDate next = TODAY.plusMonths(1);
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", title.getText().toString());
    }

    /**
     * Looks up a child page by tag "f" plus its index. It returns a blank View while the page or
     * its view is missing, so a lookup during polling yields "" instead of throwing.
     */
    private static View page(BedsteadSleepFragment sleep, int index) {
        Fragment page = sleep.getChildFragmentManager().findFragmentByTag("f" + index);
        return page == null || page.getView() == null ? new View(sleep.getContext()) : page.getView();
    }

    private static String text(View page, int id) {
        TextView view = page.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void spiderWebScoresEachMeasureOutOfFifteen() throws Exception {
        // Each of the six axes is scored out of 15. Today's full record scores 15 everywhere, the
        // all-zero record of 2001-01-04 scores 0 everywhere, and the other two dates get the
        // partial scores listed.
        assertArrayEquals(new double[]{15, 15, 15, 15, 15, 15}, spiderWeb(TODAY.toString()), 1e-9);
        assertArrayEquals(new double[]{12, 10.5, 9, 10.5, 12, 12}, spiderWeb("2001-01-02"), 1e-9);
        assertArrayEquals(new double[]{8, 7.5, 4.5, 12, 10, 5}, spiderWeb("2001-01-03"), 1e-9);
        assertArrayEquals(new double[]{0, 0, 0, 0, 0, 0}, spiderWeb("2001-01-04"), 1e-9);
    }

    private static double[] spiderWeb(String date) throws Exception {
        // Shows DailyFragment on its own, given the token, account and date it needs to fetch that
        // day's report.
        DailyFragment daily = new DailyFragment();
        Bundle args = new Bundle();
        args.putString(DailyFragment.TOKEN, MMKV.defaultMMKV().decodeString("token"));
        args.putString(DailyFragment.USER_ACCOUNT, "13800138000");
        args.putString(DailyFragment.DATE, date);
        daily.setArguments(args);
        FragmentActivity host = show(daily);
        SpiderWebView web = host.findViewById(R.id.daily_spider_web);
        // Keeps the array the view starts with, then waits until the field refers to a different
        // array, meaning the report's scores were set; the check compares references.
        double[] blank = ReflectionHelpers.getField(web, "data");
        waitUntil(() -> ReflectionHelpers.getField(web, "data") != blank);
        return ReflectionHelpers.getField(web, "data");
    }

    @Test
    public void weekRangeRunsMondayToSundayAcrossMonthAndYearEnds() {
        // 2024-12-31 is a Tuesday, and its week ends in the next year, so the title gives both
        // years.
        assertEquals(range("2024-12-30", "2025-01-05", "2024年12月30日至2025年1月5日"), BedsteadSleepFragment.computeWeekRange("2024-12-31"));
        // A week crossing into May drops the year from its second half.
        assertEquals(range("2024-04-29", "2024-05-05", "2024年4月29日至5月5日"), BedsteadSleepFragment.computeWeekRange("2024-05-01"));
        // 2024-05-12 is a Sunday and ends its own week; within one month the title drops the month
        // from the end day too.
        assertEquals(range("2024-05-06", "2024-05-12", "2024年5月6日至12日"), BedsteadSleepFragment.computeWeekRange("2024-05-12"));
        // An unparseable date yields an empty map rather than an exception.
        assertTrue(BedsteadSleepFragment.computeWeekRange("no date").isEmpty());
    }

    private static Map<String, String> range(String start, String end, String title) {
        Map<String, String> range = new HashMap<>();
        range.put("weekStart", start);
        range.put("weekEnd", end);
        range.put("weekTitle", title);
        return range;
    }
}
