/*
 * Static screen-size helpers and view sizers, plus global export flags. Two separate caches are
 * kept. The landscape width and height come from the real display size, with 1 meaning not yet
 * read, and are filled together. sScreenW comes from the display's getSize, with a value of zero
 * or less meaning not yet read. Calling calculateDimensionScaleRatioByScreenResulotion again
 * refreshes the landscape pair, while sScreenW keeps its first positive value. The view sizers
 * write straight into the view's layout params, and they log and swallow any exception instead of
 * throwing.
 */
package com.htc.zeroediting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.htc.lib0.HDKLib0Util;

public class ZeroParams {
    private static final String TAG = "ZeroParams";
    /**
     * Export-state flags set from the export service's answer (videohighlights ExportUtils): whether
     * playback may go on during an export, and so whether leaving the screen cancels it.
     */
    public static boolean PLAY_EXPORT_AT_THE_SAME_TIME = false;
    public static boolean CANCEL_EXPORT_ON_PAUSE = true;
    /**
     * Evaluated once, when the class is first loaded.
     */
    public static final boolean IS_HTC_DEVICE = HDKLib0Util.isHTCDevice();
    /**
     * Shorter side of the display, cached by getScreenW.
     */
    private static int sScreenW = -1;
    /**
     * 1 means not computed yet; the getters compare against it.
     */
    private static int mLandscapeScreenW = 1;
    private static int mLandscapeScreenH = 1;

    /**
     * Takes the longer side as the landscape width and the shorter as the height, whatever the
     * current orientation. For example, a portrait real size of 1080x2400 stores W=2400 and
     * H=1080.
     */
    public static void calculateDimensionScaleRatioByScreenResulotion(Context context) {
        Point realSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(realSize);

        // Landscape: the longer side is the width
        int shortSide = realSize.x;
        int longSide = realSize.y;
        if (realSize.x > realSize.y) {
            shortSide = realSize.y;
            longSide = realSize.x;
        }
        mLandscapeScreenW = longSide;
        mLandscapeScreenH = shortSide;

        Log.d(TAG, "getLandscapeScreenW =" + mLandscapeScreenW);
        Log.d(TAG, "getLandscapeScreenH =" + mLandscapeScreenH);
    }

    public static int getLandscapeScreenW(Context context) {
        // Either getter fills both cached values, so the other getter then skips the calculation.
        if (mLandscapeScreenW == 1) {
            calculateDimensionScaleRatioByScreenResulotion(context);
        }
        return mLandscapeScreenW;
    }

    public static int getLandscapeScreenH(Context context) {
        if (mLandscapeScreenH == 1) {
            calculateDimensionScaleRatioByScreenResulotion(context);
        }
        return mLandscapeScreenH;
    }

    /**
     * Uses 14.7% of the shorter screen side. A null activity gives -1, which Android layout params
     * treat as MATCH_PARENT.
     */
    public static void setAsActionBtnWidth(View view, Activity activity) {
        try {
            view.getLayoutParams().width = calculateButtonWidth(activity);
        } catch (Exception e) {
            Log.d(TAG, "setAsActionBtnWidth, exception = " + e);
        }
    }

    /**
     * Uses the fixed action_button_min_width resource, with no scaling by screen size.
     */
    public static void setAsActionBtnWidth(View view, Context context) {
        try {
            int min = context.getResources().getDimensionPixelSize(R.dimen.action_button_min_width);
            view.getLayoutParams().width = min;
        } catch (Exception e) {
            Log.d(TAG, "setAsActionBtnWidth, exception = " + e);
        }
    }

    public static void setAsThemeListItemWidth(View view, Context context) {
        setDimension(view, context, R.dimen.theme_list_item_width, true);
    }

    public static void setAsThemeListItemHeight(View view, Context context) {
        setDimension(view, context, R.dimen.theme_list_item_height, false);
    }

    public static void setAsThumbnailWidth(View view, Context context) {
        setDimension(view, context, R.dimen.theme_thumbnail_width, true);
    }

    public static void setAsThumbnailHeight(View view, Context context) {
        setDimension(view, context, R.dimen.theme_thumbnail_height, false);
    }

    /**
     * Sets the view's width or height to the dimension resource. Exceptions such as a null view or
     * missing layout params are logged and swallowed, as in setAsActionBtnWidth.
     */
    private static void setDimension(View view, Context context, int dimenId, boolean width) {
        try {
            int size = context.getResources().getDimensionPixelSize(dimenId);
            if (width) {
                view.getLayoutParams().width = size;
            } else {
                view.getLayoutParams().height = size;
            }
        } catch (Exception e) {
            Log.d(TAG, "setDimension, exception = " + e);
        }
    }

    /**
     * getSize measures the area available to the app, and taking the minimum gives the same value
     * in either orientation. If the display is null the value stays -1, so the lookup is tried
     * again on the next call.
     */
    private static int getScreenW(Activity activity) {
        if (activity == null) {
            return -1;
        }

        if (sScreenW <= 0) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                Point size = new Point();
                display.getSize(size);
                sScreenW = Math.min(size.x, size.y);
            }
        }

        return sScreenW;
    }

    public static int calculateButtonWidth(Activity activity) {
        if (activity == null) {
            return -1;
        }
        int w = getScreenW(activity);
        // The cast truncates, so a width of 1080 gives (int)158.76 = 158, and w = -1 gives
        // (int)-0.147 = 0.
        int result = (int) (w * 0.147);
        Log.d(TAG, "calculateButtonWidth(), result = " + result);
        return result;
    }

}
