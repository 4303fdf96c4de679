// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the ad events a caller hears.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
