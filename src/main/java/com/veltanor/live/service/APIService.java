/*
 * Declares Retrofit GET endpoints that substitute the given code into the path and return
 * Gson-parsed JSON as RxJava Observables.
 */
package com.veltanor.live.service;

import com.veltanor.live.allChannels.Channel;
import com.veltanor.live.events.EventObject;
import com.veltanor.live.movies.MoviesObject;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The APIService interface to request
 */
public interface APIService {
    @GET("{code}")
    Observable<List<Channel>> getAllChannels(@Path("code") String code);

    @GET("{code}")
    Observable<List<EventObject>> getAllEvents(@Path("code") String code);

    @GET("{code}")
    Observable<List<MoviesObject>> getAllMovies(@Path("code") String code);

    /**
     * Unlike the other three methods, this one appends .json to the code and parses a single
     * object rather than a list.
     */
    @GET("{channel}.json")
    Observable<com.veltanor.live.listchannels.Channel> getChannels(@Path("channel") String code);
}
