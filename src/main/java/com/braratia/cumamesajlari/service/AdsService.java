package com.braratia.cumamesajlari.service;

import com.braratia.cumamesajlari.model.AdsResponse;

import unnamed.c5;
import unnamed.r4;
import unnamed.w3;

/**
 * The package name fills the path, giving a URL like ads/<packageName>.
 */
public interface AdsService {
    @r4("ads/{packageName}")
    w3<AdsResponse> fetchAds(@c5("packageName") String packageName);
}
