// Stand-in for the HTC Common Control SDK: HtcListView, a ListView with divider control and list animations.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HtcListView extends ListView {
    private IDividerController mDividerController;
    private OnPullDownListener mOnPullDownListener;

    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableAnimation(int id, boolean enable) {
    }

    public void setDividerController(IDividerController controller) {
        mDividerController = controller;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    public IDividerController getDividerController() {
        return mDividerController;
    }
}
