package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.htc.lib1.cc.widget.HtcGridView;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Disables the intro animation and adapts GridScrollListener, GridItemClickListener and
 * VHAdapterView.OnItemSelectedListener listeners to the framework listener interfaces.
 */
public class VHGridView extends HtcGridView {

	protected final Logger LOG = Logger.getLogger(VHGridView.class.getName());

	public VHGridView(Context context) {
		super(context);
	}

	public VHGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public VHGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startIntroAnimation() {
		// Intro animation is intentionally disabled.
	}

	/**
	 * Register a callback to be invoked when the list or grid has been scrolled.
	 *
	 * @param onScrollListener
	 *            The callback to invoke.
	 *
	 * @see OnScrollListener
	 */
	public void setOnScrollListener(GridScrollListener onScrollListener) {
		// Null clears the listener instead of wrapping null. The scroll wrapper calls its delegate
		// without a null check.
		if (onScrollListener == null) {
			super.setOnScrollListener(null);
		} else {
			super.setOnScrollListener(new OnScrollListenerWrapper(onScrollListener));
		}
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has been clicked.
	 *
	 * @param listener
	 *        The callback that will be invoked.
	 */
	public void setOnItemClickListener(GridItemClickListener listener) {
		// Null clears the listener rather than installing a wrapper.
		if (listener == null) {
			super.setOnItemClickListener(null);
		} else {
			super.setOnItemClickListener(new OnItemClickListenerWrapper(listener));
		}
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has been selected.
	 *
	 * @param listener
	 *        The callback that will be invoked.
	 */
	public void setOnItemSelectedListener(VHAdapterView.OnItemSelectedListener listener) {
		if (listener == null) {
			super.setOnItemSelectedListener(null);
		} else {
			// This wrapper comes from VHAdapterView, not from this class.
			super.setOnItemSelectedListener(new VHAdapterView.OnItemSelectedListenerWrapper(listener));
		}
	}

	/** Returns AbsListView's mTouchSlop field made accessible, or null if it cannot be found. */
	protected Field getTouchSlopField() {
		// Stays null when the field lookup fails, so callers must check for null.
		Field declaredField = null;
		try {
			declaredField = AbsListView.class.getDeclaredField("mTouchSlop");
			declaredField.setAccessible(true);
		} catch (NoSuchFieldException e) {
			LOG.log(Level.WARNING, null, e);
		} catch (IllegalArgumentException e) {
			LOG.log(Level.WARNING, null, e);
		}
		return declaredField;
	}

	/**
	 * Wrapper of OnItemClickListener. for use VHAdapterView than AdapterView.
	 */
	public static class OnItemClickListenerWrapper implements AdapterView.OnItemClickListener {
		private final GridItemClickListener mOnItemClickListener;

		public OnItemClickListenerWrapper(GridItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
			if (mOnItemClickListener != null) {
				// The cast assumes the wrapper is registered only on a VHGridView; any other
				// parent throws ClassCastException.
				mOnItemClickListener.onItemClick((VHGridView)parent, view, position, id);
			}
		}
	}

	/**
	 * Wrapper of OnScrollListener for use VHAdapterView than ListView, GridView.
	 *
	 */
	public static class OnScrollListenerWrapper implements AbsListView.OnScrollListener {
		private final GridScrollListener mOnScrollListener;

		/**
		 * Constructor of OnScrollListenerWrapper.
		 *
		 * @param onScrollListener the wrapper of the listener will be invoked.
		 */
		public OnScrollListenerWrapper(GridScrollListener onScrollListener) {
			mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
		        int visibleItemCount, int totalItemCount) {
	        // Same VHGridView cast as the click wrapper. There is no null check because
	        // setOnScrollListener never wraps null.
	        mOnScrollListener.onScroll((VHGridView)view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		    mOnScrollListener.onScrollStateChanged((VHGridView)view, scrollState);
		}
	}

}
