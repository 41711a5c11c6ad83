/*
 * Mutable holder for what an export needs: the host activity, a package context, the highlight
 * view manager, two integer ids and a foreground-progress flag. isValid needs the three references
 * to be non-null. It checks them in order and logs the first one missing; the ids and the flag are
 * not checked. update copies every field from another instance, so one holder can be retargeted in
 * place instead of replaced.
 */
package com.htc.videohighlights.fragment.export;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.htc.videohighlights.fragment.view.HighlightViewManager;

public class ExportContext {
    private static String LOG_TAG = "ExportContext";
    private Activity mActivity = null;
    private Context mPackageContext = null;
    private HighlightViewManager mHLViewManager = null;
    private int mID = -1;
    private int mTaskID = -1;
    private boolean mShowForegroundProgress = true;

    public ExportContext(final Activity activity, final Context packageContext, final HighlightViewManager hlViewManager, final int id, final int taskID, boolean showForegroundProgress) {
        mActivity = activity;
        mPackageContext = packageContext;
        mHLViewManager = hlViewManager;
        mID = id;
        mTaskID = taskID;
        mShowForegroundProgress= showForegroundProgress;
    }

    /**
     * Besides the constructor, only this method and update change the flag.
     */
    public void setShowForegroundProgress(boolean enabled) {
        mShowForegroundProgress = enabled;
    }

    public boolean isValid() {
        boolean result = false;
        if (mActivity == null) {
            Log.d(LOG_TAG, "isValid = false, mActivity=null");
        } else if(mPackageContext == null) {
            Log.d(LOG_TAG, "isValid = false, mPackageContext=null");
        } else if(mHLViewManager == null) {
            Log.d(LOG_TAG, "isValid = false, mHLViewManager=null");
        } else {
            Log.d(LOG_TAG, "isValid = true");
            result = true;
        }
        return result;
    }

    /**
     * theContext must be non-null, or reading its fields throws NullPointerException.
     */
    public void update(final ExportContext theContext) {
        mActivity = theContext.mActivity;
        mPackageContext = theContext.mPackageContext;
        mHLViewManager = theContext.mHLViewManager;
        mID = theContext.mID;
        mTaskID = theContext.mTaskID;
        mShowForegroundProgress = theContext.mShowForegroundProgress;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getPackageContext() {
        return mPackageContext;
    }

    public HighlightViewManager getHighlightViewManager() {
        return mHLViewManager;
    }

    public int getID() {
        return mID;
    }

    public int getTaskID() {
        return mTaskID;
    }

    public boolean isShowForegroundProgress() {
        return mShowForegroundProgress;
    }
}
