// Stand-in for the HTC Common Control SDK: HtcListItem, the row container that lays its parts out side by side.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    private boolean mLastComponentAlign;
    private boolean mVerticalDividerEnabled;

    public HtcListItem(Context context) {
        this(context, (AttributeSet) null);
    }

    public HtcListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (64 * context.getResources().getDisplayMetrics().density));
    }

    public HtcListItem(Context context, int mode) {
        this(context, (AttributeSet) null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setLastComponentAlign(boolean align) {
        mLastComponentAlign = align;
    }

    public void setVerticalDividerEnabled(boolean enabled) {
        mVerticalDividerEnabled = enabled;
    }
}
