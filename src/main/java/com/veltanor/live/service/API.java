/*
 * Builds two Retrofit clients that share a Gson converter and an RxJava 2 call adapter and differ
 * only in base URL. It also exposes a stream of network connectivity changes.
 */
package com.veltanor.live.service;

import android.content.Context;

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API class make request to rest api provider
 */
public class API {
    private static final String BASE_URL = "https://media-catalog.example/api/";
    private static final String PASTEBIN_BASE_URL = "https://pastebin.com/raw/";
    /**
     * Each client is built on the first call to its getter, and the same instance is returned on
     * every later call.
     */
    private static Retrofit retrofitAPI = null;
    private static Retrofit retrofitPasteBin = null;

    /**
     * Relative paths from a service interface are resolved against the base URL, which Retrofit
     * requires to end in a slash.
     */
    public static Retrofit getData() {
        if (retrofitAPI == null) {
            retrofitAPI = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(BASE_URL)
                    .build();
        }
        return retrofitAPI;
    }

    public static Retrofit getPasteBin() {
        if (retrofitPasteBin == null) {
            retrofitPasteBin = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(PASTEBIN_BASE_URL)
                    .build();
        }
        return retrofitPasteBin;
    }

    /**
     * ReactiveNetwork watches the network on the io scheduler and delivers results on the Android
     * main thread, so subscribers can update views directly.
     */
    public static Observable<Connectivity> hasInternetConnection(Context ctx) {
        return ReactiveNetwork.observeNetworkConnectivity(ctx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
