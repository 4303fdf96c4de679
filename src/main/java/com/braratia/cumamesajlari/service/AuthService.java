package com.braratia.cumamesajlari.service;

import com.braratia.cumamesajlari.api.Credentials;
import com.braratia.cumamesajlari.model.TokenResponse;

import unnamed.n4;
import unnamed.w3;
import unnamed.y4;

/**
 * POSTs the Credentials object as the request body.
 */
public interface AuthService {
    @y4("auth/login")
    w3<TokenResponse> login(
            @n4 Credentials credentials
            );
}
