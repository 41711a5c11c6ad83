package com.htc.zero.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.zero.app.AppValues;

/**
 * Object of this class will manage the quick tips that present to guide users
 * to easy using the application.
 */
public class QuickTips {
    private static final String TAG = String.format("[%s][%s]", 
            AppValues.TAG, QuickTips.class.getSimpleName());
    private static QuickTips mInstance = null;
    private QuickTipPopup mQT = null;
    private boolean mShowInLandscape = true;
    private boolean mShowInProtrait = true;

    private QuickTips() {
    }

    /**
     * Get the singleton object of this class.
     * @return The singleton object of this class.
     */
    public static synchronized QuickTips getInstance() {
        if (mInstance == null) {
            mInstance = new QuickTips();
        }

        return mInstance;
    }

    /**
     * Initial the quick tips. You can call this method to reset the quick
     * tips show rules of the object. Be careful the if you call this method
     * when the quick tips are showing, the quick tips will be invisible.
     * @param context
     *            The context of this running application.
     */
    public void init(Context context) {
        if (mQT == null) {
            mQT = new QuickTipPopup(context);

        } else {
            dismissQuickTips();
        }

        mShowInLandscape = true;
        mShowInProtrait = true;
    }

    private boolean checkOrientation(Context context) {
        boolean showQuickTips = true;

        if (mShowInLandscape && mShowInProtrait) {
            return showQuickTips;
        }

        if (context.getResources() == null) {
            showQuickTips = false;

            Log.d(TAG, "Context resource is invalid.");

            return showQuickTips;
        }

        if (context.getResources().getConfiguration() == null) {
            showQuickTips = false;

            Log.d(TAG, "Configuration is invalid.");

            return showQuickTips;
        }

        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!mShowInProtrait) {
                showQuickTips = false;

                Log.d(TAG, "Disable video quick tips in portrait mode.");
            }

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mShowInLandscape) {
                showQuickTips = false;

                Log.d(TAG, "Disable video quick tips in landscape mode.");
            }
        }

        return showQuickTips;
    }

    /**
     * Show a quick tips.
     * @param context
     *            The context of the running context. If it's invalid, no quick
     *            tips will be shown.
     * @param anchorView
     *            The anchor of this quick tips. Usally, the quick tips are
     *            showed on a view. Though this view will not be shown as
     *            background, it's still required to display this quick tips at
     *            where it should be shown. If the view is invalid, no quick
     *            tips will be shown.
     * @param content
     *            The content that the tips will display. If it's null, no quick
     *            tips will be shown.
     * @param offset
     *            The vertical offset from the anchor view. You can use this
     *            parameter to make a tips show like an indicator.
     * @return Indicate a tips is presented now. If false is returned, it means
     *         no tips is displayed.
     */
    public boolean showQuickTips(Context context, View anchorView,
            String content, int offset) {

        boolean showQuickTips = true;

        if (anchorView == null) {
            showQuickTips = false;

            Log.d(TAG, "View is invalid.");

            return showQuickTips;
        }

        if (context == null) {
            showQuickTips = false;

            Log.d(TAG, "Context is invalid.");

            return showQuickTips;
        }

        if ((content == null) || (content.trim().isEmpty())) {
            showQuickTips = false;

            Log.d(TAG, "Message is invalid.");

            return showQuickTips;
        }

        showQuickTips = checkOrientation(context);

        if (!showQuickTips) {
            return showQuickTips;
        }

        if (mQT == null) {
            init(context);
        }

        mQT.setText(content);

        mQT.setExpandDirection(1);
        Log.d(TAG, "offset:" + offset);

        mQT.showAsDropDown(anchorView, 0, offset);

        showQuickTips = true;

        return showQuickTips;
    }
    
    public boolean isShowing() {
    	return (mQT == null ? false : mQT.isShowing());
    }
    
    public void dismissQuickTips() {
        if (mQT != null && mQT.isShowing()) {
            mQT.dismiss();
        }
    }
}
