// Stand-in for the ad SDK's start-up class (com.facebook.ads, an ad service: not rebuilt here).
// App calls both methods once per process start; with no ad network nothing needs starting, and
// no process of this app is the ad SDK's own.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /**
     * Empty body; the SDK's call starts the SDK.
     */
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
