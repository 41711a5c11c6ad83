/*
 * Wraps Apptentive event reporting and its start/stop lifecycle calls. It also keeps post outcomes
 * in the private SharedPreferences file "post_result". Success counts are deduplicated through one
 * shared set of share ids, while failure counts grow on each call. A static count of open app
 * activities, fed by add and subtract calls, stores NO_POST under the "post" key when the last
 * activity goes if nothing was stored there yet. sendEvent with the post event stores IS_POST_SENT
 * under that same key.
 */
package com.htc.zeroediting.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;

import java.util.HashSet;
import java.util.Set;

public class ApptentiveUtils {

    public static final String TAG = ApptentiveUtils.class.getSimpleName();

    /**
     * Process-wide count of open activities whose class name contains the app's package prefix.
     */
    private static int numVHActivitys = 0;
    private static String VH_CLASS_NAME = "com.htc.videohighlights";
    private static String INVALID_ACTIVITY = "EmptyActivity";

    // from launcher
    public static final String LAUNCHER = "open_from_launcher";
    public static final String RE = "re_camera";

    public static final String IS_POST_SENT = "IS_POST_SENT";

    public static final String NO_POST = "NO_POST";

    // view page
    public static final String PREVIEW_FULL = "preview_watched_in_full";
    public static final String FEED_FULL = "feed_watched_in_full";
    public static final String DETAILS_FULL = "details_watched_in_full";
    public static final String VIDEO_FULL = "video_watched_in_full";

    // detail page
    public static final String INVITATION = "invitation";
    public static final String COMMENT = "comment";
    public static final String POST_LIKE = "postLike";
    public static final String SHARE = "share via ";

    // edit page
    public static final String CANCEL_EDIT = "cancel_edit";
    public static final String POST = "post";

    /**
     * Each constant's toString is both its event name and its SharedPreferences counter key.
     */
    public enum Post {
        SUCCESS_NEW("post_success_new"),
        SUCCESS_REMIX("post_success_remix"),
        FAIL("post_fail");

        private String mEvent;

        private Post(String event) {
            mEvent = event;
        }

        @Override
        public String toString() {
            return mEvent;
        }
    }

    private static final String PREFS_NAME = "post_result";
    private static final String SHAREID_KEY = "shareId";

    /**
     * Send event to Apptentive.
     */
    public static void sendEvent(Activity activity, String event) {
        Log.d(TAG, "sendEvent, activity = " + activity + " , event = " + event);
        Apptentive.engage(activity, event);
        // The post event also marks the session as having sent a post, which stops
        // subtractNumVHActivitys from storing NO_POST.
        if (POST.equals(event)) {
            setIsPostSent(activity, IS_POST_SENT);
        }
    }

    /**
     * Should call this method in onStart of all activities.
     */
    public static void start(Activity activity) {
        Apptentive.onStart(activity);
    }

    /**
     * Should call this method in onStop of all activities.
     */
    public static void stop(Activity activity) {
        Apptentive.onStop(activity);
    }

    /**
     * Adds an id to the stored set and increments the given counter only on the id's first
     * sighting; for example, ids "a", "a", "b" leave the counter at 2.
     */
    private static void updatePostPreference(Context context,
            String id, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if(settings != null){
            Set<String> shareIdList = settings.getStringSet(SHAREID_KEY, null);
            int count = settings.getInt(key, 0);
            if (shareIdList == null) {
                shareIdList = new HashSet<String>();
            }
            // The set is shared by the new and remix counters, so an id already counted under one
            // kind is not counted under the other.
            if (shareIdList != null && shareIdList.contains(id)) {
                Log.d(TAG, "the same post, skip");
            } else {
                shareIdList.add(id);
                ++count;
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.remove(SHAREID_KEY);
                settingsEditor.putStringSet(SHAREID_KEY, shareIdList);
                settingsEditor.putInt(key, count);
                // commit writes synchronously before the method returns.
                settingsEditor.commit();
                Log.d(TAG, "updatePostPreference, shareId = " + id + ", postResult = " + key);
            }
        }
    }

    public static void updatePreferencePostSuccessNew(Context context, String id) {
        updatePostPreference(context, id, Post.SUCCESS_NEW.toString());
    }

    public static void updatePreferencePostSuccessRemix(Context context, String id) {
        updatePostPreference(context, id, Post.SUCCESS_REMIX.toString());
    }

    public static void updatePreferencePostFail(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if(settings != null){
            // Failure has no id, so each call adds one.
            int countPostFail = settings.getInt(Post.FAIL.toString(), 0);
            ++countPostFail;
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.putInt(Post.FAIL.toString(), countPostFail);
            settingsEditor.commit();
            Log.d(TAG, "updatePreferencePostFail, countPostFail = " + countPostFail);
        }
    }

    public static void clearPostPreference(Context context) {
        Log.d(TAG, "clearPostPreference");
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Removes every key in the file: the share-id set, all counters and the post flag.
        settingsEditor.clear();
        settingsEditor.commit();
    }

    public static int getPostResult(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Keys are Post toString values; an absent key yields 0.
        return settings.getInt(key, 0);
    }

    private static void setIsPostSent(Context context, String postResult) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
        if(settings != null){
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.putString(ApptentiveUtils.POST, postResult);
            settingsEditor.commit();
            Log.d(TAG, "setIsPostSent, value = " + postResult);
        }
    }

    public static String getIsPostSent(Context context) {
        String result = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_MULTI_PROCESS);
            // Null here means neither IS_POST_SENT nor NO_POST has been stored, or reading failed.
            result = settings.getString(ApptentiveUtils.POST, null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getIsPostSent = " + result);
        return result;
    }

    public static void addNumVHActivitys(String className) {
        // Classes whose names contain EmptyActivity are not counted when added.
        if (className.contains(VH_CLASS_NAME) && !className.contains(INVALID_ACTIVITY)) {
            numVHActivitys++;
        }
    }

    public static void subtractNumVHActivitys(String className, Context context) {
        // Decrements for any class with the prefix; a flag that is already stored is kept, so
        // NO_POST never overwrites IS_POST_SENT.
        if (className.contains(VH_CLASS_NAME)) {
            numVHActivitys--;
            if (numVHActivitys == 0 && getIsPostSent(context) == null) {
                setIsPostSent(context, NO_POST);
            }
        }
    }
}
