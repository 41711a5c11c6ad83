// Stand-in for the HTC Common Control SDK: ActionBarUtil, the action bar height.
package com.htc.lib1.cc.util;

import android.app.Activity;
import android.content.res.TypedArray;

public class ActionBarUtil {

    public static int getActionBarHeight(Activity activity, boolean landscape) {
        TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height;
    }
}
