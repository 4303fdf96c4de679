package com.braratia.cumamesajlari.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one in-house app ad; priority 1 marks a priority ad. Serializable, since the list
 * is cached through ObjectSerializer.
 */
public class Ad implements Serializable {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("priority")
    @Expose
    private int priority;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }
}
