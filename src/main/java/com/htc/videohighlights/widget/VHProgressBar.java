/*
 * A progress bar that calls an optional listener after every setProgress, so another component can
 * react to progress changes without polling.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcProgressBar;

public class VHProgressBar extends HtcProgressBar {
	
    private OnSetProgressListener mEventListener = null;
    
    public VHProgressBar(Context context) {
        super(context);
    }

    public VHProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * The listener runs after the superclass has applied the value, and while this object's
	 * monitor is still held because the method is synchronized.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		if (mEventListener != null) {
			mEventListener.onSetProgress();
		}
	}

	public OnSetProgressListener getEventListener() {
		return mEventListener;
	}

	public void setEventListener(OnSetProgressListener eventListener) {
		this.mEventListener = eventListener;
	}
	
    /**
     * The callback carries no arguments, so the listener must query the bar itself for the current
     * progress.
     */
    public interface OnSetProgressListener {
		public void onSetProgress();
	}
}
