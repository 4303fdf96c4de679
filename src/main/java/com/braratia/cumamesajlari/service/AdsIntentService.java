/*
 * Fetches this app's ads from the server and caches them for AdsRepository. Each intent sends one
 * asynchronous request for the app's package. On a 200 with a body, the ad list is serialized into
 * the "adsNew" preferences. Today's flag is then set in "settings" so AdsRepository skips fetching
 * again that day, and a local broadcast announces completion. A failed call writes nothing, so the
 * next AdsRepository construction schedules another fetch.
 */
package com.braratia.cumamesajlari.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.braratia.cumamesajlari.api.ApiClient;
import com.braratia.cumamesajlari.model.Ad;
import com.braratia.cumamesajlari.model.AdsResponse;
import com.braratia.cumamesajlari.util.ObjectSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsIntentService extends IntentService {

    private AdsService adsService;
    private SharedPreferences.Editor editor;

    public AdsIntentService() {
        super("AdsIntentService");
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate() {
        super.onCreate();
        // The shared Retrofit client, so requests go through the token interceptor and
        // authenticator.
        adsService = ApiClient.getClient().create(AdsService.class);
        // Opened once per service instance and reused by the callback; the lint warning is
        // suppressed because apply is called later in onResponse.
        editor = getSharedPreferences("adsNew", Context.MODE_PRIVATE).edit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // enqueue returns at once; Retrofit delivers the callback later on Android's main thread,
        // not on the worker thread running onHandleIntent.
        getAdsCall().enqueue(new Callback<AdsResponse>() {
            @Override
            public void onResponse(Call<AdsResponse> call, Response<AdsResponse> response) {
                if (response.body() != null && response.code() == 200) {
                    List<Ad> ads = response.body().getAds();
                    try {
                        // Stored as ObjectSerializer text under "Ads", the key and format that
                        // AdsRepository.getAds reads back.
                        editor.putString("Ads", ObjectSerializer.serialize((Serializable) ads));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    editor.apply();

                    // ads repo nun basarili cagrilip cagrilmadigini kaydet. 1 gun sonra yapsin
                    String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

                    final SharedPreferences preferences = getSharedPreferences(
                            "settings", Context.MODE_PRIVATE);
                    // A local editor for "settings"; the field stays on "adsNew" for the next intent.
                    SharedPreferences.Editor editor = preferences.edit();
                    // Keyed by the yyyyMMdd day, the same format AdsRepository checks, so a fetch
                    // counts only for the calendar day it succeeded on.
                    editor.putBoolean("Ads_" + currentDate, true);
                    editor.apply();

                    // bir onceki gunun kaydini temizle
                    String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
                    // Only the previous day's key is removed; the contains check skips a second
                    // apply when nothing was stored for yesterday.
                    if(preferences.contains("Ads_" + yesterday)){
                        editor.remove("Ads_" + yesterday);
                        editor.apply();
                    }

                    // Receivers registered for the "adsServiceMessage" action get "Ads done" under
                    // "adsServicePayload".
                    Intent msgIntent = new Intent("adsServiceMessage");
                    msgIntent.putExtra("adsServicePayload", "Ads done");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msgIntent);
                }
            }

            @Override
            public void onFailure(Call<AdsResponse> call, Throwable t) {
            }
        });
    }

    private Call<AdsResponse> getAdsCall() {
        return adsService.fetchAds(getPackageName());
    }
}
