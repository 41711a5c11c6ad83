// Stand-in for the Facebook Android SDK 3.x: Session; Facebook is not available here, so opening a session always ends in CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening never logs in: openForRead, also reached through openActiveSession, posts
 * CLOSED_LOGIN_FAILED with a FacebookException to the registered callbacks on the main thread,
 * where the real SDK starts a Facebook login.
 */
public class Session {
    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mApplicationId;
    private SessionState mState = SessionState.CREATED;
    private List<String> mPermissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context mContext;
        private String mApplicationId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(mApplicationId);
        }
    }

    public static class OpenRequest {
        private List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The audience and login behavior are ignored in this stub.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    Session(String applicationId) {
        mApplicationId = applicationId;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(null);
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        session.openForRead(new OpenRequest(activity));
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Log-in cannot happen without Facebook: the session fails. */
    public void openForRead(OpenRequest request) {
        if (request != null && request.mCallback != null) {
            addCallback(request.mCallback);
        }
        mState = SessionState.OPENING;
        postState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook is not available"));
    }

    /**
     * No permissions are ever granted; callbacks get the current state with an exception.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        postState(mState, new FacebookException("Facebook is not available"));
    }

    private void postState(final SessionState state, final Exception exception) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mState = state;
                for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
                    callback.call(Session.this, state, exception);
                }
            }
        });
    }

    /**
     * Always false here; the real session handles its login result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /**
     * Always null, as no session ever opens.
     */
    public String getAccessToken() {
        return null;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public void closeAndClearTokenInformation() {
        mPermissions = new ArrayList<String>();
        if (!mState.isClosed()) {
            postState(SessionState.CLOSED, null);
        }
    }
}
