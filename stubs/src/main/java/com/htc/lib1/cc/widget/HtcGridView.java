// Stand-in for the HTC Common Control SDK: HtcGridView, a GridView with a display mode and an intro animation.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HtcGridView extends GridView {
    private int mMode;

    public HtcGridView(Context context) {
        super(context);
    }

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void startIntroAnimation() {
    }
}
