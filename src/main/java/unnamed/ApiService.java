package unnamed;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Account endpoints that answer with the raw JSON ({code, msg, data}), sent as multipart parts.
 */
public interface ApiService {

    /** phone, verification_code, app_id, platform, target; data: token, is_register. */
    @Multipart
    @POST("/smartbed/api/v1/user/verifyCode")
    Call<ResponseBody> verifyCode(@PartMap Map<String, RequestBody> params);

    /** phone, password, app_id, platform; data: token, user_id, user_name. */
    @Multipart
    @POST("/smartbed/api/v1/user/login")
    Call<ResponseBody> login(@PartMap Map<String, RequestBody> params);

    /** phone, password, verification_code, target ("register" or "forget"); token: the one verifyCode gave. */
    @Multipart
    @POST("/smartbed/api/v1/user/setPassword")
    Call<ResponseBody> setPassword(@Header("token") String token, @PartMap Map<String, RequestBody> params);
}
