/*
 * Builds a JSON body for each share or collaboration request and sends it through request(), which
 * runs a ZeroRequestAysncTask on AsyncTask's shared thread pool against the server URI plus path.
 * The ResponseHandler given to that task splits outcomes into success, error with code, and server
 * message; the two forward() helpers pass them to collaboration or share listeners unchanged,
 * while the listener form of getShares parses the list itself. The blocking getShares skips
 * request() and goes to the share gateway.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.task.ResponseHandler;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.utils.collaborate.FeedUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The share requests of the share viewer: shares by id, blocking or answered on the main thread,
 * deleting shares and inviting friends to the share's collaboration.
 */
public class ShareRequests {
    private static final String TAG = "[" + AppValues.TAG + "][ShareRequests]";

    private static ShareRequests sInstance;
    private final Context mContext;

    private ShareRequests(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Lazily built singleton holding the application context; synchronized so racing first calls
     * still make one instance.
     */
    public static synchronized ShareRequests getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareRequests(context);
        }
        return sInstance;
    }

    /** The shares with these ids; blocks until the server answers (empty on failure). */
    public List<ShareFeed> getShares(List<String> shareIds) {
        // Goes to the share gateway from Gateways, not through request().
        return Gateways.getShareGateway(mContext).getShares(shareIds);
    }

    /** The shares with these ids, answered on the main thread; shares the server lost are left out. */
    public void getShares(final ShareListListener listener, List<String> shareIds) {
        // The body is a bare array, e.g. ids a and b give [{"share_id":"a"},{"share_id":"b"}]; if
        // a put fails, the entries built so far are still sent.
        JSONArray body = new JSONArray();
        try {
            for (String shareId : shareIds) {
                body.put(new JSONObject().put("share_id", shareId));
            }
        } catch (JSONException ex) {
            Log.e(TAG, "getShares", ex);
        }
        request("share/get/", body.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                List<ShareFeed> shares = new ArrayList<ShareFeed>();
                try {
                    // The answer must itself be a JSON array; null results of getShareFeed are
                    // skipped, but a parse error anywhere fails the whole list.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        ShareFeed share = FeedUtils.getShareFeed(array.getJSONObject(i));
                        if (share != null) {
                            shares.add(share);
                        }
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "getShares", ex);
                    listener.onListFail();
                    return;
                }
                listener.onListReady(shares);
            }

            @Override
            public void onError(int errorCode, String response) {
                // The error code and text are dropped; the listener only learns that the list
                // failed.
                listener.onListFail();
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                listener.onServerMessage(serverCode, serverMessage);
            }
        });
    }

    /** Deletes these shares of mine. */
    public void deleteShare(final ShareChangeListener listener, Collection<String> shareIds) {
        // The body is {"shares":[ids]}; if building it fails, request() still runs with a null
        // body.
        String body = null;
        try {
            body = new JSONObject().put("shares", new JSONArray(shareIds)).toString();
        } catch (JSONException ex) {
            Log.e(TAG, "deleteShare", ex);
        }
        request("share/delete/", body, forward(listener));
    }

    /** Invites these people to the collaboration; answers the collaboration as the server holds it. */
    public void inviteFriends(final CollaborationDataListener listener, String collaborateId, List<Collaborator> collaborators,
            String eventId) {
        String body = null;
        try {
            // Collaborators go through Gson and back into a JSONArray so they nest as an array,
            // not as one quoted string.
            body = new JSONObject().put("collaborate_id", collaborateId).put("event_id", eventId)
                    .put("collaborators", new JSONArray(new Gson().toJson(collaborators))).toString();
        } catch (JSONException ex) {
            Log.e(TAG, "inviteFriends", ex);
        }
        request("collaborate/invite/", body, forward(listener));
    }

    /** Creates the collaboration; answers it as the server holds it. */
    public void sendCollaborationToServer(final CollaborationDataListener listener, CollaborateEvent event) {
        // Same path as ServerApi.sendCollaborationToServer, but answered through a ResponseHandler
        // that also carries server messages.
        request("collaborate/create/", new Gson().toJson(event), forward(listener));
    }

    /** Creates the share; answers its id and link. */
    public void sendShareEventToServer(final ShareChangeListener listener, String payload) {
        request("share/create/", payload, forward(listener));
    }

    /**
     * Every request uses method 0 whatever the body; executeOnExecutor with the thread pool lets
     * requests run side by side instead of queueing on AsyncTask's serial default.
     */
    private void request(String api, String body, ResponseHandler handler) {
        String url = ZeroSettings.getInstance(mContext).getServerUri() + api;
        new ZeroRequestAysncTask.Builder(mContext, url, body, handler).setMethod(0).build()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Hands a request's answer on to a collaboration listener. */
    private static ResponseHandler forward(final CollaborationDataListener listener) {
        // Passes all three outcomes on unchanged, with the response text unparsed and the error
        // code kept.
        return new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                listener.onComplete(response);
            }

            @Override
            public void onError(int errorCode, String response) {
                listener.onError(errorCode, response);
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                listener.onServerMessage(serverCode, serverMessage);
            }
        };
    }

    /** Hands a request's answer on to a share listener. */
    private static ResponseHandler forward(final ShareChangeListener listener) {
        return new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                listener.onComplete(response);
            }

            @Override
            public void onError(int errorCode, String response) {
                // The error code travels on as the failure's status.
                listener.onFail(errorCode, response);
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                listener.onServerMessage(serverCode, serverMessage);
            }
        };
    }
}
