/*
 * Turns Facebook SDK session changes into a single result for a subclass. When a session opens, it
 * shows a progress dialog and asynchronously requests the current Graph user, then builds
 * FacebookCredentials from a name, the user's id and the session's access token; a session closed
 * by login failure becomes an UnexpectedFacebookException instead. Both outcomes go through
 * passCredentials or passException, which deliver at once while the activity is visible, park the
 * result in a field while it is stopped, and drop it once the activity is finishing.
 * ActivityLifecycleCallbacks, registered in the constructor, keeps the mResumed and mIsFinishing
 * flags current and delivers a parked result on the next resume.
 */
package com.htc.cs.identity.facebook;

import android.accounts.Account;
import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.R;
import com.htc.cs.identity.FacebookCredentials;
import com.htc.cs.identity.exception.UnexpectedFacebookException;
import com.htc.cs.logging.Logger;

/**
 * A helper class to handle Facebook session status change.
 */
public abstract class AbstractFacebookSessionStatusCallback
    implements Session.StatusCallback {

    Logger mLogger = Logger.getLogger(this);

    //================================================================================
    // Private Fields
    //================================================================================

    private ActivityLifecycleCallbacks mLifcycleCallbacks = new ActivityLifecycleCallbacks(this);

    //================================================================================
    // Package-private Fields
    //================================================================================

    Activity mActivity;
    /**
     * Starts true so a result arriving before any lifecycle event is delivered at once; only
     * onActivityStopped clears it and onActivityResumed sets it again.
     */
    boolean mResumed = true;
    /**
     * Set when the activity pauses while finishing; from then on passCredentials and passException
     * discard every result.
     */
    boolean mIsFinishing;
    /**
     * Holds a result parked while the activity is stopped; on resume it is checked before
     * mException, so credentials win if both are set.
     */
    FacebookCredentials mFacebookCredentials;
    UnexpectedFacebookException mException;

    //================================================================================
    // Constructor
    //================================================================================

    /**
     * A constructor.
     * @param activity The buddy activity that holds an associated instance.
     */
    public AbstractFacebookSessionStatusCallback(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("'activity' is null.");
        }
        mActivity = activity;
        // The registration is application-wide, so the listener sees every activity and filters on
        // mActivity; it stays registered until a result is delivered, the activity pauses while
        // finishing, or the activity is destroyed.
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifcycleCallbacks);
    }

    //================================================================================
    // Public Methods
    //================================================================================

    /**
     * Called by Facebook SDK while session status changed.
     * @param session The associated session.
     * @param state The latest state.
     * @param exception The reason the session change fail, if any.
     */
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Captured as a final local so the anonymous Graph callback, which runs after this method
        // returns, can put it into the credentials.
        final String accessToken = session.getAccessToken();     // Facebook access token.
        mLogger.verbose("session = ", session, ", state = ", state);
        if (session.isOpened()) {
            mLogger.debug("Session opened.");
            // The dialog stays up until a result is delivered, either here through passCredentials
            // or passException or later in onActivityResumed.
            DialogFragmentUtils.showProgressDialog(mActivity
                , mActivity.getString(R.string.dialog_msg_please_wait), null);
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    FacebookAuthenticatorHelper accntHelper = new FacebookAuthenticatorHelper(mActivity);
                    Account accnt = accntHelper.getFacebookAccount();
                    if (user != null) {
                        final String name;
                        // An existing Facebook system account's name takes precedence over the
                        // Graph name; for example, account "a@b" and user "Ann" give the name
                        // "a@b".
                        if (accnt != null) {
                            name = accnt.name;
                        }
                        else {
                            name = user.getName();
                        }
                        final String uid = user.getId();
                        mLogger.verbose("name = ", name, ", uid = ", uid);
                        passCredentials(new FacebookCredentials(name, uid, accessToken));
                    }
                    else {
                        // A null user is the only case reported as a failure from the request; the
                        // Response is not inspected.
                        mLogger.error("Failed to retrieve Facebook GraphUser.");
                        passException(new UnexpectedFacebookException(
                            "Failed to retrieve GraphUser."));
                    }
                }
            });
            request.executeAsync();
        }
        else {
            // Only CLOSED_LOGIN_FAILED produces a result; any other non-open state is ignored, so
            // no callback fires for it.
            SessionState fbState = session.getState();
            if (fbState == SessionState.CLOSED_LOGIN_FAILED) {
                mLogger.debug("Session closed due to login failure.");
                passException(new UnexpectedFacebookException(
                    "Session closed due to login failure."));
            }
        }
    }

    //================================================================================
    // Abstract Methods
    //================================================================================

    public abstract void onCredentialsReady(FacebookCredentials prop);
    /**
     * Both hooks run only after the progress dialog is dismissed and only while the activity is
     * not finishing.
     */
    public abstract void onFailure(UnexpectedFacebookException exc);

    //================================================================================
    // Package-private Methods
    //================================================================================

    final void passCredentials(FacebookCredentials prop) {
        // A finishing activity wins over everything else: the credentials are dropped even if
        // mResumed is still true.
        if (!mIsFinishing) {
            if (mResumed) {
                mLogger.debug("Activity is ready. Pass the credentials immediately.");
                DialogFragmentUtils.dismissProgressDialog(mActivity);
                onCredentialsReady(prop);
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifcycleCallbacks);
            }
            else {
                mLogger.debug("Postpone the result until activity is ready.");
                mFacebookCredentials = prop;
            }
        }
        else {
            mLogger.debug("The activity has been finished. Give up the result.");
        }
    }

    /**
     * Mirrors passCredentials for failures; a parked exception is reported on resume only if no
     * credentials are parked too.
     */
    final void passException(UnexpectedFacebookException exc) {
        if (!mIsFinishing) {
            if (mResumed) {
                mLogger.debug("Activity is ready. Pass the exception immediately.");
                DialogFragmentUtils.dismissProgressDialog(mActivity);
                onFailure(exc);
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifcycleCallbacks);
            }
            else {
                mLogger.debug("Postpone the exception until activity is ready.");
                mException = exc;
            }
        }
        else {
            mLogger.debug("The activity has been finished. Ignore the exception.");
        }
    }
}
