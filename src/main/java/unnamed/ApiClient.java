package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.torsazo.kksmartbed.utils.okhttp3.ApiService2;

import com.tencent.mmkv.MMKV;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app's cloud client: the ApiService2 endpoints on ApiConfig.BASE_URL, each request carrying
 * the session token stored at log-in in the "token" header.
 */
public class ApiClient {

    private static ApiService2 api;

    public static synchronized ApiService2 getApi() {
        if (api == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        String token = MMKV.defaultMMKV().decodeString("token");
                        if (!TextUtils.isEmpty(token)) {
                            request.header("token", token);
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(ApiConfig.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService2.class);
        }
        return api;
    }

    /**
     * Runs the request off the main thread and hands the parsed reply (whatever its code) or the
     * failure (no answer, or an HTTP error status) to the callback on the main thread.
     */
    public static <T> void request(Observable<T> observable, BedsideCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        observable.subscribeOn(Schedulers.io())
                .subscribe(result -> main.post(() -> callback.onSuccess(result)),
                        error -> main.post(callback::onError));
    }

    public interface BedsideCallback<T> {
        void onSuccess(T result);

        void onError();
    }
}
