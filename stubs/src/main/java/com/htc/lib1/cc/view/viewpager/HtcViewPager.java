// Stand-in for the HTC Common Control SDK: HtcViewPager, a swiping pager (built on the support-v4 ViewPager).
package com.htc.lib1.cc.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HtcViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public static class SimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
            implements OnPageChangeListener {
    }

    /** Layout params of a view pinned on the pager (e.g. its tab bar), not a page. */
    public static class LayoutParams extends ViewPager.LayoutParams {
        public LayoutParams() {
            super();
            isDecor = true;
        }
    }

    public HtcViewPager(Context context) {
        super(context);
    }

    public HtcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
