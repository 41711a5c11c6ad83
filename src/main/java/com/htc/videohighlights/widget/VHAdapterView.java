/*
 * Abstract AdapterView that declares its own selection and click listener interfaces, whose
 * callbacks take the parent as a plain ViewGroup. It also supplies a wrapper that adapts the
 * platform AdapterView.OnItemSelectedListener to the selection interface. The constructors forward
 * their arguments unchanged.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public abstract class VHAdapterView<T extends Adapter> extends android.widget.AdapterView<T> {
	public static interface OnItemSelectedListener {
		void onItemSelected2(ViewGroup parent, View view, int position, long id);
		void onNothingSelected2(ViewGroup parent);
	}
	/**
	 * Like the selection callbacks, the click callback receives the parent as a plain ViewGroup.
	 */
	public static interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, long id);
	}
	public VHAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VHAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHAdapterView(Context context) {
		super(context);
	}
	
	/**
	 * Forwards each platform callback with the same arguments and passes the AdapterView parent on
	 * as a ViewGroup. Because of the null check, a wrapper built with a null listener ignores
	 * every callback instead of throwing.
	 */
	public static class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {

        private final OnItemSelectedListener mOnItemSelectedListener;
        
        public OnItemSelectedListenerWrapper(OnItemSelectedListener listener) {
            mOnItemSelectedListener = listener;
        }

        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected2(parent,
                        view, position, id);
            }
        }
        
        public void onNothingSelected(AdapterView<?> parent) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener
                        .onNothingSelected2(parent);
            }
        }
    }
}
