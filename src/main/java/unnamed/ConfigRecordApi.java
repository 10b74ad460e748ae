package unnamed;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The cloud endpoint that keeps a record of each BLE Wi-Fi configuration attempt.
 */
public interface ConfigRecordApi {

    /** ssid is "configured<->reported"; status names the SDK and the result. */
    @FormUrlEncoded
    @POST("sdk/uploadConfigRecord")
    Call<ResponseBody> uploadConfigRecord(@Field("ssid") String ssid, @Field("mac") String mac,
                                          @Field("status") String status, @Field("version") String version,
                                          @Field("ip") String ip, @Field("rssi") String rssi);
}
