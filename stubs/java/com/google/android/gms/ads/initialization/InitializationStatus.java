// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the SDK's start-up status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
