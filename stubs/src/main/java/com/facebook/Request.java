// Stand-in for the Facebook Android SDK 3.x: Request, a Graph API request; Facebook is not available here, so each one returns an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request ends with an error response saying Facebook is unavailable, handed to the callback
 * (on the main thread for executeAsync); the real SDK sends the request to the Graph API.
 */
public class Request {
    private final Session mSession;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, Callback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    // The user is always null here.
                    callback.onCompleted(null, response);
                }
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(new ArrayList<GraphUser>(), response);
                }
            }
        });
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Request request = new Request(session, callback);
        if (message != null) {
            request.mParameters.putString("message", message);
        }
        return request;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public Response executeAndWait() {
        Response response = new Response(this, new FacebookRequestError("Facebook is not available"));
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }
}
