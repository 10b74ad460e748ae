/*
 * Declares the app's HTTP API for Retrofit, each method returning an RxJava Observable of the
 * parsed response bean. It covers the encryption factor and SMS code requests, token refresh, bed
 * lookup, binding, unbinding and side selection, QR authorization, the version check, day, week
 * and month sleep reports, alarm clocks, anti-snore level and the data switch. Most methods send
 * their arguments as @Query parameters, so even POST calls carry them in the URL and send an empty
 * body.
 */
package cn.com.torsazo.kksmartbed.utils.okhttp3;

import cn.com.torsazo.kksmartbed.bean.AlarmClockBean;
import cn.com.torsazo.kksmartbed.bean.AllBedOutput;
import cn.com.torsazo.kksmartbed.bean.AutoCodeInput;
import cn.com.torsazo.kksmartbed.bean.BaseOutput2;
import cn.com.torsazo.kksmartbed.bean.BindBean;
import cn.com.torsazo.kksmartbed.bean.BindBedBean;
import cn.com.torsazo.kksmartbed.bean.BindBedSideOutput;
import cn.com.torsazo.kksmartbed.bean.EncryptionBean;
import cn.com.torsazo.kksmartbed.bean.RefreshTokenOutput;
import cn.com.torsazo.kksmartbed.bean.SelectBedSideInfo;
import cn.com.torsazo.kksmartbed.bean.TotalDeviceInfoBean;
import cn.com.torsazo.kksmartbed.bean.VersionBean;

import com.melderel.util_library.utils.bean.SleepDayOutput;
import com.melderel.util_library.utils.bean.SleepMonthOutput;
import com.melderel.util_library.utils.bean.SleepWeekOutput;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paths starting with "/" are resolved from the host root and replace any path in the base URL,
 * while the two alarm-clock paths have no leading slash and are appended to the base URL's own
 * path. Only requestAuthCode sends an object as the body, which the configured converter
 * serializes.
 */
public interface ApiService2 {
    /**
     * 请求加密因子：time, back_h1, array_b，据此计算 str_app
     */
    @GET("/smartbed/api/v1/user/requestEncryptionFactor")
    Observable<EncryptionBean> requestEncryptionFactor();

    /**
     * 请求验证码（短信）
     */
    @POST("/smartbed/api/v1/user/requestAuthCode")
    Observable<BaseOutput2> requestAuthCode(@Body AutoCodeInput input);

    @Headers({"url_name:baseUrl"})
    @FormUrlEncoded
    @POST("/api/v1/user/refreshToken")
    Observable<RefreshTokenOutput> refreshToken(@FieldMap Map<String, Object> params);

    /**
     * 查询所有床数据
     *
     * @param device_id
     */
    @GET("/api/v2/user/bed/requestAllBed")
    Observable<AllBedOutput> requestAllBed(@Query("device_id") String device_id);

    /**
     * @param user_account user_account
     * @param device_id    device_id
     * @param bedside
     */

    @POST("/api/v2/user/bed/selectAndBindBedSide")
    Observable<BindBedSideOutput> requestBindAndSel(@Query("user_account") String user_account, @Query("device_id") String device_id, @Query("bed_side") int bedside);


    /**
     * 请求绑定床数据
     */
    @POST("/api/v2/user/bed/bindBed")
    Observable<BindBean> requestBindSmartBed(@Query("user_account") String user_account, @Query("device_id") String device_id);



    /**
     * 请求绑定进来的床数据
     */
    @GET("/api/v2/user/bed/requestBindInfo")
    Observable<BindBedBean> requestCheckBindBed(@Query("user_account") String user_account);

    /**
     * 解绑
     *
     * @param user_account user_account
     * @param devie_id     devie_id
     */
    @POST("/api/v1/user/bed/unbindBed")
    Observable<BaseOutput2> requestDelectBed(@Query("user_account") String user_account, @Query("device_id") String devie_id);


    /**
     * With encoded = true Retrofit inserts keys and values as given without percent-encoding them,
     * so callers must encode them first; for example, a raw "&" inside a value would split that
     * value into two form fields.
     */
    @FormUrlEncoded
    @POST("/api/v2/user/authorization/qrCodeAuthorization")
    Observable<BaseOutput2> qrCodeAuthorization(@FieldMap(encoded = true) Map<String,Object> map);

    /**
     * 绑定成功后 。请求是否需要选择侧边
     *
     * @param user_account user_account
     */
    @GET("/api/v1/user/bed/requestSelectBedSideInfo")
    Observable<SelectBedSideInfo> requestSelectBedSideInfo(@Query("user_account") String user_account);


    /**
     * 切换侧边
     *
     * @param user_account user_account
     * @param devie_id     devie_id
     * @param bed_side     bed_side
     */

    @POST("/api/v2/user/bed/selectBedSide")
    Observable<BaseOutput2> requestSelectSide(@Query("user_account") String user_account, @Query("device_id") String devie_id, @Query("bed_side") int bed_side);


    /**
     * 请求单张床数据
     * /api/v1/user/requestBedInfo
     *
     * @param device_id device_id
     */

    @GET("/api/v1/user/requestBedInfo")
    Observable<TotalDeviceInfoBean> requestTotalBedInfo(@Query("device_id") String device_id);


    /**
     * 版本查询
     *
     * @param phone_type phone_type
     * @param app_type   app_type
     */
    @GET("/api/v2/user/requestAppVersion")
    @Headers("url_name:baseUrl")
    Observable<VersionBean> requestVersion(@Query("phone_type") int phone_type, @Query("app_type") int app_type);

    /**
     * 请求一周数据
     * /api/v2/user/sleep/torsaZoSleepWeek
     *
     * @param user_account user_account
     * @param start_date   start_date
     * @param end_date     end_date
     */
    @GET("/api/v2/user/sleep/kingKoilSleepWeek")
    Observable<SleepWeekOutput> requestSleepWeek(@Query("user_account") String user_account, @Query("start_date") String start_date, @Query("end_date") String end_date);


    /**
     * 请求一天数据
     * 请求参数  user_account=""&date=""
     * /api/v2/user/sleep/torsaZoSleepDay
     *
     * @param user_account user_account
     * @param date         date
     */
    @GET("/api/v2/user/sleep/kingKoilSleepDay")
    Observable<SleepDayOutput> requestSleepDay(@Query("user_account") String user_account, @Query("date") String date);

    /**
     * 请求一月数据
     * user_account=""&date=""
     *
     * @param user_account user_account
     * @param date         date
     */
    @GET("/api/v2/user/sleep/kingKoilSleepMonth")
    Observable<SleepMonthOutput> requestSleepMonth(@Query("user_account") String user_account, @Query("date") String date);


    /**
     * 保存闹钟信息
     *
     * @param user_id           user_id
     * @param first_mode_status first_mode_status
     * @param second_mode_status   second_mode_status
     * @param execute_time
     */
    @POST("torsaZo/setAlarmClock")
    Observable<BaseOutput2> postAlarmClock(@Query("user_id") int user_id, @Query("first_mode_status") int first_mode_status, @Query("second_mode_status") int second_mode_status, @Query("execute_time") String execute_time);


    /**
     * 查询闹钟信息
     *
     * @param user_id user_id
     */
    @GET("torsaZo/showAlarmClockRecord")
    Observable<AlarmClockBean> getAlarmClock(@Query("user_id") int user_id);


    /**
     * 设置AI防打鼾接口
     * /api/v1/user/bed/setAntiSnoreParameters
     * device_id=""&anti_snore_level=0
     *
     * @param device_id        device_id
     * @param anti_snore_level anti_snore_level
     */
    @POST("/api/v1/user/bed/setAntiSnoreParameters")
    Observable<BaseOutput2> postAntiSnoreLevel(@Query("device_id") String device_id, @Query("anti_snore_level") int anti_snore_level);


    /**
     * 开关返回
     *
     * @param device_id
     * @param user_account
     * @param data_switch
     */
    @POST("/api/v2/user/bed/setDataSwitch")
    Observable<BaseOutput2> changeSnoreSwitch(@Query("device_id") String device_id, @Query("user_account") String user_account, @Query("data_switch") int data_switch);

}
