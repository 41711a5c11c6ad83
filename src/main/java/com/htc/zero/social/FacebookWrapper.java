/*
 * Wraps the Facebook SDK session so the app can log in, read the user's own id and friend ids, and
 * post a status update with an optional link, all through static methods that share one set of
 * static fields. Login passes an activity and no message to _postStatusUpdate, which builds or
 * reuses the active session and opens it for read permissions if needed. Once the session is open,
 * _postStatusUpdate either asks for publish permission or stores the token and publishes. The
 * mIsBusy flag makes _postStatusUpdate ignore calls until cleanup, onDestroy or Login clears it.
 * The id and friend queries run asynchronously and need an already opened session.
 */
package com.htc.zero.social;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphUser;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookWrapper {
    static final String TAG = "[" + AppValues.TAG + "][" + FacebookWrapper.class.getSimpleName() + "][KAIDEBUG]";
    /**
     * Read permissions are asked for when the session is opened; only the first publish permission
     * is ever checked against the session.
     */
    private static final String[] READ_PERMISSION = new String[] { "public_profile", "user_friends" };
    private static final String[] PUBLISH_PERMISSION = new String[] { "publish_actions" };
    /**
     * A null activity means silent mode: no session is built or opened, and
     * requestPublishPermission and storeToken do nothing.
     */
    private static Activity mActivity = null;
    static String mMessage = null;
    static String mLink = null;
    /**
     * While true, _postStatusUpdate returns false at once and leaves all state unchanged.
     */
    private static boolean mIsBusy = false;
    static Request.Callback mPostSuccessCallback = null;
    /**
     * Set only when a closed session has to be opened; Logout detaches it from the session and
     * drops it.
     */
    private static SessionStatusCallback mSessionStatusCallback = null;
    
    static LoginCallback mUserCallback = null;
    private FacebookWrapper() {
        super();
    }
    
    public static void Login(Activity activity, LoginCallback callback) {
        Login(activity, callback, false);
    }
    
    /**
     * Clearing mIsBusy first means an unfinished earlier post cannot block a login. The message is
     * null, so an open session with publish permission just runs cleanup in publishMessage and
     * returns true.
     */
    public static void Login(Activity activity, LoginCallback callback, boolean isDirect2Login) {
        mIsBusy = false;
        mUserCallback = callback;
        _postStatusUpdate(activity, null, null);
    }
    
    /**
     * Acts only on a session that is not closed, so repeated calls are harmless. It clears the
     * token and detaches the status callback.
     */
    public static void Logout() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            Log.d(TAG, "Logout from facebook");
            session.closeAndClearTokenInformation();
            session.removeCallback(mSessionStatusCallback);
            mSessionStatusCallback = null;
        }
    }
    
    /**
     * When no session is open, only a log line is written and the callback is never called.
     */
    public static void getMyID(Activity activity, MyIdCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            queryMe(activity, session, callback);
        } else {
            Log.d(TAG, "need to login first");
        }
    }
    
    public static void getFriendList(Activity activity, final FriendListCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            queryFriends(activity, session, callback);
        } else {
            Log.d(TAG, "need to login first");
        }
    }
    
    /**
     * The callback runs later, when the request completes, and always reports success with the
     * collected ids, even when the list is empty.
     */
    public static void queryFriends(Activity activity, Session session, final FriendListCallback callback) {
        Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
            
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                List<String> friendList = new ArrayList<String>();
                for (GraphUser user : users) {
                    Log.i("INFO", "" + users.get(0).asMap().get("email"));
                    friendList.add(user.getId());
                }
                Log.i("INFO", response.toString());
                callback.onComplete(friendList, true);
            }
            
        });
        Bundle params = new Bundle();
        // Restricts the Graph response to these fields.
        params.putString("fields", "id, name, email");
        request.setParameters(params);
        request.executeAsync();
    }
    
    public static void queryMe(Activity activity, Session session, final MyIdCallback callback) {
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A null user is reported through onError; otherwise the id is passed with a
                // success flag.
                if (user == null) {
                    Log.d(TAG, "Users info is invalid.");
                    callback.onError("Null users from facebook Request.newMeRequest.onCompleted method.");
                } else {
                    if (response != null) {
                        Log.i("INFO", response.toString());
                    }
                    callback.onComplete(user.getId(), true);
                }
            }
            
        });
        Bundle params = new Bundle();
        params.putString("fields", "id, name, email");
        request.setParameters(params);
        request.executeAsync();
    }
    
    /**
     * Succeeds only if the active session is already open and has publish permission. Example: an
     * open session without publish_actions sets bRet to true, then finds mActivity null, so it
     * cleans up and returns false.
     */
    public static boolean PostStatusUpdateSilent(String message, String link) {
        return _postStatusUpdate(null, message, link);
    }
    
    private static boolean _postStatusUpdate(Activity activity, String message, String link) {
        boolean bRet = false;
        if (mIsBusy == false) {
            Log.d(TAG, "Start post status update.");
            mActivity = activity;
            mMessage = message;
            mLink = link;
            mIsBusy = true;
            Log.d(TAG, "link:" + mLink);
            Log.d(TAG, "mMessage:" + mMessage);
            Log.d(TAG, "activity == null ? " + (mActivity == null));
            
            Session session = Session.getActiveSession();
            if (activity != null) {
                Log.d(TAG, "session == null ? " + (session == null));
                // A missing or closed session is replaced by a new one built from the app id
                // resource and made active.
                if (session == null || session.getState().isClosed()) {
                    Log.d(TAG, "Build new session");
                    String appId = activity.getResources().getString(R.string.facebook_app_id);
                    session = new Session.Builder(activity.getApplicationContext()).setApplicationId(appId).build();
                    Session.setActiveSession(session);
                } else {
                    Log.d(TAG, "Session already exist");
                    if (session.isOpened()) {
                        // The login callback fires immediately for an already open session, and
                        // the code then falls through to the publish checks below.
                        mUserCallback.onComplete();
                    }
                }
                
                // Returning true here leaves mIsBusy set while the session opens, so further calls
                // are ignored until something clears the flag.
                if (!session.isOpened()) {
                    mSessionStatusCallback = new SessionStatusCallback();
                    session.addCallback(mSessionStatusCallback);
                    Log.d(TAG, "Open the session");
                    Session.OpenRequest request = new Session.OpenRequest(activity);
                    request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                    request.setPermissions(new ArrayList<String>(Arrays.asList(READ_PERMISSION)));
                    request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                    session.openForRead(request);
                    return true;
                } else {
                    Log.d(TAG, "Session is already opened");
                }
            }
            
            if (session != null && session.isOpened()) {
                if (!session.getPermissions().contains(PUBLISH_PERMISSION[0]) ) {
                    Log.d(TAG, "Session is available but no publish permission");
                    // True means a permission request is pending, and the busy flag stays set.
                    bRet = true;
                    try {
                        requestPublishPermission(session);
                        // Without an activity no request could be made, so the call is reported as
                        // failed and the state is reset.
                        if (mActivity == null) {
                            bRet = false;
                            cleanup();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Can't requestPublishPermission " + PUBLISH_PERMISSION[0]);
                        bRet = false;
                        cleanup();
                    }
                } else {
                    Log.d(TAG, "Session is available and ready to post");
                    // The token is saved before publishing, and only when an activity is set.
                    storeToken(session);
                    
                    bRet = publishMessage(session);
                }
            }else{
                Log.d(TAG, "Can't get valid session, silent post failed");
                bRet = false;
                cleanup();
            }
        }
        return bRet;
    }
    
    static void requestPublishPermission(Session session) {
        Log.d(TAG, "Request publish permission");
        if (mActivity != null) {
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, new ArrayList<String>(Arrays.asList(PUBLISH_PERMISSION))));
        }
    }
    
    /**
     * The request blocks the calling thread through executeAndWait. A null response counts as
     * success, and an error in the response or an exception gives false.
     */
    static boolean publishMessage(Session session) {
        boolean bRet = false;
        Log.d(TAG, "Permission: " + session.getPermissions().toString());
        if (mMessage != null) {
            Log.d(TAG, "Publishing...");
            
            Request request = Request.newStatusUpdateRequest(session, null, new StatusUpdateCallback());
            // The link goes into the request's parameters next to the status message.
            if (mLink != null) {
                Log.d(TAG, "link:" + mLink);
                Bundle params = request.getParameters();
                params.putString("link", mLink);
            } else {
                Log.d(TAG, "get null link.");
            }
            try {
                Response response = request.executeAndWait();
                if (response != null && response.getError() != null) {
                    Log.d(TAG, "facebook API response: " + response.getError());
                } else {
                    bRet = true;
                }
            } catch (Exception ex) {
                bRet = false;
                Log.e(TAG, ex.getMessage(), ex);
            }
        } else {
            // With no message there is nothing to post, as in the login flow, so the state is
            // reset and true is returned.
            bRet = true;
            cleanup();
        }
        return bRet;
    }
    
    static void storeToken(Session session) {
        if (mActivity != null) {
            ZeroSettings.getInstance(mActivity).setFacebookToken(session.getAccessToken());
        }
    }
    
    /**
     * Keeps mActivity and mUserCallback, so a later login can still use them. Only onDestroy drops
     * those two.
     */
    static void cleanup() {
        Log.d(TAG, "All done. Ready for next call.");
        mMessage = null;
        mLink = null;
        mIsBusy = false;
        Log.d(TAG, "End post status update.");
    }
    
    public static void onDestroy() {
        Log.d(TAG, "leave activity.");
        mMessage = null;
        mLink = null;
        mIsBusy = false;
        mUserCallback = null;
        mActivity = null;
        Log.d(TAG, "End all behavior.");
    }
}
