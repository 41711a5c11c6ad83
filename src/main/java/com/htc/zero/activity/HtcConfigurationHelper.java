/*
 * Per-activity helper that applies the custom font scale and theme at creation and, on resume,
 * recreates the activity if that font scale has changed since; onActivityCreate has to run before
 * onActivityResume because it records the scale compared later. The static methods set the content
 * view: from KitKat on, content is wrapped in a TransparentStatusbarLayout, the window gets a
 * translucent status bar and a background, and the wrapper's insets are configured; on older
 * releases the content is set directly. Further helpers read the status bar height and build a
 * layered background for input-method screens.
 */
package com.htc.zero.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;
import com.htc.trimslow.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.view.TransparentStatusbarLayout;

public class HtcConfigurationHelper {

    private static final String TAG = new StringBuilder("[").append(AppValues.TAG).append("][").append(HtcConfigurationHelper.class.getSimpleName()).append("]").toString();
    Activity mActivity;
    /**
     * Scale read right after applyHtcFontscale; the value onActivityResume compares against.
     */
    private float mHtcFontScale;


    public HtcConfigurationHelper(Activity activity) {
        if (activity == null)
            throw new IllegalArgumentException("'activity' is null.");
        mActivity = activity;
    }

    public void onActivityCreate(Bundle savedInstanceState){

        // A failure to apply the font scale is printed and ignored, so the scale is still read and
        // the theme still set up.
        try {
            HtcWrapConfiguration.applyHtcFontscale(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHtcFontScale = mActivity.getResources().getConfiguration().fontScale;

        HtcCommonUtil.initTheme(mActivity, 0);
    }

    public void onActivityResume(){
        try {
            if (HtcWrapConfiguration.checkHtcFontscaleChanged(mActivity,mHtcFontScale)){
                // The recreate is posted to the next animation frame instead of being called
                // inside onResume.
                mActivity.getWindow().getDecorView().postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.recreate();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    /**
     * A view lacking a background receives the default app background. With a null view the
     * activity gets an empty wrapper from KitKat on, and below KitKat no content view is set.
     */
    public static void setContentViewCustomized(final Activity activity, View contentView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransparentStatusbarLayout overallWrapper = new TransparentStatusbarLayout(activity);
            if (contentView != null) {
                if (contentView.getBackground() == null) {
                    contentView.setBackgroundResource(R.drawable.common_app_bkg);
                }
                overallWrapper.addView(contentView);
            }

            customizeLayout(activity, overallWrapper, true, true, null);

        } else if (contentView != null) {
            activity.setContentView(contentView);
        }
    }

    /**
     * The action bar inset is only ever switched off here, when not requested, when there is no
     * action bar, or when it is hidden; otherwise the wrapper keeps its own setting. A null
     * drawable falls back to the theme color, and adjustLayout runs last to apply the inset
     * settings.
     */
    private static void customizeLayout(Activity activity, TransparentStatusbarLayout overallWrapper, boolean insetStatusBar, boolean insetActionBar, Drawable drawable ){
        activity.setContentView(overallWrapper);
        if (drawable == null){
            drawable = new ColorDrawable(activity.getResources().getColor(R.color.app_material_theme));
        }
        activity.getWindow().setBackgroundDrawable(drawable);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        overallWrapper.setInsetStatusBar(insetStatusBar);
        ActionBar actionBar = activity.getActionBar();
        if (!insetActionBar || actionBar == null || !actionBar.isShowing()) {
            overallWrapper.setInsetActionBar(false);
        }
        overallWrapper.setInsetNavigationBar(false);

        overallWrapper.adjustLayout();
    }

    public static TransparentStatusbarLayout setContentViewCustomized(final Activity activity, int layoutId) {
        return setContentViewCustomized(activity, layoutId, true, true, null);
    }

    /**
     * Returns null below KitKat. inflate with a root attaches the layout to the wrapper and
     * returns the wrapper, so the background check applies to the wrapper itself; the default is
     * skipped whenever bkgDrawable is given, because that drawable becomes the window background.
     */
    public static TransparentStatusbarLayout setContentViewCustomized(final Activity activity, int layoutId, boolean insetStatusBar, boolean insetActionBar, Drawable bkgDrawable) {
        TransparentStatusbarLayout overallWrapper = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overallWrapper = new TransparentStatusbarLayout(activity);

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = inflater.inflate(layoutId, overallWrapper);
            if (child.getBackground() == null && bkgDrawable == null) {
                child.setBackgroundResource(R.drawable.common_app_bkg);
            }

            customizeLayout(activity, overallWrapper, insetStatusBar, insetActionBar, bkgDrawable);

        } else {
            activity.setContentView(layoutId);
        }

        return overallWrapper;
    }

    public static void setInsetActionBar(boolean insetActionBar, TransparentStatusbarLayout layout) {
        if (layout != null) {
            layout.setInsetActionBar(insetActionBar);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 when no such resource is found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setIMEWindowBackground(Activity activity, boolean hasWrapLayout) {
        // First layer is the drawable at index 8 of the ThemeColor styled attributes; the app
        // background is drawn over it as the second layer.
        TypedArray sta = activity.obtainStyledAttributes(com.htc.zero.R.styleable.ThemeColor);
        Drawable background = sta.getDrawable(8);
        sta.recycle();
        Drawable[] imeWindowBackground = new Drawable[]{background, activity.getResources().getDrawable(R.drawable.common_app_bkg)};
        LayerDrawable layerDrawable = new LayerDrawable(imeWindowBackground);
        // With a wrapper the app background starts below the status bar, so the first layer shows
        // in that strip; a 72-pixel status bar leaves rows 0 to 71 showing it. Without a wrapper
        // the app background covers the whole window.
        layerDrawable.setLayerInset(1, 0, hasWrapLayout ? getStatusBarHeight(activity) : 0, 0, 0);
        activity.getWindow().setBackgroundDrawable(layerDrawable);
    }
}
