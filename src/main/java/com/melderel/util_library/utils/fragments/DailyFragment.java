/*
 * Shows one day's sleep report: onCreateView reads the token, account and date from the arguments
 * bundle, binds the views, then requests the day's data through BaseHttp. On success the numbers
 * go straight into text views, and 200 ms later the stage string is parsed into SleepRange items
 * for SleepTimeChat while six metrics are scored and drawn on the SpiderWebView. The request
 * callbacks write to views that initView assigns, so initView must run first. A scroll listener
 * hides the bottom image once the scroll view reports reaching its end.
 */
package com.melderel.util_library.utils.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melderel.util_library.R;
import com.melderel.util_library.utils.DateUtil;
import com.melderel.util_library.utils.bean.SleepDayOutput;
import com.melderel.util_library.utils.bean.SleepRange;
import com.melderel.util_library.utils.http.BaseHttp;
import com.melderel.util_library.utils.view.ScrollBottomScrollView;
import com.melderel.util_library.utils.view.SleepTimeChat;
import com.melderel.util_library.utils.view.SpiderWebView;

import java.util.ArrayList;

public class DailyFragment extends Fragment {

    /**
     * Argument keys read in onCreateView; the bundle itself must be present because it is read
     * without a check.
     */
    public static final String TOKEN = "token";
    public static final String USER_ACCOUNT = "user_account";
    public static final String DATE = "date";

    /**
     * These start as empty strings, but Bundle.getString returns null for a missing key, so they
     * can become null; TextUtils.isEmpty in getSleepDay covers both.
     */
    private String token = "";
    private String user_account = "";
    private String date = "";

    private TextView sleepGrade;
    private TextView theBedTime;

    private TextView sleepGrade2;
    private TextView sleepDuration;
    private TextView antiSnoreTimes;
    private TextView breathRate;
    private TextView snoreTimes;
    private TextView bodyMove;
    private TextView scoreGrade;
    private SpiderWebView spiderWebView;

    private TextView deepSleep;
    private TextView shallowSleep;
    private TextView sober;
    private SleepTimeChat sleepTimeChat;
    private TextView avgHeartRateV;
    private ScrollBottomScrollView scrollView;
    private ImageView bottomImg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_daily, container, false);
        Bundle bundle = getArguments();
        token = bundle.getString(TOKEN);
        user_account = bundle.getString(USER_ACCOUNT);
        date = bundle.getString(DATE);
        initView(view);
        getSleepDay();
        return view;
    }

    private void getSleepDay() {

        // Without a token no request is sent and the views keep their layout values.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The token goes to building the service, and the account and date go to the day request.
        BaseHttp.subscribe(BaseHttp.getRetrofitService(token).requestSleepDay(user_account, date), new BaseHttp.HttpObserver<SleepDayOutput>() {
            @Override
            public void onSuccess(SleepDayOutput sleepDayOutput) {
                // Final so the delayed Runnable below can capture it.
                final SleepDayOutput.DataBean data = sleepDayOutput.getData();

                // The grade fills three views (sleepGrade, sleepGrade2, scoreGrade); bed time and
                // sleep duration go through DateUtil, while stage durations and counts are shown
                // as raw numbers.
                sleepGrade.setText(String.valueOf(data.getSleep_grade()));
                theBedTime.setText(DateUtil.turnDayHourMinuteString(data.getThe_bed_time()));

                sleepGrade2.setText(String.valueOf(data.getSleep_grade()));
                sleepDuration.setText(DateUtil.turnDayHourMinuteString(data.getSleep_duration()));
                antiSnoreTimes.setText(data.getAnti_snore_times() + "次");
                breathRate.setText(String.valueOf(data.getAvg_breath_rate()));
                snoreTimes.setText(String.valueOf(data.getSnore_times()));
                scoreGrade.setText(String.valueOf(data.getSleep_grade()));
                bodyMove.setText(String.valueOf(data.getTwitch_times()));
                deepSleep.setText(String.valueOf(data.getDeep_sleep_duration()));
                shallowSleep.setText(String.valueOf(data.getShallow_sleep_duration()));
                sober.setText(String.valueOf(data.getClear_duration()));
                avgHeartRateV.setText(String.valueOf(data.getAvg_heart_rate()));

                // The no-argument Handler posts to the looper of the calling thread, and the chart
                // and spider web are filled 200 ms later from the captured data.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String sleep_stage = data.getSleep_stage();
                        String sleep_time = data.getSleep_time();

                        sleepChartData(sleep_stage, sleep_time);
                        initSpiderWeb(data);
                    }
                }, 200);
            }

            // Failures are ignored, leaving whatever the views already show.
            @Override
            public void onError() {

            }
        });
    }

    // Scores each sleep metric and plots the scores on the spider web chart.
    private void initSpiderWeb(SleepDayOutput.DataBean data) {

        // Higher is better, and the zero check sits after the thresholds, so only values below 360
        // reach it: 450 gives 12, 0 gives 0, and 200 gives 8.
        int durationScore;
        int sleep_duration = data.getSleep_duration();
        if (sleep_duration >= 480) {
            durationScore = 15;
        } else if (sleep_duration >= 420) {
            durationScore = 12;
        } else if (sleep_duration >= 360) {
            durationScore = 10;
        } else if (sleep_duration == 0) {
            durationScore = 0;
        } else {
            durationScore = 8;
        }

        // Lower is better, but exactly 0 scores 0: 3 gives 10, 12 gives 7 (10.5 after scaling),
        // and 40 gives 5.
        int awakeScore;
        int clear_duration = data.getClear_duration();
        if (clear_duration == 0) {
            awakeScore = 0;
        } else if (clear_duration <= 5) {
            awakeScore = 10;
        } else if (clear_duration <= 10) {
            awakeScore = 9;
        } else if (clear_duration <= 15) {
            awakeScore = 7;
        } else if (clear_duration <= 25) {
            awakeScore = 6;
        } else {
            awakeScore = 5;
        }


        // The float is compared against double thresholds: 0.8 gives 6, 0.5 gives 1, and exactly 0
        // gives 0.
        int efficiencyScore;
        float sleep_efficiency = data.getSleep_efficiency();
        if (sleep_efficiency >= 0.85) {
            efficiencyScore = 10;
        } else if (sleep_efficiency >= 0.75) {
            efficiencyScore = 6;
        } else if (sleep_efficiency >= 0.60) {
            efficiencyScore = 3;
        } else if (sleep_efficiency == 0) {
            efficiencyScore = 0;
        } else {
            efficiencyScore = 1;
        }

        // Thresholds are strict, so exactly 120 gives 12, not 15; 45 gives 8, 10 gives 5, and 0
        // gives 0.
        int deepSleepScore;
        int deep_sleep_duration = data.getDeep_sleep_duration();
        if (deep_sleep_duration > 120) {
            deepSleepScore = 15;
        } else if (deep_sleep_duration > 90) {
            deepSleepScore = 12;
        } else if (deep_sleep_duration > 60) {
            deepSleepScore = 10;
        } else if (deep_sleep_duration > 30) {
            deepSleepScore = 8;
        } else if (deep_sleep_duration == 0) {
            deepSleepScore = 0;
        } else {
            deepSleepScore = 5;
        }
        // Any degree outside 1 to 5, including 0, scores 0.
        int fatigueScore;
        int fatigue_degree = data.getFatigue_degree();
        if (fatigue_degree == 1 || fatigue_degree == 2) {
            fatigueScore = 10;
        } else if (fatigue_degree == 3) {
            fatigueScore = 8;
        } else if (fatigue_degree == 4) {
            fatigueScore = 7;
        } else if (fatigue_degree == 5) {
            fatigueScore = 5;
        } else {
            fatigueScore = 0;
        }

        int bedTimeScore;
        String sleep_time = data.getSleep_time();
        if (!TextUtils.isEmpty(sleep_time)) {
            // Takes the two characters at indexes 11 and 12 as the hour: 21 there scores 15, 23
            // gives 12, 0 gives 10, and 1 to 17 give 8; an empty or null time skips parsing and
            // scores 0.
            int hour = Integer.parseInt(sleep_time.substring(11, 13));
            if (hour > 17 && hour <= 22) {
                bedTimeScore = 15;
            } else if (hour == 23) {
                bedTimeScore = 12;
            } else if (hour == 0) {
                bedTimeScore = 10;
            }else {
                bedTimeScore = 8;
            }
        }else {
            bedTimeScore = 0;
        }

        // Axes in order are duration, awake time, efficiency, fatigue, bed-time hour and deep
        // sleep. awakeScore, efficiencyScore and fatigueScore are out of 10 and are scaled to 15,
        // so 7 becomes 10.5 and every axis peaks at 15.
        double[] doubles = {durationScore, awakeScore / 10.0 * 15, efficiencyScore / 10.0 * 15, fatigueScore / 10.0 * 15, bedTimeScore, deepSleepScore};
        spiderWebView.setData(doubles);
    }

    private void initView(View view) {
        sleepGrade = view.findViewById(R.id.sleep_grade);
        theBedTime = view.findViewById(R.id.the_bed_time);

        sleepGrade2 = view.findViewById(R.id.sleep_grade2);
        sleepDuration = view.findViewById(R.id.sleep_duration);
        antiSnoreTimes = view.findViewById(R.id.anti_snore_times);
        breathRate = view.findViewById(R.id.breath_rate);
        snoreTimes = view.findViewById(R.id.snore_times);
        scoreGrade = view.findViewById(R.id.score_grade);
        bodyMove = view.findViewById(R.id.body_move);
        deepSleep = view.findViewById(R.id.deep_sleep);
        shallowSleep = view.findViewById(R.id.shallow_sleep);
        sober = view.findViewById(R.id.sober);
        spiderWebView = view.findViewById(R.id.daily_spider_web);
        sleepTimeChat = view.findViewById(R.id.sleep_time_chat);
        avgHeartRateV = view.findViewById(R.id.avg_heart_rate);

        scrollView = view.findViewById(R.id.daily_scroll);
        bottomImg = view.findViewById(R.id.daily_bottom_img);

        scrollView.registerOnScrollViewScrollToBottom(new ScrollBottomScrollView.OnScrollBottomListener() {
            @Override
            public void srollToBottom(boolean isBottom) {
                // The image is shown whenever the view is not at the bottom and hidden once it is,
                // so scrolling back up brings it back.
                if (isBottom) {
                    bottomImg.setVisibility(View.GONE);
                }else {
                    bottomImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Parses comma-separated "time|status" entries; the last entry's time is the chart's end time.
    private void sleepChartData(String sleepStage, String sleepTime) {
        // A null or empty stage clears the chart and skips parsing.
        if (TextUtils.isEmpty(sleepStage)) {
            sleepTimeChat.clear();
            return;
        }
        ArrayList<SleepRange> datas = new ArrayList<>();

        String[] split = sleepStage.split(",");
        // endTime starts as sleepTime and keeps that value only when splitting yields no entries,
        // as for a stage made only of commas.
        String endTime = sleepTime;
        for (int i = 0; i < split.length; i++) {
            String sleepStatus = split[i];
            // '|' is escaped because split takes a regex; each entry needs a '|' followed by an
            // integer, or the parse fails.
            String[] s = sleepStatus.split("\\|");
            SleepRange sleepRange = new SleepRange();
            sleepRange.setStartTime(s[0]);
            sleepRange.setSleepStatus(Integer.parseInt(s[1]));
            datas.add(sleepRange);
            // For "t1|1,t2|3" this builds two ranges starting at t1 and t2, and t2 also becomes
            // endTime.
            if (i == split.length - 1) {
                endTime = s[0];
            }
        }

        // The ranges go to the chart together with sleepTime and endTime; the ranges' own endTime
        // fields stay unset.
        sleepTimeChat.addDate(datas, sleepTime, endTime);
    }

}
