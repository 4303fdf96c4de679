/*
 * Retrofit login endpoint: POSTs Credentials as a JSON body to auth/login and parses the reply
 * into a TokenResponse.
 */
package com.braratia.cumamesajlari.service;

import com.braratia.cumamesajlari.api.Credentials;
import com.braratia.cumamesajlari.model.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthService {
    @POST("auth/login")
    Call<TokenResponse> login(
            @Body Credentials credentials
            );
}
