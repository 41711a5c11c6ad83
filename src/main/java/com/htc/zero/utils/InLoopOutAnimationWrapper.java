/*
 * Plays three frame animations as one sequence: an intro, a repeating loop, then an outro. Each
 * drawable's end callback starts the next phase. The in listener starts the loop, and the loop
 * listener restarts the loop until bStop is set, then starts the out drawable. An optional
 * AnimationStateListener is told when each phase ends. start() begins the chain, and stop() only
 * requests the exit, which happens at the next loop end.
 */
package com.htc.zero.utils;

import android.util.Log;
import android.view.animation.Animation;

public class InLoopOutAnimationWrapper {
    final ListenerAnimationDrawable mIn;
    final ListenerAnimationDrawable mLoop;
    final ListenerAnimationDrawable mOut;
    AnimationStateListener mOuterListener;
    /**
     * Set by stop() and read by the loop listener at each loop end; start() and forceStop() reset
     * it to false.
     */
    public boolean bStop = false;
    final String TAG = InLoopOutAnimationWrapper.class.getSimpleName();
    final Animation.AnimationListener mInListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            // Stopping first cancels any pending end callback, so the drawable restarts from its
            // first frame without firing an end event twice.
            mLoop.stop();
            mLoop.start();
            if(mOuterListener!=null){
               mOuterListener.UpdateWhenInAnimateStop();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "onAnimationIn");
        }
    };

    final Animation.AnimationListener mLoopListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            // keep looping until stop() is requested, then play the out animation
            ListenerAnimationDrawable m = bStop ? mOut : mLoop;
            m.stop();
            m.start();
            // This is also called on the pass that switches to the out animation.
            if(mOuterListener!=null){
               mOuterListener.UpdateWhenLoopAnimateStop();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "onAnimationLooping");
        }
    };

    final Animation.AnimationListener mOutListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "onAnimationOut");        
            if(mOuterListener!=null){
               mOuterListener.UpdateWhenOutAnimateStop();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public InLoopOutAnimationWrapper(ListenerAnimationDrawable in,
            ListenerAnimationDrawable loop, ListenerAnimationDrawable out) {
        mIn = in;
        mLoop = loop;
        mOut = out;

        // Replaces any listener already set on these drawables, so they should not be shared with
        // other owners.
        mIn.setAnimationListener(mInListener);
        mLoop.setAnimationListener(mLoopListener);
        mOut.setAnimationListener(mOutListener);
    }

    public synchronized void start() {
        bStop = false;
        Log.d(TAG, "Anime start");
        mIn.stop();
        mIn.start();
    }

    /**
     * Halts all three phases and cancels their pending end callbacks, so nothing chains afterwards
     * and the outer listener is not notified; bStop is cleared so a later start() loops again.
     */
    public synchronized void forceStop() {
        Log.d(TAG, "forcestop");
        mIn.stop();
        mLoop.stop();
        mOut.stop();
        bStop=false;
    }

    public void setListener(AnimationStateListener listener){   
           mOuterListener = listener;     
    }
    
    /**
     * The current loop pass still finishes; the out animation starts when that pass's end callback
     * runs.
     */
    public synchronized void stop() {
        bStop = true;               
    }

    public boolean IsStop() {
        return bStop;
    }
}
