/*
 * Frame animation that reports its own end. start() posts a delayed runnable timed to the sum of
 * all frame durations, and that runnable calls the listener's onAnimationEnd with a null
 * Animation. stop() cancels the pending runnable.
 */
package com.htc.zero.utils;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.animation.Animation;

public class ListenerAnimationDrawable extends AnimationDrawable {
    Animation.AnimationListener listener;
    /**
     * A no-argument Handler binds to the creating thread's Looper, so the end callback runs on
     * that thread.
     */
    final Handler mHandler = new Handler();
    final Runnable mRunable = new Runnable() {
        
        public void run() {
            if(listener!=null)
                listener.onAnimationEnd(null);            
        }
    };

    /**
     * Copies every frame and its duration from the given drawable.
     */
    public ListenerAnimationDrawable(AnimationDrawable old) {
        super();
        for (int i = 0; i < old.getNumberOfFrames(); i++)
            addFrame(old.getFrame(i), old.getDuration(i));
    }

    public void setAnimationListener(Animation.AnimationListener l) {
        listener = l;
    }

    @Override
    public void stop() {
        super.stop();

        // cancel the pending end notification
        mHandler.removeCallbacks(mRunable);

    }

    @Override
    public void start() {
        super.start();
        // notify the start and schedule the end notification after all frames
        if (listener != null)
            listener.onAnimationStart(null);

        mHandler.postDelayed(mRunable, getTotalDuration_2());
    }

    /**
     * Sums every frame duration; frames of 100, 100 and 50 ms give a 250 ms delay.
     */
    public int getTotalDuration_2() {
        int temp = 0;

        for (int i = 0; i < getNumberOfFrames(); i++)
            temp += getDuration(i);
        return temp;
    }

}
