/*
 * Initializes the Audience Network ads SDK once, when the application process is created.
 */
package com.obrilia.kakaclean;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class App extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
    }
}
