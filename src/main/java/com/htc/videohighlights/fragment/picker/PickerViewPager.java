/*
 * A ViewPager with only the two standard constructors, one for code and one for inflation from
 * layout with an AttributeSet.
 */
package com.htc.videohighlights.fragment.picker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager that holds picker pages (see PickerViewPagerManager.PickerInfo).
 */
public class PickerViewPager extends ViewPager {

    public PickerViewPager(Context context) {
        super(context);
    }

    public PickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
