/*
 * Gson model for the login reply; getToken is null when the JSON lacks "token".
 */
package com.braratia.cumamesajlari.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
