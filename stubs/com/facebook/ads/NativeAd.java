// Stand-in for the ad SDK's NativeAd (com.facebook.ads, an ad service: not rebuilt here). There
// is no ad network: loadAd tells the listener on the main thread that the ad loaded, and the
// texts it hands out are a placeholder's.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing and posts onAdLoaded to the main looper; the SDK loads over the network and
     * may call onError.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    /** Unregisters the views of an earlier registerViewForInteraction: none are kept here. */
    public void unregisterView() {
    }

    /** Whether the ad has a call to action. */
    public boolean hasCallToAction() {
        return true;
    }

    /** Title. */
    public String getAdvertiserName() {
        return "Placeholder ad";
    }

    /** Body. */
    public String getAdBodyText() {
        return "No ad network: this is the placeholder's text.";
    }

    /** Call to action. */
    public String getAdCallToAction() {
        return "Open";
    }

    /** Social context. */
    public String getAdSocialContext() {
        return "Placeholder";
    }

    /** Sponsored label. */
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * Registers nothing; the SDK makes these views clickable.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
            List<View> clickableViews) {
    }
}
