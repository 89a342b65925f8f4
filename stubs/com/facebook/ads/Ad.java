// Stand-in for the ad SDK's Ad type (com.facebook.ads, not served by any registry here).
package com.facebook.ads;

public interface Ad {
}
