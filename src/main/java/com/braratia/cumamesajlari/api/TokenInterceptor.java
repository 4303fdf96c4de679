/*
 * Adds an Authorization bearer header to each request, reading the token from the encrypted
 * preference store named "settings" under the key that TokenAuthenticator writes after a login.
 */
package com.braratia.cumamesajlari.api;

import android.content.SharedPreferences;

import asia.fivejuly.securepreferences.SecurePreferences;

import com.braratia.cumamesajlari.MainActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private String token = "";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // SecurePreferences ornegi olustur.
        SharedPreferences sharedPreferences = new SecurePreferences.Builder(MainActivity.getAppContext())
                .password(getNativeSharedSecret())
                .filename("settings")
                .build();

        // Without a saved token the literal fallback "not_found" is sent; if the server answers
        // 401, OkHttp then calls the authenticator.
        Request request = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer " + sharedPreferences.getString("token", "not_found"))
                .build();
        return chain.proceed(request);
    }

    public static native String getNativeSharedSecret();
    static {
        // Runs once, when the class is first used, to load the native library that supplies the
        // store's password.
        System.loadLibrary("nativelabs");
    }
}
