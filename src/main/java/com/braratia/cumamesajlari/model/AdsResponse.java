/*
 * Gson model for the ads reply; getAds stays null when the JSON has no "ads" field.
 */
package com.braratia.cumamesajlari.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdsResponse {
    @SerializedName("ads")
    @Expose
    private List<Ad> ads = null;

    public List<Ad> getAds() {
        return ads;
    }
}
