// Stand-in for the ad SDK's Ad type (com.facebook.ads, an ad service: not rebuilt here).
package com.facebook.ads;

public interface Ad {
}
