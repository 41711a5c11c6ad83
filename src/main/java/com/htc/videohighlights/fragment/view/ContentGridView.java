/*
 * A grid view whose scrolling is switched off and on through a touch-slop field that the parent
 * class exposes by reflection. init saves the current slop as a backup and then disables scrolling
 * by setting the slop to Integer.MAX_VALUE. setScrollEnabled(true) writes the backup back, so the
 * backup must be read before the first disable. Each scroll change that leaves the grid at its top
 * runs an optional Runnable.
 */
package com.htc.videohighlights.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.videohighlights.widget.VHGridView;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContentGridView extends VHGridView {
	protected static final Logger LOG = Logger.getLogger(ContentGridView.class.getName());

	/**
	 * Reflected field of the parent's touch slop. When it is null, setScrollEnabled only logs.
	 */
	protected Field mTouchSlop;
	private int mBackupTouchSlop;

	public ContentGridView(Context context)
	{
		super(context);
		init();
	}

	public ContentGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ContentGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		try
		{
			mTouchSlop = super.getTouchSlopField();
			// The backup has to be read before setScrollEnabled(false) overwrites the field.
			// Otherwise the backup would also be Integer.MAX_VALUE and scrolling could never be
			// turned back on.
			setBackupTouchSlop(mTouchSlop.getInt(this));
			setScrollEnabled(false);
		} catch (IllegalArgumentException e)
		{
			LOG.log(Level.WARNING, null, e);
		} catch (IllegalAccessException e)
		{
			LOG.log(Level.WARNING, null, e);
		}
	}

	public void setScrollEnabled(final boolean enabled)
	{
		try
		{
			if (mTouchSlop != null)
			{
				if (enabled)
				{
					// Re-enabling restores the value captured in init.
					mTouchSlop.setInt(this, getBackupTouchSlop());
				}
				else
				{
					// With a slop of Integer.MAX_VALUE, no finger movement can pass the threshold,
					// so no drag starts a scroll.
					mTouchSlop.setInt(this, Integer.MAX_VALUE);// remove scroll
				}

			}
			else
			{
				LOG.log(Level.WARNING, "mTouchSlop was null: " + mTouchSlop);
			}
		} catch (IllegalArgumentException e)
		{
			LOG.log(Level.WARNING, null, e);
		} catch (IllegalAccessException e)
		{
			LOG.log(Level.WARNING, null, e);
		}
	}

    public boolean isScrollToTop()
    {
        boolean isTop = false;
        // check the first item top
        View child = getChildAt(0);
        // A grid with no child views counts as being at the top.
        if (child == null)// for empty gridView
        {
            isTop = true;
        }
        else if (child != null)
        {
            // The grid is at the top only when the first child's top edge is at 0 or below it and
            // adapter position 0 is visible. For example, a child top of -5 means the first row is
            // partly scrolled off, so this returns false.
            if ((child.getTop() >= 0) && (getFirstVisiblePosition() <= 0))
            {
                isTop = true;
            }
        }
        return isTop;
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

        // The callback runs on every scroll change while the grid is at the top, so it can fire
        // many times in a row.
        if (isScrollToTop())
        {
            if (mScrollToTopListener != null)
            {
                mScrollToTopListener.run();
            }
        }
	}

	/**
	 * When this is null, reaching the top triggers nothing.
	 */
	private Runnable mScrollToTopListener = null;

	public Runnable getScrollToTopListener()
	{
		return mScrollToTopListener;
	}

	public void setScrollToTopListener(Runnable listener)
	{
		mScrollToTopListener = listener;
	}

	public int getBackupTouchSlop()
	{
		return mBackupTouchSlop;
	}

	protected void setBackupTouchSlop(int mBackupTouchSlop)
	{
		this.mBackupTouchSlop = mBackupTouchSlop;
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        LOG.log(Level.INFO, "onLayout");
    }

    public void destroy()
    {
    	invalidateViews();
        clearAnimation();
        clearDisappearingChildren();
        destroyDrawingCache();
    }
}
