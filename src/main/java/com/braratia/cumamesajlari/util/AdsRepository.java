/*
 * Starts at most one delayed ad fetch per construction and serves the cached ad list. The
 * constructor checks the "settings" flag that AdsIntentService sets after a successful fetch; when
 * today's flag is absent, the service starts six seconds later. getAds decodes the list that
 * service stored and drops any entry pointing at this app's own store page.
 */
package com.braratia.cumamesajlari.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.braratia.cumamesajlari.model.Ad;
import com.braratia.cumamesajlari.service.AdsIntentService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdsRepository {
    private Context context;
    private boolean fetchedToday = false;

    public AdsRepository(Context context) {
        this.context = context;
        scheduleAdsService();
    }

    private void scheduleAdsService() {
        String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        final SharedPreferences preferences = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        if(preferences.contains("Ads_" + currentDate)){
            fetchedToday = true;
        }

        // A no-argument Handler binds to the calling thread's Looper, so the constructor must run
        // on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        final Runnable startAdsService = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AdsIntentService.class);
                context.startService(intent);
            }
        };

        if(!fetchedToday){
            // The 6000 ms delay is posted only from the constructor; the flag is not rechecked
            // when the runnable fires.
            handler.postDelayed(startAdsService, 6000);
        }
    }

    public List<Ad> getAds(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "adsNew", Context.MODE_PRIVATE);
        List<Ad> gsonAds = new ArrayList<>();
        try {
            // A missing "Ads" key falls back to an encoded empty list; a decode error keeps the
            // initial empty list, and a stored empty string decodes to null, handled below.
            gsonAds = (List<Ad>) ObjectSerializer.deserialize(sharedPreferences.getString("Ads", ObjectSerializer.serialize(new ArrayList<Ad>())));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if(gsonAds == null){
            gsonAds = new ArrayList<>();
        }

        if(gsonAds.size() > 0){
            for(int i = 0; i < gsonAds.size(); i++) {
                if(gsonAds.get(i).getUrl().equals("market://details?id=" + context.getPackageName())){
                    // The index steps back after a removal, so the entry that moves up is checked
                    // too.
                    gsonAds.remove(i--);
                }
            }
        }
        return gsonAds;
    }
}
