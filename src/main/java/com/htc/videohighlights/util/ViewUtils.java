/*
 * Builds fade animations from the vh_fade_in and vh_fade_out resources with a caller-given
 * duration, and reads a monotonic clock in seconds.
 */
package com.htc.videohighlights.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.htc.zeroediting.R;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ViewUtils {
    private static final Logger LOG = Logger.getLogger(ViewUtils.class.getName());

    /**
     * Multiplier that turns nanoseconds into seconds, i.e. one over one billion.
     */
    private static final double NANO_TO_SECONDS = 1 / (double) TimeUnit.SECONDS.toNanos(1);

    public static Animation fadeIn(View v, double seconds, Animation.AnimationListener onFinish, boolean startNow) {
        return fade(true, v, seconds, onFinish, startNow);
    }

    public static Animation fadeOut(View v, double seconds, Animation.AnimationListener onFinish, boolean startNow) {
        return fade(false, v, seconds, onFinish, startNow);
    }

    /**
     * Seconds are rounded to milliseconds, e.g. 0.25 becomes 250 and 0.0004 becomes 0. When
     * startNow is false, the caller must start the returned animation itself.
     */
    private static Animation fade(boolean shouldFadeIn, View v,
            double seconds, final Animation.AnimationListener onFinish, boolean startNow) {
        Animation anim = AnimationUtils.loadAnimation(v.getContext(),
                shouldFadeIn ? R.anim.vh_fade_in : R.anim.vh_fade_out);
        long miliSeconds = Math.round(seconds * 1000);
        anim.setDuration(miliSeconds);
        if (onFinish != null) {
            anim.setAnimationListener(onFinish);
        }
        if (startNow) {
            v.startAnimation(anim);
        }
        return anim;
    }

    /**
     * Based on System.nanoTime, so only differences between calls are meaningful; a later reading
     * minus an earlier one gives elapsed seconds.
     */
    public static double getSeconds() {
        return NANO_TO_SECONDS * (double) System.nanoTime();
    }

}
