/*
 * An image button that ignores presses landing on transparent pixels of its bitmap. onTouchEvent
 * checks only the first touch of a gesture, through isOpaqueAt, which maps the point back into
 * bitmap pixels. A drawable that is not a bitmap always counts as opaque, so the whole view stays
 * touchable.
 */
package com.obrilia.kakaclean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture button of any outline: a press counts only where its picture is not transparent.
 */
public class IrregularView extends ImageView {

    public IrregularView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that starts on a transparent pixel is not taken, so the rest of its gesture
        // never reaches this view either.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isOpaqueAt(event.getX(), event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Points that fall outside the bitmap count as transparent, so presses on padding or on empty
     * space around a fitted image are refused.
     */
    private boolean isOpaqueAt(float x, float y) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return true;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The view point is taken back through the image matrix into the drawable, then scaled
        // to the bitmap's pixels.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        // The ratio handles a bitmap whose pixel size differs from the drawable's intrinsic size.
        // For example, a 200 px bitmap with an intrinsic width of 100 maps drawable x 40 to pixel
        // 80.
        int px = (int) (point[0] * bitmap.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * bitmap.getHeight() / drawable.getIntrinsicHeight());
        return px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()
                && Color.alpha(bitmap.getPixel(px, py)) != 0;
    }
}
