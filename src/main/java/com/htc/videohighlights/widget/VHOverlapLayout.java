/*
 * Overlap layout subclass that adds no behaviour; each constructor forwards to the matching
 * superclass constructor, so code and XML inflation work as for the parent.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcOverlapLayout;

public class VHOverlapLayout extends HtcOverlapLayout {

    public VHOverlapLayout(Context context) {
        super(context);
    }

    public VHOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHOverlapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
