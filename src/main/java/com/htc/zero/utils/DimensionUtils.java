/*
 * Computes grid sizes in pixels and caches them in static fields that start at -1, meaning not yet
 * computed. The spacing comes from the app's dimension, overridden by the spacing attribute of the
 * HtcGridView style when that style has one. The clip size splits the display width into three
 * columns around two such gaps.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.htc.lib1.cc.R;
import com.htc.zero.app.AppValues;

public class DimensionUtils {
    private static final String TAG = String.format("[%s][%s]", AppValues.TAG,
            DimensionUtils.class.getSimpleName());
    private static int mGapSize = -1;
    private static int mClipSize = -1;

    public static int getCollaborationViewerClipSize(Context context) {
        // Computed once, from the display width at the first call with a context; with a null
        // context before that, it returns -1. Example: width 1080 and spacing 12 give (1080 - 24)
        // / 3 = 352.
        if (context != null && mClipSize == -1) {
            mClipSize = (context.getResources().getDisplayMetrics().widthPixels - getIntegerGridViewSpacing(context) * 2) / 3;
        }
        return mClipSize;
    }

    public static int getIntegerGridViewSpacing(Context context) {
        int gripViewItemSpacing = 0;

        if (context != null) {
            if (mGapSize == -1) {

                // The app's dimension is the fallback when the style or its spacing attribute is
                // missing.
                mGapSize = context.getResources().getDimensionPixelOffset(com.htc.videohighlights.R.dimen.integer_gridview_spacing);
                int[] styleableLayout = {
                        android.R.attr.spacing, };
                TypedArray a = null;
                try {
                    a = context.obtainStyledAttributes(R.style.HtcGridView,
                           styleableLayout);
                } catch (Resources.NotFoundException e) {
                    // A missing style is logged, and the dimension read above is kept.
                    Log.w(TAG, "[HTCAlbum][CustHtcStyleable]"
                            + "[getIntegerGridViewSpacing] Can't get HTCGridView style");
                }
                if (a != null) {
                    // Recycling returns the TypedArray to a shared pool, so it must not be read
                    // afterwards.
                    mGapSize = a.getDimensionPixelOffset(0, mGapSize);
                    a.recycle();
                }
            }

            // A null context returns 0 here, even when a spacing is already cached.
            gripViewItemSpacing = mGapSize;
        }

        return gripViewItemSpacing;
    }
}
