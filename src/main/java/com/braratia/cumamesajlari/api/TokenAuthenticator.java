package com.braratia.cumamesajlari.api;

import asia.fivejuly.securepreferences.SecurePreferences;

import com.braratia.cumamesajlari.MainActivity;
import com.braratia.cumamesajlari.model.TokenResponse;
import com.braratia.cumamesajlari.service.AuthService;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Called by OkHttp on an authentication challenge; it logs in again and retries the request with
 * the new token.
 */
public class TokenAuthenticator implements Authenticator {

    private static final int MAX_RETRIES = 3;

    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        // 3 arka arkaya basarisiz retry den sonra istegi iptal et
        if (responseCount(response) >= MAX_RETRIES) {
            return null;
        }
        // The login itself was rejected; logging in again would only be rejected again.
        if (response.request().url().encodedPath().endsWith("/auth/login")) {
            return null;
        }

        // login yap ve token al
        AuthService api = ApiClient.getClient().create(AuthService.class);
        // Runs synchronously on the OkHttp thread that received the challenge.
        retrofit2.Response<TokenResponse> loginResponse = api.login(new Credentials()).execute();
        TokenResponse tokenResponse = loginResponse.body();
        // A failed login has no body; the request then ends with its challenge response.
        if (tokenResponse == null) {
            return null;
        }

        // SecurePreferences ornegi olustur.
        SecurePreferences sharedPreferences = new SecurePreferences.Builder(MainActivity.getAppContext())
                .password(getNativeSharedSecret())
                .filename("settings")
                .build();

        // Stores the token under the same "settings" file and key that TokenInterceptor reads, so
        // later requests send it.
        sharedPreferences.edit().putString("token", tokenResponse.getToken()).apply();

        return response.request().newBuilder()
                .header("Authorization", "Bearer " + tokenResponse.getToken())
                .build();
    }

    /**
     * Counts this response plus every earlier one in its priorResponse chain; one response with no
     * prior gives 1.
     */
    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }

    /**
     * Supplies the password for the encrypted "settings" preferences; the native library loads
     * when the class initializes.
     */
    public static native String getNativeSharedSecret();
    static {
        System.loadLibrary("nativelabs");
    }
}
