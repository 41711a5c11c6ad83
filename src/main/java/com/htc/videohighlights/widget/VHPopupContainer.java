/*
 * Popup container subclass with no behaviour of its own; its three constructors forward to the
 * superclass, so it can be built in code or inflated from layout XML.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcPopupContainer;

public class VHPopupContainer extends HtcPopupContainer {

    public VHPopupContainer(Context context) {
        super(context);
    }

    public VHPopupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHPopupContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
