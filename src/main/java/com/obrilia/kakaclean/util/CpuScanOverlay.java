/*
 * Shows a full-screen scanning overlay as its own system window. show inflates the layout and
 * attaches it through the WindowManager, then starts an endlessly reversing animator that drives
 * the ClipDrawable level of the scan image. hide, also reachable from the back image, cancels that
 * animator and detaches the view. One instance is kept statically, holding the Context from the
 * first getInstance call, and later calls ignore their argument.
 */
package com.obrilia.kakaclean.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import ir.rayanteam.behenesaz.R;

public class CpuScanOverlay {
    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static CpuScanOverlay instance;
    private Context context;
    private View overlayView;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    /**
     * Set by show and read by hide. A hide before any show reaches the catch in hide instead of
     * cancelling anything.
     */
    private ValueAnimator valueAnimator;

    private CpuScanOverlay(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static CpuScanOverlay getInstance(Context context) {
        if (instance == null)
            instance = new CpuScanOverlay(context);
        return instance;
    }


    /**
     * The window fills the screen, keeps the screen on while attached and does not take key focus.
     * It is drawn as a toast-type window rather than inside an activity.
     */
    private void addViewToWindow(View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(view, params);
    }

    public void show() {
        // Each call inflates a fresh view and overwrites overlayView, so show and hide must
        // alternate. A second show without hide leaves the earlier view attached with nothing
        // pointing at it for hide to remove.
        overlayView = inflater.inflate(R.layout.activity_cpu_check, null, false);
        ImageView imageView = overlayView.findViewById(R.id.iv_cpu_scan);
        ImageView imgBack = overlayView.findViewById(R.id.iv_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The layout's scan image must carry a ClipDrawable, or this cast throws before anything
        // is added to the window.
        final ClipDrawable clipDrawable = (ClipDrawable) imageView.getDrawable();
        addViewToWindow(overlayView);
        // ClipDrawable levels run from 0 (fully clipped) to 10000 (fully shown). Sweeping up and
        // back every 1200 ms, until hide, draws the scanning bar.
        valueAnimator = ValueAnimator.ofInt(0, 10000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(1200);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the default accelerate-decelerate interpolator, 600 ms into a forward pass
                // the value is 5000, revealing half the image.
                clipDrawable.setLevel((int) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * The animator is cancelled first so no further level updates hit a detached view. Failures
     * such as removing a view that is not attached are logged instead of thrown.
     */
    public void hide() {
        try {
            valueAnimator.cancel();
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            Log.e("log",e.getMessage());
        }
    }
}
