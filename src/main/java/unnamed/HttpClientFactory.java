package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Retrofit clients of the SDK, on the cloud base URL setting (system property
 * kksmartbed.api.url) that the app and the util library read too.
 */
public class HttpClientFactory {

    /**
     * timeoutSeconds bounds connecting, reading and writing. The flag's meaning is not known from
     * its callers; it is taken and left unused.
     */
    public static Retrofit getClient(boolean flag, int timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("kksmartbed.api.url", "http://127.0.0.1:8080/"))
                .client(client)
                .build();
    }
}
