// Stand-in for the ad SDK's start-up class (com.facebook.ads, not served by any registry here).
// App calls both methods once per process start; with no ad network nothing needs starting.
package com.facebook.ads;

import android.content.Context;

public class g {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
