/*
 * Follows application-wide activity lifecycle events for one AbstractFacebookSessionStatusCallback
 * and acts only on events whose activity is that callback's mActivity. It keeps the callback's
 * mResumed and mIsFinishing flags current, which passCredentials and passException read to decide
 * whether to deliver, park or drop a result. On resume it delivers a parked result. It removes
 * itself from the application once a result is delivered, the activity pauses while finishing, or
 * the activity is destroyed.
 */
package com.htc.cs.identity.facebook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.htc.cs.comm.app.DialogFragmentUtils;

class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    //================================================================================
    // Package-private Fields
    //================================================================================

    final AbstractFacebookSessionStatusCallback callback;

    //================================================================================
    // Constructor
    //================================================================================

    ActivityLifecycleCallbacks(
        AbstractFacebookSessionStatusCallback callback) {
        this.callback = callback;
    }

    //================================================================================
    // ActivityLifecycleCallbacks Methods
    //================================================================================

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Identity comparison limits handling to that exact instance; a recreated activity is a
        // different object and its events are ignored.
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
            // Set before looking for parked results, so any result arriving later is also
            // delivered immediately.
            callback.mResumed = true;
            // Credentials are checked first, so a parked exception is delivered only when no
            // credentials are waiting.
            if (callback.mFacebookCredentials != null) {
                DialogFragmentUtils.dismissProgressDialog(callback.mActivity);
                callback.onCredentialsReady(callback.mFacebookCredentials);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
            else if (callback.mException != null) {
                DialogFragmentUtils.dismissProgressDialog(callback.mActivity);
                callback.onFailure(callback.mException);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
            // After this unregistration nothing clears mIsFinishing again, so any Graph request
            // still running ends in a dropped result.
            if (activity.isFinishing()) {
                callback.mIsFinishing = true;
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
            // Cleared on stop rather than on pause, so a paused but still visible activity keeps
            // receiving results immediately.
            callback.mResumed = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == callback.mActivity) {
            callback.mLogger.verbose();
            // Unregistering here covers activities destroyed without a finishing pause having been
            // seen, so the listener does not outlive its activity.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

}
