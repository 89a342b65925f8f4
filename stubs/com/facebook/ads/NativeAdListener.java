// Stand-in for the ad SDK's NativeAdListener (com.facebook.ads, an ad service: not rebuilt here).
// The stand-in makes only onAdLoaded; it never fails, and shows nothing to click, log or download.
package com.facebook.ads;

public interface NativeAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
