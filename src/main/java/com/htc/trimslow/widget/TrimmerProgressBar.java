/*
 * Draws a display-only trim bar for video: a background track, a highlighted span between the in
 * and out marks, and an optional played span, all on a 0 to MAX scale. Each span is a pair of
 * nested ClipDrawables. The outer one has RIGHT gravity and cuts from the left edge. The inner one
 * has LEFT gravity and cuts from the right edge. Together they show only the interval between two
 * levels. updateTrimmedArea and setCurrentProgressPos set those levels. onSizeChanged fills in
 * unset marks, sizes every drawable to one shared rectangle and notifies the listener, and onDraw
 * paints the layers in order.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.htc.lib1.cc.widget.HtcSeekBar;
import com.htc.trimslow.R;
import com.htc.trimslow.utils.CommonUtils;

public class TrimmerProgressBar extends HtcSeekBar {
	
	private final static String TAG = TrimmerProgressBar.class.getSimpleName();
	
	private Drawable mBackgroundProgress;
	/**
	 * Outer RIGHT-gravity clip that wraps mEndTrimmedProgress; it is the only trimmed drawable
	 * that onDraw paints, and its level MAX - start hides the part left of the in mark.
	 */
	private ClipDrawable mStartTrimmedProgress;
	private ClipDrawable mEndTrimmedProgress;
	
	private ClipDrawable mStartCurrentPlayProgress;
	private ClipDrawable mEndCurrentPlayProgress;

	/**
	 * -1 means the mark is not set yet; onSizeChanged replaces it with 0 for the in mark or
	 * getMax() for the out mark, and setTrimmedAreaColor reapplies the marks only when both are
	 * set.
	 */
	private int mMarkInPos = -1;
	private int mMarkOutPos = -1;
	
	private boolean mShowPlayedProgress;
	
	/**
	 * Equals the ClipDrawable level range of 0 to 10000, so a position on this bar's scale can be
	 * used directly as a clip level.
	 */
	public final static int MAX = 10000;
	private OnSizeChangedListener mSizeChangedListener;
	private boolean mUserDefineHeight;

	
	public interface OnSizeChangedListener {
		public void onSizeChanged(int start, int end);
	}

	
	public TrimmerProgressBar(Context context) {
		super(context);
		init(context);
	}

	public TrimmerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TrimmerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Returning false leaves every touch unconsumed, so the bar cannot be dragged and the touch
	 * goes to the parent instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// disable touch event
		return false;
	}
	
	private void init(Context context) {
		setDisplayMode(1);
		setMax(MAX);
		
		Resources r = getResources();
		LayerDrawable holoProgressDrawable = (LayerDrawable)getProgressDrawable();
		
		initProgressDrawables(context, holoProgressDrawable, r);
		// Must come after initProgressDrawables, because it sets alpha on
		// mStartCurrentPlayProgress, which is created there.
		setShowPlayedProgress(false);
	}
	
	public int getProgressBarWidth() {
		return getWidth();
	}
	
	public void updateTrimmedArea(int start, int end) {
		mMarkInPos = start;
		mMarkOutPos = end;
		// Example on a 1000 px track: start 2000 and end 7000 give the outer clip level 8000,
		// which shows x 200 to 1000, and the inner clip level 7000, which shows x 0 to 700, so
		// only x 200 to 700 is painted.
		mStartTrimmedProgress.setLevel(MAX - start);
		mEndTrimmedProgress.setLevel(end);
		postInvalidate();
	}
	
	public void setCurrentProgressPos(int curPos, int totalPos) {
		mStartCurrentPlayProgress.setLevel(MAX - curPos);
		mEndCurrentPlayProgress.setLevel(totalPos);
		postInvalidate();
	}
	
	public void setShowPlayedProgress(boolean isShow) {
		mShowPlayedProgress = isShow;
		// Alpha 0 keeps the played span invisible even if it is drawn; onDraw also skips it while
		// the flag is false.
		mStartCurrentPlayProgress.setAlpha(isShow ? 255 : 0);
	}
	
	public boolean getShowPlayedProgress() {
		return mShowPlayedProgress;
	}
	
	/**
	 * These replacement drawables take the current bounds of the background progress and the
	 * current mark levels.
	 */
	public void setTrimmedAreaColor(Context context, int color, int alpha) {
		mEndTrimmedProgress = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		mEndTrimmedProgress.setAlpha(alpha);
		mEndTrimmedProgress.setLevel(0);
		mStartTrimmedProgress = new ClipDrawable(mEndTrimmedProgress, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
		mStartTrimmedProgress.setLevel(MAX);
		mEndTrimmedProgress.setBounds(mBackgroundProgress.getBounds());
		mStartTrimmedProgress.setBounds(mBackgroundProgress.getBounds());
		// The new inner clip starts at level 0 and shows nothing, so the stored marks are
		// reapplied here; if either mark is unset, the span stays empty until onSizeChanged fills
		// in defaults.
		if (mMarkInPos != -1 && mMarkOutPos != -1) {
			updateTrimmedArea(mMarkInPos, mMarkOutPos);
		}
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Unset marks default to the full range, so the first layout highlights the whole track.
		if (mMarkInPos == -1) {
			mMarkInPos = 0;
		}
		
		if (mMarkOutPos == -1) {
			mMarkOutPos = getMax();
		}
		updateTrimmedArea(mMarkInPos, mMarkOutPos);
		// Bounds depend on the new width and height, so they are recomputed on every size change;
		// the levels set above are fractions and scale with the new bounds.
		setBackgroundProgressPos(0, getMax());
		
		if (mSizeChangedListener != null) {
			mSizeChangedListener.onSizeChanged(mMarkInPos, mMarkOutPos);
		}
		
		postInvalidate();
	}

	/**
	 * Paints the background, then the trimmed span, then the played span, so later layers sit on
	 * top; the superclass onDraw is not called, so this method paints only these layers.
	 */
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		if (mBackgroundProgress != null) {
			mBackgroundProgress.draw(canvas);
		}
		
		if (mStartTrimmedProgress != null) {
			mStartTrimmedProgress.draw(canvas);
		}
		
		if (mShowPlayedProgress && mStartCurrentPlayProgress != null) {
			mStartCurrentPlayProgress.draw(canvas);
		}
	}
	
	private void initProgressDrawables(Context context, LayerDrawable holoProgressDrawable, Resources r) {
		mBackgroundProgress = holoProgressDrawable.getDrawable(0);
		mBackgroundProgress.setLevel(MAX);
		
		// initialize the trimmed bar
		mEndTrimmedProgress = (ClipDrawable)holoProgressDrawable.getDrawable(1); 
		// Layer 1 is wrapped twice so that the two clips bound both ends; inner level 0 with outer
		// level MAX starts with no trimmed span visible.
		mEndTrimmedProgress = new ClipDrawable(mEndTrimmedProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		mEndTrimmedProgress.setLevel(0);
		mStartTrimmedProgress = new ClipDrawable(mEndTrimmedProgress, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
		mStartTrimmedProgress.setLevel(MAX);
		
		// initialize the current playing bar
		mEndCurrentPlayProgress = new ClipDrawable(new ColorDrawable(CommonUtils.getThemeColor(context, R.styleable.ThemeColor_category_color)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// The colour comes from the theme's category colour; this is the same nested pair as the
		// trimmed bar and stays empty until setCurrentProgressPos sets its levels.
		mEndCurrentPlayProgress.setLevel(0);
		mStartCurrentPlayProgress = new ClipDrawable(mEndCurrentPlayProgress, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
		mStartCurrentPlayProgress.setLevel(MAX);
	}
	
	private void setBackgroundProgressPos(long start, long length) {
		int barWidth = getWidth();
		int barHeight = getHeight();
		int progressHeight = mBackgroundProgress.getIntrinsicHeight();
		
		Rect r;
		// With a user-defined height the drawables fill the whole view; otherwise a band of the
		// track's intrinsic height is centred, for example a view height of 48 and an intrinsic
		// height of 8 give top 20 and bottom 28.
		if (isUserDefineHeight()) {
			r = new Rect(0, 0, barWidth, barHeight);
		} else {
			r = new Rect(0, (barHeight - progressHeight) / 2, barWidth, (barHeight + progressHeight) / 2);
		}	
		// All five drawables share one rectangle, so their level fractions line up with the track.
		mBackgroundProgress.setBounds(r);
		mEndTrimmedProgress.setBounds(r);
		mStartTrimmedProgress.setBounds(r);	
		mEndCurrentPlayProgress.setBounds(r);
		mStartCurrentPlayProgress.setBounds(r);
		postInvalidate();
	}
	
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mSizeChangedListener = listener;
	}

	public boolean isUserDefineHeight() {
		return mUserDefineHeight;
	}

	/**
	 * Read only in setBackgroundProgressPos, so a change takes effect at the next size change.
	 */
	public void setUserDefineHeight(boolean userDefineHeight) {
		this.mUserDefineHeight = userDefineHeight;
	}
}
