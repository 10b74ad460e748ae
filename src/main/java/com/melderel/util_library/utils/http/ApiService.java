/*
 * Declares Retrofit GET endpoints that fetch one account's sleep history as a day, week or month
 * summary, each delivered as an RxJava Observable.
 */
package com.melderel.util_library.utils.http;

import com.melderel.util_library.utils.bean.SleepDayOutput;
import com.melderel.util_library.utils.bean.SleepMonthOutput;
import com.melderel.util_library.utils.bean.SleepWeekOutput;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Each method sends its arguments as query parameters. The paths start with a slash, so Retrofit
 * resolves them from the base URL's host root and drops any path the base URL carries.
 */
public interface ApiService {
    //睡眠日测量历史数据
    @GET("/api/v2/user/sleep/kingKoilSleepDay")
    Observable<SleepDayOutput> requestSleepDay(@Query("user_account") String account,
                                                    @Query("date") String date);

    //睡眠周历史
    @GET("/api/v2/user/sleep/kingKoilSleepWeek")
    Observable<SleepWeekOutput> requestSleepWeek(@Query("user_account") String account,
                                                      @Query("start_date") String startDate,
                                                      @Query("end_date") String endDate);

    //睡眠月历史
    @GET("/api/v2/user/sleep/kingKoilSleepMonth")
    Observable<SleepMonthOutput> requestSleepMonth(@Query("user_account") String account,
                                                        @Query("date") String date);

}
