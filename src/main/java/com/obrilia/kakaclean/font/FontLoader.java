/*
 * Builds a new Typeface from the bundled droid_sans.ttf asset on every call.
 */
package com.obrilia.kakaclean.font;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    public static Typeface loadFont(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "font/droid_sans.ttf");
    }

}
