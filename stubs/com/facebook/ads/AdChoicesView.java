// Stand-in for the ad SDK's AdChoicesView (com.facebook.ads, not served by any registry here):
// an empty view added beside the ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
