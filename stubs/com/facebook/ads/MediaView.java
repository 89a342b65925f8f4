// Stand-in for the ad SDK's MediaView (com.facebook.ads, an ad service: not rebuilt here): an empty
// view that the ad layout inflates.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing; the SDK's view shows the ad's media.
 */
public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
