// Stand-in for the ad SDK's AdChoicesView (com.facebook.ads, an ad service: not rebuilt here):
// an empty view added beside the ad, a 16dp square as the SDK's AdChoices icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    /**
     * The ad and the expandable flag are ignored; the SDK's view shows the ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
