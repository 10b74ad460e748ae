/*
 * Shows a sleep report screen as four ViewPager2 pages: a live page, then daily, weekly and
 * monthly report pages whose dates come from the dateState map. Tab clicks and swipes both go
 * through selectTab, which moves the pager, marks the new tab selected and writes that page's
 * title. The backward and forward arrows call shiftDate, which moves the date of the current page
 * only and then calls setupPager to build all four pages again with the new dates.
 * computeWeekRange turns any day into its Monday-to-Sunday range and title, both at start and when
 * weeks are shifted.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.adapter.BedsteadSleepFragmentAdapter;

import com.melderel.util_library.utils.fragments.DailyFragment;
import com.melderel.util_library.utils.fragments.MonthFragment;
import com.melderel.util_library.utils.fragments.WeekFragment;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BedsteadSleepFragment extends Fragment implements View.OnClickListener {
    private TextView realTimeTab;
    private TextView dayTab;
    private TextView weekTab;
    private TextView monthTab;
    private TextView dateTitle;
    private ViewPager2 viewPager;
    private BedsteadSleepFragmentAdapter pagerAdapter;
    private View rootView;
    private MMKV store;
    /**
     * The tab now marked selected; selectTab clears it before marking the next one, and bindViews
     * resets it to the real-time tab.
     */
    private TextView selectedTab;
    /**
     * Holds the shown dates as strings: day as yyyy-MM-dd, month as yyyy-MM, weekStart and weekEnd
     * as a Monday and the Sunday after it, plus a title for each. It outlives view recreation and
     * is the only date source setupPager reads.
     */
    private Map<String, String> dateState;
    /**
     * Filled with four new page fragments on every setupPager call, in the order live, day, week,
     * month; these indexes are the ones selectTab and shiftDate use.
     */
    private List<Fragment> fragments;
    private ImageView backwardButton;
    private ImageView forwardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only on the first call: later calls reuse the kept view and dateState, so a date
        // moved earlier is kept even though the pager restarts on the live page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedstead_sleep, container, false);
            this.store = MMKV.defaultMMKV();
            dateState = new HashMap<String, String>();
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat monthTitleFormat = new SimpleDateFormat("yyyy年M月");
            Calendar calendar = Calendar.getInstance();
            // All three strings are formatted from the same instant, so day, month and month title
            // agree.
            String day = dayFormat.format(calendar.getTime());
            String month = monthFormat.format(calendar.getTime());
            String monthTitle = monthTitleFormat.format(calendar.getTime());
            // The starting week is the Monday-to-Sunday week that holds today.
            Map<String, String> dateMap = computeWeekRange(day);
            dateState.put("day", day);
            dateState.put("dayTitle", "今日");
            dateState.put("weekStart", dateMap.get("weekStart"));
            dateState.put("weekEnd", dateMap.get("weekEnd"));
            dateState.put("weekTitle", dateMap.get("weekTitle"));
            dateState.put("month", month);
            dateState.put("monthTitle", monthTitle);
        }
        this.bindViews();
        // Builds fresh pages on each call and shows page 0, the live page.
        this.setupPager(0);
        return rootView;
    }

    /** Accepts either a page index (0-3) or the id of a tab view. */
    private void selectTab(int id) {
        // The live page has no date to move, so its arrows are hidden; every other page shows
        // them.
        if (id == R.id.tv_real_time || id == 0) {
            backwardButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            backwardButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
        // The old tab is cleared before the switch marks the new one.
        selectedTab.setSelected(false);
        switch (id) {
            case R.id.tv_real_time:
            case 0:
                // A tab click moves the pager here; the resulting page change calls selectTab
                // again through onPageSelected with the page index.
                this.viewPager.setCurrentItem(0);
                this.realTimeTab.setSelected(true);
                selectedTab = realTimeTab;
                this.dateTitle.setText("实时");

                break;
            case R.id.tv_day:
            case 1:
                this.viewPager.setCurrentItem(1);
                this.dayTab.setSelected(true);
                selectedTab = dayTab;
                // The day, week and month titles come from dateState, so they show what shiftDate
                // last stored.
                this.dateTitle.setText(dateState.get("dayTitle"));
                break;
            case R.id.tv_week:
            case 2:
                this.viewPager.setCurrentItem(2);
                this.weekTab.setSelected(true);
                selectedTab = weekTab;
                this.dateTitle.setText(dateState.get("weekTitle"));
                break;
            case R.id.tv_month:
            case 3:
                this.viewPager.setCurrentItem(3);
                this.monthTab.setSelected(true);
                selectedTab = monthTab;
                this.dateTitle.setText(dateState.get("monthTitle"));
                break;
        }
    }

    /**
     * Moves the date of the current page by offset steps (one day, one week or one calendar month
     * on pages 1, 2 and 3), stores the result in dateState, then rebuilds the pager at the same
     * page so the report fragments get the new dates. Page 0 changes no date.
     */
    private void shiftDate(int offset) {
        String day = dateState.get("day");
        String weekStart = dateState.get("weekStart");
        String month = dateState.get("month");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat monthTitleFormat = new SimpleDateFormat("yyyy年M月");
        Calendar calendar = Calendar.getInstance();
        String title = "";
        int tabIndex = this.viewPager.getCurrentItem();
        if (tabIndex == 1) {
            try {
                // Compared as formatted strings, so moving back onto today's date shows the today
                // label instead of the date string.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                calendar.setTime(dayFormat.parse(day));
                calendar.add(Calendar.DAY_OF_MONTH, offset);
                day = dayFormat.format(calendar.getTime());
                title = (day.equals(today)) ? "今日" : day;
                dateState.put("day", day);
                dateState.put("dayTitle", title);
            } catch (Exception ex) {
            }
        }

        if (tabIndex == 2) {
            try {
                calendar.setTime(dayFormat.parse(weekStart));
                // The shift starts from the stored Monday, so an offset of -1 lands on the
                // previous Monday and computeWeekRange then gives that Monday to its Sunday.
                calendar.add(Calendar.DAY_OF_MONTH, 7 * offset);
                day = dayFormat.format(calendar.getTime());
                Map<String, String> dateMap = computeWeekRange(day);
                dateState.put("weekStart", dateMap.get("weekStart"));
                dateState.put("weekEnd", dateMap.get("weekEnd"));
                dateState.put("weekTitle", dateMap.get("weekTitle"));
                title = dateMap.get("weekTitle");
            } catch (Exception ex) {
            }
        }

        if (tabIndex == 3) {
            try {
                // Parsing the first of the month and adding whole months means the day is always
                // 1, which every month has, so no day overflows into the next month.
                calendar.setTime(dayFormat.parse(month + "-01"));
                calendar.add(Calendar.MONTH, offset);
                month = monthFormat.format(calendar.getTime());
                String monthTitle = monthTitleFormat.format(calendar.getTime());
                dateState.put("month", month);
                dateState.put("monthTitle", monthTitle);
                title = monthTitle;
            } catch (Exception ex) {
            }
        }
        // title is still the empty string on page 0 or when a parse threw, in which case that
        // block stored nothing.
        this.dateTitle.setText(title);
        // Rebuilding creates new fragments that carry the new dates; the same page index is shown
        // again without animation.
        this.setupPager(tabIndex);
    }

    /**
     * Returns weekStart and weekEnd in yyyy-MM-dd form and a weekTitle for the Monday-to-Sunday
     * week holding day; if day does not parse, the map comes back empty and callers store null
     * values.
     */
    public static Map<String, String> computeWeekRange(String day) {
        Map<String, String> dateMap = new HashMap<String, String>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(df.parse(day));
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7; mapping Sunday to 8 makes it the
            // last day of a Monday-first week.
            dayOfWeek = dayOfWeek == 1 ? 8 : dayOfWeek;
            // Example: a Wednesday is 4, so it moves by 2 - 4 = -2 days to its Monday; a Sunday is
            // 8 and moves by 2 - 8 = -6 to the Monday before it.
            calendar.add(Calendar.DAY_OF_MONTH, calendar.getFirstDayOfWeek() - dayOfWeek);
            String weekStart = df.format(calendar.getTime());
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH) + 1;
            int startDay = calendar.get(Calendar.DAY_OF_MONTH);
            // firstDayOfWeek + 4 is 2 + 4 = 6 days, from Monday to the Sunday closing the week.
            calendar.add(Calendar.DAY_OF_MONTH, calendar.getFirstDayOfWeek() + 4);
            String weekEnd = df.format(calendar.getTime());
            int endYear = calendar.get(Calendar.YEAR);
            int endMonth = calendar.get(Calendar.MONTH) + 1;
            int endDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The start is always written in full; the end drops its year when the year matches,
            // and also its month when the month matches, so a week from the 29th to the 4th of the
            // next month ends with month and day only.
            String weekTitle = (startYear + "年") + (startMonth + "月") + (startDay + "日至");
            if (startYear != endYear) {
                weekTitle += (endYear + "年") + (endMonth + "月") + (endDay + "日");
            } else if (startMonth != endMonth) {
                weekTitle += (endMonth + "月") + (endDay + "日");
            } else {
                weekTitle += endDay + "日";
            }

            dateMap.put("weekStart", weekStart);
            dateMap.put("weekEnd", weekEnd);
            dateMap.put("weekTitle", weekTitle);
        } catch (Exception ex) {
        }
        return dateMap;
    }

    /**
     * Looks the views up again on every onCreateView and makes this fragment the click handler of
     * the tabs, both arrows and the date title; selectedTab starts at the real-time tab, matching
     * the setupPager(0) that follows.
     */
    private void bindViews() {
        selectedTab = realTimeTab = rootView.findViewById(R.id.tv_real_time);
        dayTab = rootView.findViewById(R.id.tv_day);
        weekTab = rootView.findViewById(R.id.tv_week);
        monthTab = rootView.findViewById(R.id.tv_month);
        backwardButton = rootView.findViewById(R.id.iv_backward);
        forwardButton = rootView.findViewById(R.id.iv_forward);
        dateTitle = rootView.findViewById(R.id.tv_date_title);
        dateTitle.setOnClickListener(this);
        realTimeTab.setOnClickListener(this);
        dayTab.setOnClickListener(this);
        weekTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        // The kept root view keeps its pager, and with it the callback registered on the first bind.
        if (this.viewPager != null) {
            return;
        }
        this.viewPager = rootView.findViewById(R.id.vp_sleep);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Swipes reach selectTab through here, keeping the tab highlight, arrows and title
                // in step with the shown page.
                selectTab(position);
            }
        });
    }

    /**
     * Builds all four pages afresh from dateState and the stored token and phone, hands them to a
     * new adapter and jumps to index without smooth scrolling. Each report page gets token and
     * user_account, plus its own date keys: date for day and month, start_date and end_date for
     * the week.
     */
    private void setupPager(int index) {
        String day = dateState.get("day");
        String weekStart = dateState.get("weekStart");
        String weekEnd = dateState.get("weekEnd");
        String month = dateState.get("month");
        fragments = new ArrayList<>();
        // Read from the default MMKV store on every rebuild, so each rebuild passes their current
        // values.
        String token = store.decodeString("token");
        String phone = store.decodeString("phone");

        fragments.add(new BedsteadSleepLiveFragment());

        Fragment dailyFragment = new DailyFragment();
        Bundle bundleDaily = new Bundle();
        bundleDaily.putString("token", token);
        bundleDaily.putString("user_account", phone);
        bundleDaily.putString("date", day);
        dailyFragment.setArguments(bundleDaily);
        fragments.add(dailyFragment);

        Fragment weekFragment = new WeekFragment();
        Bundle bundleWeek = new Bundle();
        bundleWeek.putString("token", token);
        bundleWeek.putString("user_account", phone);
        bundleWeek.putString("start_date", weekStart);
        bundleWeek.putString("end_date", weekEnd);
        weekFragment.setArguments(bundleWeek);
        fragments.add(weekFragment);

        Fragment monthFragment = new MonthFragment();
        Bundle bundleMonth = new Bundle();
        bundleMonth.putString("token", token);
        bundleMonth.putString("user_account", phone);
        bundleMonth.putString("date", month);
        monthFragment.setArguments(bundleMonth);
        fragments.add(monthFragment);

        pagerAdapter = new BedsteadSleepFragmentAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onClick(View v) {
        // Only the two arrows shift dates. The tabs' view ids are passed to selectTab; the date
        // title is no tab.
        if (v.getId() == R.id.iv_backward) {
            this.shiftDate(-1);
        } else if (v.getId() == R.id.iv_forward) {
            this.shiftDate(1);
        } else if (v.getId() != R.id.tv_date_title) {
            selectTab(v.getId());
        }
    }
}
