package com.htc.videohighlights.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.videohighlights.widget.VHListView;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scrolling is turned on and off by overwriting the superclass touch slop field through
 * reflection. A new list starts with scrolling disabled.
 */
public class ContentListView extends VHListView {

	protected static final Logger LOG = Logger.getLogger(ContentListView.class.getName());

	protected Field mTouchSlop;
	private int mBackupTouchSlop;
	private Runnable mScrollToTopListener = null;

	/**
	 * Instantiates a new content list view.
	 *
	 * @param context the context
	 */
	public ContentListView(final Context context) {
		super(context);

		init();
	}

	/**
	 * Instantiates a new content list view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ContentListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * Instantiates a new content list view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public ContentListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Looks up the touch slop field, backs up its value and disables scrolling.
	 */
	private void init() {
		try {
			// The slop is read and saved before setScrollEnabled(false) overwrites it. Reversing
			// the order would save Integer.MAX_VALUE, and enabling scrolling could then never
			// restore the real slop.
			mTouchSlop = super.getTouchSlopField();
			setBackupTouchSlop(mTouchSlop.getInt(this));
			setScrollEnabled(false);
		} catch (IllegalArgumentException e) {
			// If reading fails, scrolling is not disabled here.
			LOG.log(Level.WARNING, null, e);
		} catch (IllegalAccessException e) {
			LOG.log(Level.WARNING, null, e);
		}
	}

	/**
	 * Sets the scroll enabled.
	 *
	 * @param enabled true: will enable the scroll of the content list.
	 * false: will disable the scroll of the content list.
	 */
	public void setScrollEnabled(boolean enabled) {
		// A maximal touch slop keeps the list from ever starting a scroll.
		final int newTouchSlop = Integer.MAX_VALUE;
		try {
			// The field is null only if the lookup in init failed. In that case enabling or
			// disabling only logs.
			if (mTouchSlop != null) {
				if (enabled) {
					mTouchSlop.setInt(this, getBackupTouchSlop());
				} else {
					mTouchSlop.setInt(this, newTouchSlop);
				}
			} else {
				LOG.log(Level.WARNING, "mTouchSlop was null: " + mTouchSlop);
			}
		} catch (IllegalArgumentException e) {
			LOG.log(Level.WARNING, null, e);
		} catch (IllegalAccessException e) {
			LOG.log(Level.WARNING, null, e);
		}
	}

	/**
	 * Checks if is scroll to top.
	 *
	 * @return true, if is scroll to top
	 */
	public boolean isScrollToTop() {
		boolean ret = false;

		final View childFirst = getChildAt(0);
		// True for an empty list (no laid-out child), or when position 0 is first and its top is
		// at or below the list's top edge.
		ret = (childFirst == null)
				|| (childFirst != null && childFirst.getTop() >= 0 && getFirstVisiblePosition() <= 0);
		return ret;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Runs on every scroll change while at the top, so the listener may fire several times in
		// a row.
		if (isScrollToTop() && mScrollToTopListener != null) {
			mScrollToTopListener.run();
		}
	}

	/**
	 * Gets the scroll to top listener.
	 *
	 * @return the scroll to top listener
	 */
	public Runnable getScrollToTopListener() {
		return mScrollToTopListener;
	}

	/**
	 * Sets the scroll to top listener.
	 *
	 * @param mScrollToTopListener the new scroll to top listener
	 */
	public void setScrollToTopListener(Runnable mScrollToTopListener) {
		this.mScrollToTopListener = mScrollToTopListener;
	}

	/**
	 * Gets the backup touch slop.
	 *
	 * @return the backup touch slop
	 */
	public int getBackupTouchSlop() {
		return mBackupTouchSlop;
	}

	/**
	 * Sets the backup touch slop.
	 *
	 * @param mBackupTouchSlop the new backup touch slop
	 */
	protected void setBackupTouchSlop(int mBackupTouchSlop) {
		this.mBackupTouchSlop = mBackupTouchSlop;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LOG.log(Level.INFO, "onLayout");
	}
}
