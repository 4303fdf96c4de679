package com.braratia.cumamesajlari.api;

import com.braratia.cumamesajlari.MainActivity;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import unnamed.h4;
import unnamed.k4;

public class ApiClient {

    private static h4 retrofit;

    private static OkHttpClient buildClient() {
        int cacheSize = 10 * 1024 * 1024;        // 10 MB
        // The HTTP response cache lives in the app cache directory and is capped at 10 MB (10 *
        // 1024 * 1024 = 10,485,760 bytes).
        Cache cache = new Cache(MainActivity.getContext().getCacheDir(), cacheSize);
        return new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new TokenInterceptor())
                .authenticator(new TokenAuthenticator())
                .build();
    }

    public static h4 getClient() {
        // Lazily builds one shared instance on first call; the null check is not synchronized.
        if (retrofit == null) {

            h4.b builder = new h4.b();
            builder.a(buildClient());
            builder.a(k4.a());
            builder.a(MainActivity.BASE_URL);
            retrofit = builder.a();
        }
        return retrofit;
    }
}
