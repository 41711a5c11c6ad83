// Stand-in for the HTC Common Control SDK: HtcExpandableListView, an ExpandableListView with divider control.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class HtcExpandableListView extends ExpandableListView {
    private IDividerController mDividerController;

    public HtcExpandableListView(Context context) {
        super(context);
    }

    public HtcExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDividerController(IDividerController controller) {
        mDividerController = controller;
    }

    public void setIndicatorEnabled(boolean enabled) {
        if (!enabled) {
            setGroupIndicator(null);
        }
    }
}
