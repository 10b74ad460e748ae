package cn.com.torsazo.kksmartbed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.mmkv.MMKV;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import retrofit2.Retrofit;

import standin.CloudServer;
import unnamed.ApiConfig;
import unnamed.ApiService;

/** Log-in on the stand-in cloud, a plain host activity, and waiting for the cloud's answers. */
public final class CloudTestSupport {

    /** Logs in as the log-in screen does and stores what the screens read: phone, token, userId. */
    public static void logIn(String phone, String password) throws Exception {
        CloudServer.shared();
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("phone", RequestBody.create(MediaType.parse("text/plain"), phone));
        parts.put("password", RequestBody.create(MediaType.parse("text/plain"), password));
        String reply = new Retrofit.Builder().baseUrl(ApiConfig.BASE_URL).build()
                .create(ApiService.class).login(parts).execute().body().string();
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode("phone", phone);
        mmkv.encode("token", data.getString("token"));
        mmkv.encode("userId", data.getInt("user_id"));
    }

    public static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition holds, while the cloud answers. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
