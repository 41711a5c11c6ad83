package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Horizontal list of items that scrolls sideways. Item clicks go to a VHAdapterView listener.
 */
@SuppressWarnings("deprecation")
public class VHBouncingListView extends Gallery {
    public VHBouncingListView(Context context) {
        super(context);
    }

    public VHBouncingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHBouncingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * There is one list style, the plain one (0), so nothing changes.
     */
    public void setListStyle(int style) {
    }

    /**
     * A null listener clears the handler.
     */
    public void setOnItemClickListener(final VHAdapterView.OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
        } else {
            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onItemClick(parent, view, position, id);
                }
            });
        }
    }
}
