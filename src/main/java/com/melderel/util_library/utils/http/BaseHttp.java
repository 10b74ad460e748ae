package com.melderel.util_library.utils.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The library's cloud client: its ApiService on the cloud base URL (setting kksmartbed.api.url),
 * each request carrying the given session token in the "token" header.
 */
public class BaseHttp {

    private static final String BASE_URL = System.getProperty("kksmartbed.api.url", "http://127.0.0.1:8080/");

    public static ApiService getRetrofitService(String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Requests off the main thread; the parsed reply or the failure (no answer, or an HTTP error
     * status) reaches the observer on the main thread.
     */
    public static <T> void subscribe(Observable<T> observable, HttpObserver<T> observer) {
        Handler main = new Handler(Looper.getMainLooper());
        observable.subscribeOn(Schedulers.io())
                .subscribe(result -> main.post(() -> observer.onSuccess(result)),
                        error -> main.post(observer::onError));
    }

    public interface HttpObserver<T> {
        void onSuccess(T result);

        void onError();
    }
}
