/*
 * List view built on the widget library's list view; it overrides startScrollListView only to pass
 * the position unchanged to the parent and adds no other behaviour.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.videohighlights.widget.VHListView;

public class ZHtcListView extends VHListView {

    public ZHtcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZHtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZHtcListView(Context context) {
        super(context);
    }

    @Override
    public boolean startScrollListView (int position) {
        return super.startScrollListView(position);
    }
}
