// Stand-in for the ad SDK's NativeAd (com.facebook.ads, not served by any registry here). There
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

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(NativeAd.this);
            }
        });
    }

    /** Unregisters the views of an earlier registerViewForInteraction: none are kept here. */
    public void s() {
    }

    /** Whether the ad has a call to action. */
    public boolean i() {
        return true;
    }

    /** Title. */
    public String k() {
        return "Placeholder ad";
    }

    /** Body. */
    public String l() {
        return "No ad network: this is the placeholder's text.";
    }

    /** Call to action. */
    public String m() {
        return "Open";
    }

    /** Social context. */
    public String n() {
        return "Placeholder";
    }

    /** Sponsored label. */
    public String o() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
            List<View> clickableViews) {
    }
}
