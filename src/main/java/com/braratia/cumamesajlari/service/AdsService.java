/*
 * Retrofit endpoint: a GET to ads/ followed by the given package name, parsed by Gson into an
 * AdsResponse.
 */
package com.braratia.cumamesajlari.service;

import com.braratia.cumamesajlari.model.AdsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AdsService {
    @GET("ads/{packageName}")
    Call<AdsResponse> fetchAds(@Path("packageName") String packageName);
}
