package com.htc.zero.social;

import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Session changes after FacebookWrapper opened the session for read: once open, the user callback
 * is told and the post goes on (publish permission, then publish); a failed or closed login
 * cancels.
 */
class SessionStatusCallback implements Session.StatusCallback {

    @Override
    public void call(final Session session, SessionState state, Exception exception) {
        Log.d(FacebookWrapper.TAG, "session state " + state + (exception != null ? " " + exception : ""));
        if (state == SessionState.OPENED) {
            if (FacebookWrapper.mUserCallback != null) {
                FacebookWrapper.mUserCallback.onComplete();
            }
            if (FacebookWrapper.mMessage != null
                    && !session.getPermissions().contains("publish_actions")) {
                FacebookWrapper.requestPublishPermission(session);
                return;
            }
        } else if (state != SessionState.OPENED_TOKEN_UPDATED) {
            if (state.isClosed()) {
                if (FacebookWrapper.mUserCallback != null) {
                    FacebookWrapper.mUserCallback.onCancel();
                }
                FacebookWrapper.cleanup();
            }
            return;
        }
        FacebookWrapper.storeToken(session);
        // publishMessage waits for the response, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                FacebookWrapper.publishMessage(session);
                FacebookWrapper.cleanup();
            }
        }).start();
    }
}
