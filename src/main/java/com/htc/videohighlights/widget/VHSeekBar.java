/*
 * Seek bar subclass with no behaviour of its own; each of its three constructors forwards to the
 * matching superclass constructor.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcSeekBar;

public class VHSeekBar extends HtcSeekBar {

    public VHSeekBar(Context context) {
        super(context);
    }

    public VHSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
