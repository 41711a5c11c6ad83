/*
 * Every public method ends in the private request method. It picks a base URL, sends the body on
 * the thread pool, and turns the answer into a GatewayResponse through a Parser chosen by the
 * caller. The GatewayResponse.Listener overloads hold the parsing. The interface overloads wrap
 * their typed listener in one that treats any status below 300 as success, so both 200 and 204
 * reach onComplete. The four write calls go through post, which only reports success or the error
 * text. The only mutable state is the lazily created instance.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.task.ZeroRequestCallback;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Comment and like counts, like states and comment pages of shares, asked from the share's
 * comment-like server (the app server when the share names none). Each answer reaches the
 * listener as a GatewayResponse: 200 with the parsed result, or the error status with the error
 * text as its request.
 */
public class CommentLikeGatewayImpl implements CommentLikeGateway {
    static final String TAG = "[" + AppValues.TAG + "][" + CommentLikeGatewayImpl.class.getSimpleName() + "]";

    private static CommentLikeGatewayImpl sInstance;
    private final Context mContext;

    private CommentLikeGatewayImpl(Context context) {
        // Only the application context is kept, since the single instance outlives whatever
        // activity first asks for it.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls still build only one instance. Later calls ignore their
     * context and return the first one.
     */
    public static synchronized CommentLikeGatewayImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommentLikeGatewayImpl(context);
        }
        return sInstance;
    }

    /** Answers a HashMap of share id to CountData. */
    public void getCommentLikeCount(final GatewayResponse.Listener listener, List<String> shareIds, String clsServer) {
        // All ids travel in one body, for example {"shares":["a","b"]}, and come back as one map.
        request(listener, clsServer, "cls/count/", sharesBody(shareIds), new Parser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                HashMap<String, CountData> map = new HashMap<String, CountData>();
                JSONArray counts = json.getJSONArray("counts");
                for (int i = 0; i < counts.length(); i++) {
                    JSONObject count = counts.getJSONObject(i);
                    CountData data = new CountData();
                    // getString makes share_id required: one count without it throws, and request
                    // turns the whole answer into status 500. The opt reads instead default to 0
                    // and false. A repeated share_id keeps the last entry.
                    data.setShareId(count.getString("share_id"));
                    data.setCommentCount(count.optInt("comments"));
                    data.setLikeCount(count.optInt("likes"));
                    data.setLikeStatus(count.optBoolean("liked"));
                    map.put(data.getShareId(), data);
                }
                return map;
            }
        });
    }

    /** Answers a HashMap of share id to whether I like it. */
    public void checkAllLikesStatus(final GatewayResponse.Listener listener, List<String> shareIds, String clsServer) {
        request(listener, clsServer, "cls/likestatus/", sharesBody(shareIds), new Parser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                // A map is not a List, so this answer is 200 even when the map is empty.
                HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                JSONObject likes = json.getJSONObject("likes");
                Iterator<String> ids = likes.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    // getBoolean throws when a value is not a boolean, and that fails the whole
                    // answer with status 500.
                    map.put(id, likes.getBoolean(id));
                }
                return map;
            }
        });
    }

    /** Answers a List of CommentItem (204 when empty); nextKey null asks for the first page. */
    public void getComments(final GatewayResponse.Listener listener, final ShareFeed share, int count, String nextKey) {
        String body = null;
        // On a JSONException the body stays null and the request is still sent.
        try {
            // put with a null value removes the key, so a first-page body holds only the count,
            // for example {"count":20}.
            body = new JSONObject().put("count", count).put("next", nextKey).toString();
        } catch (JSONException e) {
            Log.e(TAG, "getComments", e);
        }
        request(listener, share.getClsServer(), "cls/comments/" + share.getShareId() + "/", body, new Parser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                List<CommentItem> list = new ArrayList<CommentItem>();
                JSONArray comments = json.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject comment = comments.getJSONObject(i);
                    CommentItem item = new CommentItem();
                    // The share id comes from the argument, not from the answer, so every item
                    // belongs to the requested share.
                    item.setShareId(share.getShareId());
                    item.setKey(comment.optString("key"));
                    item.setUserId(comment.optString("user_id"));
                    item.setFirstName(comment.optString("first_name"));
                    item.setLastName(comment.optString("last_name"));
                    item.setAvator(comment.optString("avatar"));
                    item.setMessage(comment.optString("message"));
                    item.setTime(comment.optLong("time"));
                    list.add(item);
                }
                return list;
            }
        });
    }

    /** Answers the likers of the share, count at a time after nextKey (null: the first page). */
    @Override
    public void getLikes(final LikesListener listener, ShareFeed share, int count, String nextKey) {
        request(new GatewayResponse.Listener() {
            @Override
            public void onResponse(GatewayResponse response) {
                // Below 300 includes 204, so an empty page reaches onComplete with an empty list
                // rather than onError.
                if (response.getStatus() < 300) {
                    listener.onComplete((List<LikeItem>) response.getResponse(), response.getNextToken());
                } else {
                    // On failure getRequest holds the error text, not the request.
                    listener.onError(response.getStatus(), response.getRequest());
                }
            }
        }, share.getClsServer(), "cls/likes/" + share.getShareId() + "/", pageBody(count, nextKey), new Parser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                List<LikeItem> list = new ArrayList<LikeItem>();
                JSONArray likes = json.getJSONArray("likes");
                for (int i = 0; i < likes.length(); i++) {
                    JSONObject like = likes.getJSONObject(i);
                    LikeItem item = new LikeItem();
                    item.setKey(like.optString("key"));
                    item.setUserId(like.optString("user_id"));
                    item.setFirstName(like.optString("first_name"));
                    item.setLastName(like.optString("last_name"));
                    item.setAvatar(like.optString("avatar"));
                    item.setDateTime(like.optLong("time"));
                    list.add(item);
                }
                return list;
            }
        });
    }

    @Override
    public void checkLikeStatus(final LikeStatusListener listener, final ShareFeed share) {
        // A one-element list lets the batch like-status call serve a single share.
        List<String> ids = new ArrayList<String>();
        ids.add(share.getShareId());
        checkAllLikesStatus(new GatewayResponse.Listener() {
            @Override
            public void onResponse(GatewayResponse response) {
                if (response.getStatus() < 300) {
                    Boolean liked = ((HashMap<String, Boolean>) response.getResponse()).get(share.getShareId());
                    // A share missing from the answer counts as not liked. Checking liked != null
                    // first avoids unboxing a null Boolean.
                    listener.onComplete(liked != null && liked);
                } else {
                    // Failures of any kind arrive here with a status such as 500 or an HTTP error
                    // code, because request already turned server messages into 500.
                    listener.onServerMessage(response.getStatus(), response.getRequest());
                }
            }
        }, ids, share.getClsServer());
    }

    @Override
    public void getCommentLikeCount(final ShareCountsListener listener, List<String> shareIds, String clsServer) {
        getCommentLikeCount(new GatewayResponse.Listener() {
            @Override
            public void onResponse(GatewayResponse response) {
                if (response.getStatus() < 300) {
                    // The cast matches the HashMap built by the parser of the
                    // GatewayResponse.Listener overload.
                    listener.onComplete((HashMap<String, CountData>) response.getResponse());
                } else {
                    listener.onError(response.getRequest());
                }
            }
        }, shareIds, clsServer);
    }

    @Override
    public void checkAllLikesStatus(final LikeStatesListener listener, List<String> shareIds, String clsServer) {
        checkAllLikesStatus(new GatewayResponse.Listener() {
            @Override
            public void onResponse(GatewayResponse response) {
                if (response.getStatus() < 300) {
                    listener.onComplete((HashMap<String, Boolean>) response.getResponse());
                } else {
                    listener.onError(response.getRequest());
                }
            }
        }, shareIds, clsServer);
    }

    @Override
    public void getComments(final CommentsListener listener, final ShareFeed share, int count, String nextKey) {
        getComments(new GatewayResponse.Listener() {
            @Override
            public void onResponse(GatewayResponse response) {
                if (response.getStatus() < 300) {
                    // The share id is passed as the key so the listener can tell which share's
                    // page arrived.
                    listener.onComplete(share.getShareId(), (List<CommentItem>) response.getResponse(),
                            response.getNextToken());
                } else {
                    listener.onError(share.getShareId(), response.getRequest());
                }
            }
        }, share, count, nextKey);
    }

    @Override
    public void postComment(CommentLikeUpdateListener listener, ShareFeed share, String userId, String message) {
        String body = null;
        try {
            body = new JSONObject().put("user_id", userId).put("message", message).toString();
        } catch (JSONException e) {
            // If building fails, the body stays null and post still sends it.
            Log.e(TAG, "postComment", e);
        }
        post(listener, share, "cls/comment/create/", body);
    }

    @Override
    public void deleteComment(CommentLikeUpdateListener listener, ShareFeed share, String commentKey) {
        String body = null;
        try {
            body = new JSONObject().put("key", commentKey).toString();
        } catch (JSONException e) {
            Log.e(TAG, "deleteComment", e);
        }
        post(listener, share, "cls/comment/delete/", body);
    }

    @Override
    public void postLike(CommentLikeUpdateListener listener, ShareFeed share) {
        // Likes need no payload because the share is named in the URL, so an empty JSON object is
        // sent.
        post(listener, share, "cls/like/create/", "{}");
    }

    @Override
    public void deleteLike(CommentLikeUpdateListener listener, ShareFeed share) {
        post(listener, share, "cls/like/delete/", "{}");
    }

    /** Sends a change of the share's comments or likes; any 2xx answer completes. */
    private void post(final CommentLikeUpdateListener listener, ShareFeed share, String api, String body) {
        request(new GatewayResponse.Listener() {
            @Override
            public void onResponse(GatewayResponse response) {
                // The parser below returns the JSON object itself, which is never a List. Any
                // parsable answer therefore is 200 and completes, while a non-JSON answer becomes
                // 500 and goes to onError.
                if (response.getStatus() < 300) {
                    listener.onComplete();
                } else {
                    listener.onError(response.getRequest());
                }
            }
        }, share.getClsServer(), api + share.getShareId() + "/", body, new Parser() {
            @Override
            public Object parse(JSONObject json) {
                return json;
            }
        });
    }

    /**
     * Builds the same body that getComments builds inline. On a JSONException it returns null, and
     * request sends that null as the body.
     */
    private static String pageBody(int count, String nextKey) {
        try {
            return new JSONObject().put("count", count).put("next", nextKey).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A parser may throw JSONException. request reports that as status 500 with the exception
     * text.
     */
    private interface Parser {
        Object parse(JSONObject json) throws JSONException;
    }

    /**
     * Puts the ids under "shares" as a JSON array. On a JSONException it returns null.
     */
    private static String sharesBody(List<String> shareIds) {
        try {
            return new JSONObject().put("shares", new JSONArray(shareIds)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private void request(final GatewayResponse.Listener listener, String clsServer, final String api, String body,
            final Parser parser) {
        // TextUtils.isEmpty covers both null and "", so a share without its own server goes to the
        // app server URI, which is read again on every call.
        String base = TextUtils.isEmpty(clsServer) ? ZeroSettings.getInstance(mContext).getServerUri() : clsServer;
        // The URL is plain concatenation, so base must end with a slash for api to join it.
        // THREAD_POOL_EXECUTOR lets these requests run in parallel instead of in AsyncTask's
        // default serial queue.
        new ZeroRequestAysncTask.Builder(mContext, base + api, body, new ZeroRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Object result = parser.parse(json);
                    // Only a List result can be empty here. Maps and JSON objects are always 200.
                    boolean empty = result instanceof List && ((List<?>) result).isEmpty();
                    // optString with a null default leaves the next token null when the answer has
                    // no "next". On success the api path fills the request slot.
                    listener.onResponse(new GatewayResponse(api, empty ? 204 : 200, result,
                            json.optString("next", null), api));
                } catch (JSONException e) {
                    // A parse failure becomes 500 with e.toString() in the request slot, which
                    // listeners then show as the error text.
                    listener.onResponse(new GatewayResponse(api, 500, null, null, e.toString()));
                }
            }

            @Override
            public void onError(int errorCode, String response) {
                Log.e(TAG, api + " error " + errorCode + ": " + response);
                // Codes below 300 are raised to 500 so the listeners' status < 300 test never
                // takes an error for success. For example, 0 becomes 500 while 404 stays 404.
                listener.onResponse(new GatewayResponse(api, errorCode < 300 ? 500 : errorCode, null, null, response));
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                // The server code is dropped. Every server message becomes 500 with its text.
                listener.onResponse(new GatewayResponse(api, 500, null, null, serverMessage));
            }
        }).setMethod(0).build().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
