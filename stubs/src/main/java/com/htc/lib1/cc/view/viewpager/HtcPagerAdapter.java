// Stand-in for the HTC Common Control SDK: HtcPagerAdapter, the adapter of an HtcViewPager.
package com.htc.lib1.cc.view.viewpager;

import android.support.v4.view.PagerAdapter;

public abstract class HtcPagerAdapter extends PagerAdapter {

    /** Whether the pager shows its pages the China-market way (tabs above the pages). */
    public boolean isCNMode() {
        return false;
    }
}
