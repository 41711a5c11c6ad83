/*
 * Runs the listener's prologue, doAnimate and epilogue in that order, under the object's lock, and
 * does nothing while no listener is set.
 */
package com.htc.zero.utils;

import android.util.Log;

public class StopLoadingAnimationWrapper{

	private final String TAG = StopLoadingAnimationWrapper.class.getSimpleName();

	public void setListener(StopAnimationListener listener) {
		this.mListener = listener;
	}

	public synchronized void stop() {
		Log.d(TAG, "Stop animation");
		if (mListener != null) {
			mListener.prologue();
			mListener.doAnimate();
			mListener.epilogue();
		}
	}

	private StopAnimationListener mListener;

}
