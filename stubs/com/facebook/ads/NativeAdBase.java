// Stand-in for the ad SDK's NativeAdBase (com.facebook.ads, an ad service: not rebuilt here).
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }
}
