/*
 * Turns each request into a server path plus a JSON body, or a null body for a read, and hands
 * both to call(), which runs the request on its own thread and posts the outcome to the
 * main-thread Handler: status 200 reaches onResult with the response text, any other status
 * reaches onCancel. The public methods wrap those two callbacks into narrower listener types,
 * turning failures into onError text and parsing follow and friend lists into FollowItem objects.
 * Two methods skip call() and delegate to the comment-like and profile gateways. No listener's
 * onServerMessage is called from here.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.task.ZeroRequestTask;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * The server API of the share flow: shares, collaborations, files and my profile. Each call runs
 * on a worker thread and answers on the main thread; a failed call answers onCancel.
 */
public class ServerApi {
    /**
     * Log tag for the per-request status line in call() and for the updateID build failure.
     */
    private static final String TAG = "[" + AppValues.TAG + "][ServerApi]";

    /** Shares up to this many kilobytes get a fine-grained progress bar. */
    public static final int MAX_FEED_UPLOAD_SIZE = 10 * 1024;

    /** Networks the server posts a finished share to, when their app is on the device. */
    public enum PostDestination {
        /**
         * Each constant holds the package name of its network's app; isEnabled asks whether that
         * package is installed.
         */
        FACEBOOK("com.facebook.katana"), GOOGLE_PLUS("com.google.android.apps.plus");

        private final String mPackageName;

        PostDestination(String packageName) {
            mPackageName = packageName;
        }

        /**
         * True only when CommonUtils finds the package on the device; nothing is sent to the
         * server here.
         */
        public boolean isEnabled(Context context) {
            return CommonUtils.isPackageInstalled(context, mPackageName);
        }
    }

    /**
     * Aliases of the enum constants, the same objects, so comparing either form with == gives the
     * same answer.
     */
    public static final PostDestination POST_DESTINATION_FACEBOOK = PostDestination.FACEBOOK;
    public static final PostDestination POST_DESTINATION_GOOGLE_PLUS = PostDestination.GOOGLE_PLUS;

    private static ServerApi sInstance;

    private final Context mContext;
    /**
     * Bound to the main looper, so every callback posted by call() runs on the main thread,
     * whichever thread started the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ServerApi(Context context) {
        // The application context is kept, so the long-lived singleton does not hold on to the
        // activity or service that first asked for it.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads racing on the first call build one instance; the first caller's
     * context is the one kept, and later contexts are ignored.
     */
    public static synchronized ServerApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerApi(context);
        }
        return sInstance;
    }

    /** The comment-like gateway. */
    public static CommentLikeGateway getCommentLikeGateway(Context context) {
        // Hands out CommentLikeGatewayImpl's own instance; static, so no ServerApi instance is
        // needed.
        return CommentLikeGatewayImpl.getInstance(context);
    }

    /** The shares with these ids: {"datas":[{"@id":...}, ...]}. */
    public void getShares(ApiTaskListener listener, List<String> shareIds) {
        // Sends {"shares":[ids...]}, e.g. ids a and b give {"shares":["a","b"]}; if toIdsBody
        // fails it returns null, and call() then issues a GET with no body.
        call(listener, "share/list/", toIdsBody(shareIds));
    }

    /** Posts a share (ShareUtils.convertToShareAPIPayload); answers {"share_id":..,"url":..}. */
    public void sendShareEventToServer(ApiTaskListener listener, String payload) {
        // The payload goes out unchanged, so it must already be JSON text; a null payload would
        // make call() send a GET.
        call(listener, "share/create/", payload);
    }

    /** Creates or updates a collaboration on the server. */
    public void sendCollaborationToServer(ApiTaskListener listener, CollaborateEvent event) {
        // Gson builds the body from the event's fields; the response text reaches onResult
        // unparsed.
        call(listener, "collaborate/create/", new Gson().toJson(event));
    }

    public void deleteFile(ApiTaskListener listener, String fileId) {
        // The id becomes part of the path, e.g. file/delete/42/; the "{}" body is non-null, so
        // call() sends a POST rather than a GET.
        call(listener, "file/delete/" + fileId + "/", "{}");
    }

    public void getMyProfile(ApiTaskListener listener) {
        // A null body makes call() read profile/me/ with a GET; postMyProfile writes to the same
        // path by sending a body.
        call(listener, "profile/me/", null);
    }

    public void postMyProfile(ApiTaskListener listener, String profileJson) {
        // Same path as the read; only the non-null profileJson makes this a POST, so passing null
        // would turn it into a read.
        call(listener, "profile/me/", profileJson);
    }

    /** My profile, parsed, through the profile gateway. */
    public void getMyProfile(ProfileListener listener) {
        // Goes through ProfileGatewayImpl, not call(), so the answer arrives parsed as a
        // ProfileItem through ProfileListener.
        ProfileGatewayImpl.getInstance(mContext).getMyProfile(listener);
    }

    /** Makes my profile public (1) or private (0). */
    public void SetPrivacy(int isPublic, final ProfileUpdateListener listener) {
        String body;
        try {
            // Only 1 maps to true; 0 and any other value, such as 2, send "is_public":false.
            body = new JSONObject().put("is_public", isPublic == 1).toString();
        } catch (JSONException ex) {
            // A body-building failure is reported right away on the caller's thread, not through
            // the main-thread Handler.
            listener.onError(ex.toString());
            return;
        }
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                // The response text is ignored: any 200 answer counts as done.
                listener.onComplete();
            }

            @Override
            public void onCancel() {
                // Any non-200 status lands here; the status itself is not passed on.
                listener.onError("SetPrivacy failed");
            }
        }, "profile/me/", body);
    }

    /** Records my id on a social network (1: Facebook) in my profile; listener may be null. */
    public void updateID(int snsType, String snsId, final ProfileUpdateListener listener) {
        String body;
        try {
            body = new JSONObject().put("sns_type", snsType).put("sns_id", snsId).toString();
        } catch (JSONException ex) {
            // Unlike the other profile updates, a body failure here is only logged and the
            // listener is not called.
            Log.e(TAG, "updateID", ex);
            return;
        }
        // With a null listener, call() still sends the request but drops its outcome after logging
        // the status.
        call(listener == null ? null : new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                listener.onComplete();
            }

            @Override
            public void onCancel() {
                listener.onError("updateID failed");
            }
        }, "profile/me/", body);
    }

    /** Makes an uploaded file my profile photo. */
    public void SetProfilePhoto(String fileId, String fileXid, final ProfileUpdateListener listener) {
        String body;
        try {
            // Both ids go to profile/me/ in one POST, like the other profile fields.
            body = new JSONObject().put("avatar_file_id", fileId).put("avatar_file_xid", fileXid).toString();
        } catch (JSONException ex) {
            listener.onError(ex.toString());
            return;
        }
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                listener.onComplete();
            }

            @Override
            public void onCancel() {
                listener.onError("SetProfilePhoto failed");
            }
        }, "profile/me/", body);
    }

    /**
     * Uploads a profile photo file; the listener gets COMPLETE with {"file_id":..} or ERROR.
     */
    public void uploadProfilePhotoToServer(Bundle extras, final String imagePath,
            final UploadService.ProgressListener listener, IBinder service) {
        // File.length() is 0 for a missing file, so the reported size and the final byte counts
        // would then be 0.
        final File file = new File(imagePath);
        // onSize and onStart run on the caller's thread before the request starts; the later
        // callbacks run on the main thread.
        listener.onSize(file.length());
        listener.onStart(imagePath);
        // The body is fileBody's name, size and hash of the file, computed on the caller's thread
        // before call() starts its worker.
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                // On success the whole length is reported as sent in one step, then COMPLETE at
                // 100 with the server's response text.
                listener.onBytesSent(file.length(), file.length());
                listener.onProgress(imagePath, UploadService.Progress.COMPLETE, 100, result);
            }

            @Override
            public void onCancel() {
                // Failure reports ERROR at 0 with no response, and onBytesSent is not called.
                listener.onProgress(imagePath, UploadService.Progress.ERROR, 0, null);
            }
        }, "file/create/", fileBody(file));
    }

    /**
     * Builds {"shares":[...]}; on JSONException it returns null, which call() treats as a GET.
     */
    private static String toIdsBody(List<String> ids) {
        try {
            return new JSONObject().put("shares", new JSONArray(ids)).toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Builds {"name","size","hash"} from the file's metadata and FileTools' hash of its path;
     * returns null on JSONException, which would make call() send a GET.
     */
    private static String fileBody(File file) {
        try {
            return new JSONObject().put("name", file.getName()).put("size", file.length())
                    .put("hash", FileTools.getFileHash(file.getPath())).toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * The accounts profileId (me when null) follows, of the follow types given, limited to ids when
     * not null: {"followees":[{"id","firstName","lastName","profilePicture","status"}],
     * "has_access_right", "nextKey"}.
     */
    public void getFollowees(final FollowListListener listener, String profileId, List<Integer> followTypes, List<String> ids) {
        // Count 0 sends no paging fields, and getFollows then passes the answered nextKey through
        // unchanged, "" when absent, instead of mapping the last page to null.
        getFollows("follow/followees/", "followees", listener, profileId, followTypes, ids, 0, null);
    }

    /**
     * One page of the accounts profileId follows: at most count, from nextKey on (the first page
     * when null); the nextKey answered is null after the last page.
     */
    public void getFollowees(FollowListListener listener, String profileId, List<Integer> followTypes, List<String> ids, int count, String nextKey) {
        getFollows("follow/followees/", "followees", listener, profileId, followTypes, ids, count, nextKey);
    }

    /** One page of the accounts that follow profileId (status 0: asked to, 1: follows), as getFollowees. */
    public void getFollowers(FollowListListener listener, String profileId, List<Integer> followTypes, List<String> ids, int count, String nextKey) {
        getFollows("follow/followers/", "followers", listener, profileId, followTypes, ids, count, nextKey);
    }

    /**
     * Shared by both list directions: path picks the endpoint and key picks the array read from
     * the answer. Example: profileId null, types [1], no ids, count 20 and nextKey null build
     * {"profileId":"me","types":[1],"count":20}, because org.json's put with a null value leaves
     * the key out.
     */
    private void getFollows(final String path, final String key, final FollowListListener listener, String profileId, List<Integer> followTypes,
            List<String> ids, final int count, String nextKey) {
        String body;
        try {
            JSONObject json = new JSONObject().put("profileId", profileId == null ? "me" : profileId);
            json.put("types", new JSONArray(followTypes));
            // ids is sent only when given, so null means no id filter.
            if (ids != null) {
                json.put("ids", new JSONArray(ids));
            }
            // Paging fields go out only for a positive count; 0 or a negative count sends no page
            // size.
            if (count > 0) {
                json.put("count", count).put("nextKey", nextKey);
            }
            body = json.toString();
        } catch (JSONException ex) {
            listener.onError(ex.getMessage());
            return;
        }
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing array yields an empty list rather than an error.
                    JSONArray array = json.optJSONArray(key);
                    List<com.htc.zero.cls.FollowItem> items = new java.util.ArrayList<com.htc.zero.cls.FollowItem>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        com.htc.zero.cls.FollowItem item = new com.htc.zero.cls.FollowItem();
                        // id is required: one entry without it makes getString throw, and the
                        // whole page goes to onError.
                        item.setId(entry.getString("id"));
                        item.setFirstName(entry.optString("firstName", ""));
                        item.setLastName(entry.optString("lastName", ""));
                        item.setProfilePicture(entry.optString("profilePicture", ""));
                        // Status defaults to 1 here, while findFriends defaults it to 0.
                        item.setStatus(entry.optInt("status", 1));
                        items.add(item);
                    }
                    String next = json.optString("nextKey", "");
                    // With paging, an empty or missing nextKey becomes null to mark the last page,
                    // e.g. count 20 and no nextKey give null; without paging the string passes
                    // through as is. has_access_right defaults to true.
                    listener.onComplete(items, json.optBoolean("has_access_right", true), count > 0 && next.isEmpty() ? null : next);
                } catch (JSONException ex) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancel() {
                // Non-200 answers become text such as "follow/followers/ failed".
                listener.onError(path + " failed");
            }
        }, path, body);
    }

    /** People to follow: one feed of each, in the feed page format. */
    public void getSuggestFollowees(final SuggestFolloweesListener listener) {
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                try {
                    // FeedUtils.getFeedData parses the feed page format; a parse failure goes to
                    // onError rather than producing an empty list.
                    listener.onComplete(com.htc.zero.utils.collaborate.FeedUtils.getFeedData(result).getCollaborateList());
                } catch (JSONException ex) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancel() {
                listener.onError("follow/suggest/ failed");
            }
        }, "follow/suggest/", null);
    }

    /** Sets my profile url (the name in my profile's link). */
    public void setProfileURL(String url, final ProfileUpdateListener listener) {
        String body;
        try {
            // The key is "URL" in capitals.
            body = new JSONObject().put("URL", url).toString();
        } catch (JSONException ex) {
            listener.onError(ex.toString());
            return;
        }
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                listener.onComplete();
            }

            @Override
            public void onCancel() {
                listener.onError("setProfileURL failed");
            }
        }, "profile/me/", body);
    }

    /** The accounts of my friends on a social network (1: Facebook), given their ids there. */
    public void GeneralSync(int snsType, List<String> snsIds, FindFriendsListener listener) {
        // The body is {"sns_type":1,"ids":[...]}; a build failure reaches onError at once on the
        // caller's thread.
        try {
            findFriends(listener, "friend/sync/",
                    new JSONObject().put("sns_type", snsType).put("ids", new JSONArray(snsIds)).toString());
        } catch (JSONException ex) {
            listener.onError(ex.getMessage());
        }
    }

    /** The accounts registered with these e-mail addresses (my contacts). */
    public void getSuggestFriends(List<String> emails, FindFriendsListener listener) {
        try {
            // The body is {"emails":[...]}; the answer comes back in the same friends format as
            // GeneralSync.
            findFriends(listener, "friend/suggest/", new JSONObject().put("emails", new JSONArray(emails)).toString());
        } catch (JSONException ex) {
            listener.onError(ex.getMessage());
        }
    }

    /** Answers {"friends":[{"id","firstName","lastName","profilePicture","status"}]}. */
    private void findFriends(final FindFriendsListener listener, final String path, String body) {
        call(new ApiTaskListener() {
            @Override
            public void onResult(String result) {
                try {
                    // A missing friends array gives an empty list; an entry without id fails the
                    // whole answer through onError.
                    JSONArray array = new JSONObject(result).optJSONArray("friends");
                    List<com.htc.zero.cls.FollowItem> items = new java.util.ArrayList<com.htc.zero.cls.FollowItem>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        com.htc.zero.cls.FollowItem item = new com.htc.zero.cls.FollowItem();
                        item.setId(entry.getString("id"));
                        item.setFirstName(entry.optString("firstName", ""));
                        item.setLastName(entry.optString("lastName", ""));
                        item.setProfilePicture(entry.optString("profilePicture", ""));
                        // Status defaults to 0 here, unlike the follow lists' 1.
                        item.setStatus(entry.optInt("status", 0));
                        items.add(item);
                    }
                    listener.onComplete(items);
                } catch (JSONException ex) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancel() {
                listener.onError(path + " failed");
            }
        }, path, body);
    }

    /**
     * POSTs body (GET when null) to the server path and answers on the main thread.
     */
    private void call(final ApiTaskListener listener, final String path, final String body) {
        // The server URI is read on every call, so a changed setting applies to the next request;
        // path is appended as given.
        final String url = ZeroSettings.getInstance(mContext).getServerUri() + path;
        // Each request gets a new thread named ServerApi; the blocking getResponse runs there, off
        // the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ZeroRequestTask.Response response = new ZeroRequestTask.Builder(mContext, url, body)
                        .setMethod(body == null ? 1 : 0).build().getResponse();
                // Logged before the listener check, so calls without a listener still leave a
                // status line.
                Log.d(TAG, url + " -> " + response.getStatusCode());
                // updateID passes null when it has no listener; the outcome then ends here.
                if (listener == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; 201 or 204, for example, goes to
                        // onCancel.
                        if (response.getStatusCode() == 200) {
                            listener.onResult(response.getResponse());
                        } else {
                            listener.onCancel();
                        }
                    }
                });
            }
        }, "ServerApi").start();
    }
}
