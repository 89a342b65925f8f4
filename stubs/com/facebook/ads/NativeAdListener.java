// Stand-in for the ad SDK's NativeAdListener (com.facebook.ads, not served by any registry
// here): a() is told that the ad loaded, onError() that it failed; b(), c() and d() are the
// SDK's other callbacks, which the stand-in never makes.
package com.facebook.ads;

public interface NativeAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
