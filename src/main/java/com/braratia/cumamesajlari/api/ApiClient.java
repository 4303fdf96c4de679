/*
 * Lazily builds one shared Retrofit instance on the first getClient call. Its OkHttp client
 * attaches the stored bearer token to each request and, on a challenge, lets TokenAuthenticator
 * log in through this same client and retry. MainActivity must be initialized before the first
 * call.
 */
package com.braratia.cumamesajlari.api;

import com.braratia.cumamesajlari.MainActivity;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    private static OkHttpClient buildClient() {
        int cacheSize = 10 * 1024 * 1024;        // 10 MB
        // The disk cache lives in the app's cache directory, capped at 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        Cache cache = new Cache(MainActivity.getAppContext().getCacheDir(), cacheSize);
        return new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new TokenInterceptor())
                .authenticator(new TokenAuthenticator())
                .build();
    }

    public static Retrofit getClient() {
        if (retrofit == null) {

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(buildClient());
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.baseUrl(MainActivity.baseUrl);
            retrofit = builder.build();
        }
        return retrofit;
    }
}
