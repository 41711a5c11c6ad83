/*
 * Resolves theme-dependent colors and drawables from style attributes and caches each one in a
 * static field, so after the first successful lookup later calls return the cached object. init
 * records the theme resource id that most getters read from and clears every cache. deinit clears
 * the caches and the id. Calling init again is how the getters pick up a new theme. Passing a null
 * context to a getter that checks it returns whatever is cached, possibly null or 0, without any
 * lookup.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.htc.zeroediting.R;

public class ThemeColorsUtils {
    public final static String LOG_TAG = "ThemeColorsUtils";
    /**
     * Style resource id read by the category and multiply getters; it is 0 after deinit.
     */
    private static int mThemeId = 0;
    /**
     * The integer caches use 0 as "not loaded", so an attribute that resolves to 0 is looked up
     * again on every call.
     */
    private static int mCategoryColorI = 0;
    private static Drawable mCategoryColor = null;
    private static int mMultiplyColorI = 0;
    private static Drawable mMultiplyColor = null;
    private static Drawable mOverlayColor = null;
    private static Drawable mFocusIndicator = null;

    public static void init(int theme) {
        mThemeId = theme;
        mMultiplyColorI = 0;
        mMultiplyColor = null;
        mCategoryColorI = 0;
        mCategoryColor = null;
        mOverlayColor = null;
        mFocusIndicator = null;
    }

    public static void deinit() {
        mThemeId = 0;
        mMultiplyColorI = 0;
        mMultiplyColor = null;
        mCategoryColorI = 0;
        mCategoryColor = null;
        mOverlayColor = null;
        mFocusIndicator = null;
    }

    public static Drawable getCategoryColor(Context context) {
        if (context == null)
            return mCategoryColor;
        int[] cation = {R.attr.category_color};
        // The lookup runs only while the cache is empty. If the style is not found, the exception
        // is logged and the field stays null, so the next call with a context retries.
        if (mCategoryColor == null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(mThemeId, cation);
            } catch (Resources.NotFoundException e) {
                Log.d(LOG_TAG, "getCategoryColor init fail");
            }
            if (array != null) {
                // recycle returns the TypedArray to the system pool, so the drawable is read out
                // before it.
                mCategoryColor = array.getDrawable(0);
                array.recycle();
            }
        }
        return mCategoryColor;
    }
    
    public static Drawable getMultiplyColor(Context context) {
        if (context == null)
            return mMultiplyColor;
        int[] cation = {R.attr.multiply_color};
        if (mMultiplyColor == null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(mThemeId, cation);
            } catch (Resources.NotFoundException e) {
                Log.d(LOG_TAG, "getCategoryColor init fail");
            }
            if (array != null) {
                mMultiplyColor = array.getDrawable(0);
                array.recycle();
            }
        }
        return mMultiplyColor;
    }    
    
    public static int getCurrentSkinColor(Context context) {
        int ret = -1;
        TypedArray array = null;
        try {
            // Unlike the other getters, this reads from the context's current theme rather than
            // the stored theme id, and nothing is cached.
            array = context.obtainStyledAttributes(R.styleable.ThemeColor);
            int color = array.getColor(R.styleable.ThemeColor_multiply_color, 0);
            // Wrapping the color in a ColorDrawable and reading it back yields the same ARGB int;
            // any exception leaves ret at -1.
            ret = new ColorDrawable(color).getColor();
        } catch (Exception e) {
            Log.w(LOG_TAG, "get skin color fail", e);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }

        return ret;
    }

    public static int getMultiplyColorI(Context context) {
        if (context == null)
            return mMultiplyColorI;
        int[] cation = {R.attr.multiply_color};
        if (mMultiplyColorI == 0) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(mThemeId, cation);
            } catch (Resources.NotFoundException e) {
                Log.d(LOG_TAG, "getCategoryColor init fail");
            }
            if (array != null) {
                // getInteger reads the attribute as an int, which works when the attribute holds a
                // color value; the default 0 doubles as the "not loaded" marker.
                mMultiplyColorI = array.getInteger(0, 0);
                array.recycle();
            }
        }
        return mMultiplyColorI;
    }

    public static int getCategoryColorI(Context context) {
        if (context == null)
            return mCategoryColorI;
        int[] cation = {R.attr.category_color};
        if (mCategoryColorI == 0) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(mThemeId, cation);
            } catch (Resources.NotFoundException e) {
                Log.d(LOG_TAG, "getCategoryColor init fail");
            }
            if (array != null) {
                mCategoryColorI = array.getInteger(0, 0);
                array.recycle();
            }
        }
        return mCategoryColorI;
    }

    public static Drawable getOverlayColor(Context context, int theme) {
        if (context == null)
            return mOverlayColor;
        int[] cation = {R.attr.overlay_color};
        // The theme argument is used only on the first lookup; once the drawable is cached, other
        // theme values are ignored until init or deinit clears the field.
        if (mOverlayColor == null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(theme, cation);
            } catch (Resources.NotFoundException e) {
                Log.d(LOG_TAG, "getOverlayColor init fail");
            }
            if (array != null) {
                mOverlayColor = array.getDrawable(0);
                array.recycle();
            }
        }
        return mOverlayColor;
    }

    public static Drawable getFocusColor(Context context) {
        if (mFocusIndicator == null) {
            TypedArray array = null;
            try {
                // Reads the platform listSelector attribute from the fixed grid view style,
                // independent of the stored theme id.
                int[] attrs = {android.R.attr.listSelector};
                array = context.obtainStyledAttributes(R.style.HtcGridView, attrs);
            } catch (Resources.NotFoundException e) {
                Log.d(LOG_TAG, "getFocusOverlay init fail");
            }
            if (array != null) {
                mFocusIndicator = array.getDrawable(0);
                array.recycle();
            }
        }
        return mFocusIndicator;
    }
}
