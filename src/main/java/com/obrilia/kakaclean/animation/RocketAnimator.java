/*
 * Drives the boost animation on the views it is given. The constructor disables the boost button
 * and starts two animations together: a fast side-to-side shake of the rocket and a slower
 * horizontal swell of the cloud. Both loop back and forth until stop(). stop() cancels that loop
 * and flies the rocket upward by the container's height. Nothing in this class re-enables the
 * button.
 */
package com.obrilia.kakaclean.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The boost animation: the rocket shakes over a swelling cloud while the boost runs, and stop()
 * sends it off the top of the screen.
 */
public class RocketAnimator {
    private final ViewGroup animContainer;
    private final ImageView rocketImage;
    private final AnimatorSet running = new AnimatorSet();

    public RocketAnimator(Activity activity, ViewGroup animContainer, View boostButton,
                          ImageView rocketImage, ImageView cloudImage) {
        this.animContainer = animContainer;
        this.rocketImage = rocketImage;
        // no second boost while this one runs
        boostButton.setEnabled(false);
        ObjectAnimator shake = ObjectAnimator.ofFloat(rocketImage, "translationX", -6, 6);
        shake.setDuration(100);
        ObjectAnimator swell = ObjectAnimator.ofFloat(cloudImage, "scaleX", 1f, 1.3f);
        swell.setDuration(500);
        for (ObjectAnimator animator : new ObjectAnimator[]{shake, swell}) {
            // With INFINITE and REVERSE, each animation runs to and fro until cancelled. For
            // example, the rocket moves from -6 to 6 px and back every 200 ms.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        running.playTogether(shake, swell);
        running.start();
    }

    /**
     * The rocket is gone within 800 ms, inside the second that BoosterActivity waits.
     */
    public void stop() {
        // Cancelling leaves the rocket wherever the shake stopped, so it can fly off a few pixels
        // left or right of centre.
        running.cancel();
        // The distance is read when stop() runs, so the container must be laid out by then; a
        // height of 0 leaves the rocket in place.
        ObjectAnimator fly = ObjectAnimator.ofFloat(rocketImage, "translationY", 0, -animContainer.getHeight());
        fly.setDuration(800);
        fly.start();
    }
}
