// Stand-in for the ad SDK's NativeAdBase (com.facebook.ads, not served by any registry here).
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }
}
