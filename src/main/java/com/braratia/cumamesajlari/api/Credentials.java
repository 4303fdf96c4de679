/*
 * Login body for AuthService; Gson sends both fields, copied from MainActivity when created.
 */
package com.braratia.cumamesajlari.api;

import com.braratia.cumamesajlari.MainActivity;

public class Credentials {
    public String email = MainActivity.apiEmail;
    public String password = MainActivity.apiPassword;
}
