/*
 * A list view that adapts the framework's item-click and item-selected callbacks to listener types
 * that receive this class. Each listener is wrapped in an adapter that forwards the call, and
 * passing null clears the framework listener. It also offers reflective access to the touch slop
 * field declared on AbsListView.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.htc.lib1.cc.widget.HtcListView;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VHListView extends HtcListView {
	protected static final Logger LOG = Logger.getLogger(VHListView.class.getName());

	public VHListView(Context context) {
		super(context);
	}

	public VHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VHListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDarkModeEnabled(boolean needDark) {

	}

	/**
	 * Looks up the private mTouchSlop field on AbsListView and makes it accessible. If the field
	 * is not found, the exception is logged as a warning and null is returned, so callers must
	 * check the result before reading through it.
	 */
	protected Field getTouchSlopField() {
		Field f = null;
		try {
			f = AbsListView.class.getDeclaredField("mTouchSlop");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) { 
		    LOG.log(Level.WARNING, null, e);
		} catch (IllegalArgumentException e) { 
		    LOG.log(Level.WARNING, null, e);
		}
		return f;
	}

    public static interface ItemClickListener {
        void onItemClick(VHListView parent, View v, int position, long id);
    }
    
    public static class OnItemClickListenerWrapper implements AdapterView.OnItemClickListener {
        private final ItemClickListener mOnItemClickListener;

        public OnItemClickListenerWrapper(ItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick((VHListView) parent, v, position, id);
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
        } else {
            super.setOnItemClickListener(new OnItemClickListenerWrapper(listener));
        }
    }

    /**
     * Same wrapping scheme as setOnItemClickListener, using the wrapper class defined in
     * VHAdapterView.
     */
    public void setOnItemSelectedListener(VHAdapterView.OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
        } else {
            super.setOnItemSelectedListener(new VHAdapterView.OnItemSelectedListenerWrapper(listener));
        }
    }

	@Override
	public void enableAnimation(int eIdName, boolean bEnable) {
		//to do... do nothing now
	}

    public boolean startScrollListView(int from)
    {
    	//to do... do nothing now
    	return false;
    }
}
