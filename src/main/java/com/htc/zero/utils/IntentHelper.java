/*
 * Builds the app's navigation intents. Its own activities and services are named by class under
 * the app package through component(); the editor's activities by full class name under
 * VH_PACKAGE. Launchers routed through start or startForResult log and drop
 * ActivityNotFoundException, so a missing target does nothing visible; methods that call
 * startActivityForResult or startService directly do not catch it. Several flows come as an intent
 * getter plus a launcher, so callers can add extras or host the result in a Fragment.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.library.feed.ShareFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds and sends the intents that move between the app's screens and services.
 * Request codes the callers' onActivityResult expect: 1 the editor, 100 delete clips,
 * 200 add clips (picked URIs come back in EXTRA_STREAM), 300 invite friends.
 */
public class IntentHelper {
    private static final String TAG = "IntentHelper";

    public static final int REQUEST_VH = 1;
    public static final int REQUEST_DELETE_CLIPS = 100;
    public static final int REQUEST_ADD_CLIPS = 200;
    public static final int REQUEST_INVITE_FRIENDS = 300;
    public static final int REQUEST_SHARE_VIEWER = 400;
    /**
     * Request code of setupStorageType; the storage screen returns to the activity named in
     * HOST_ACTIVITY.
     */
    public static final int REQUEST_STORAGE_TYPE = 400;

    private static final String VH_PACKAGE = "com.htc.videohighlights";
    private static final String MARKET_URI = "market://details?id=";
    private static final String HELP_URI = "https://www.server.example/help";
    private static final String FEEDBACK_MAIL = "feedback@server.example";

    /**
     * Starts a new video from the home screen: the editor's dispatcher picks the content
     * (KEY_DIRECT_TO_PICKER 0 the gallery, 1 the camera picker).
     */
    public static void launchVHWithBundle(Activity activity, Bundle bundle) {
        // A request code of -1 makes startForResult use a plain startActivity.
        launchVHWithBundle(activity, bundle, -1);
    }

    public static void launchVHWithBundle(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        // setClassName(Context, String) keeps the caller's package and names the class in full
        // under VH_PACKAGE.
        intent.setClassName(activity, VH_PACKAGE + ".DispatcherActivity");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startForResult(activity, intent, requestCode);
    }

    /**
     * Opens the editor itself, e.g. on a draft (project_id, session_token).
     */
    public static void launchVHMainWithBundle(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        // Goes straight to the editor activity, skipping the dispatcher used by
        // launchVHWithBundle.
        intent.setClassName(activity, VH_PACKAGE + ".VideoHighlightActivity6");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startForResult(activity, intent, requestCode);
    }

    /**
     * Opens the editor on a collaboration (remix): the event travels as JSON.
     */
    public static void launchVH(Context context, CollaborateEvent event) {
        Intent intent = new Intent();
        intent.setClassName(context, VH_PACKAGE + ".VideoHighlightActivity6");
        if (event != null) {
            // The event travels as a JSON string; a null event leaves the extra out.
            intent.putExtra("collaborate_event", new Gson().toJson(event));
        }
        start(context, intent);
    }

    public static void launchVHFromPicker(Activity activity, CollaborateEvent event, ArrayList<Uri> selections) {
        Intent intent = new Intent();
        intent.setClassName(activity, VH_PACKAGE + ".VideoHighlightActivity6");
        if (event != null) {
            intent.putExtra("collaborate_event", new Gson().toJson(event));
        }
        // Picked URIs go under EXTRA_STREAM even when selections is null.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selections);
        start(activity, intent);
    }

    /**
     * The storage settings screen; with enableDefault it promotes the default storage and
     * returns to the caller.
     */
    public static void setupStorageType(Activity activity, boolean enableDefault) {
        Intent intent = component(activity, "activity.StorageSettingsActivity");
        // The simple class name, e.g. ZeroMainActivity, tells the storage screen which host opened
        // it.
        intent.putExtra("HOST_ACTIVITY", activity.getClass().getSimpleName());
        intent.putExtra("ENABLE_DEFAULT", enableDefault);
        startForResult(activity, intent, REQUEST_STORAGE_TYPE);
    }

    public static Intent getLaunchZeroFeedIntent(Context context, boolean newTask) {
        Intent intent = component(context, "activity.ZeroMainActivity");
        // ZeroMainActivity reads target-page to choose which page to show.
        intent.putExtra("target-page", "ZeroFeed");
        if (newTask) {
            // With both flags an existing ZeroMainActivity in the task is brought forward and the
            // activities above it are cleared instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public static void launchZeroMainWithZeroFeed(Context context, boolean newTask) {
        start(context, getLaunchZeroFeedIntent(context, newTask));
    }

    /**
     * The share viewer goes through RedirectActivity, which opens the main screen on it.
     * Callers add share_id (and SHARE_URI).
     */
    public static Intent getShareViewerLaunchIntent(Context context, boolean newTask) {
        Intent intent = component(context, "activity.RedirectActivity");
        intent.setAction("com.htc.zero.SHARE_VIEWER");
        if (newTask) {
            // Only NEW_TASK here, without CLEAR_TOP.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void launchShareViewer(Context context, String shareId) {
        Intent intent = getShareViewerLaunchIntent(context, false);
        // Only the share id is sent; the viewer has to load the feed itself.
        intent.putExtra("share_id", shareId);
        start(context, intent);
    }

    public static void launchShareViewer(Context context, ShareFeed feed, CollaborateEvent event,
            int commentCount, int remixCount, String originalShareId, boolean scrollToRemix) {
        start(context, getShareViewerIntent(context, feed, event, commentCount, remixCount,
                originalShareId, scrollToRemix));
    }

    public static void launchShareViewerForResult(Fragment fragment, Context context, ShareFeed feed) {
        // Hosted by the fragment, so the result reaches the fragment's onActivityResult with
        // REQUEST_SHARE_VIEWER; counts are 0 and the event and original id are null.
        fragment.startActivityForResult(
                getShareViewerIntent(context, feed, null, 0, 0, null, false), REQUEST_SHARE_VIEWER);
    }

    private static Intent getShareViewerIntent(Context context, ShareFeed feed, CollaborateEvent event,
            int commentCount, int remixCount, String originalShareId, boolean scrollToRemix) {
        // newTask is false; start adds NEW_TASK later when the context is not an Activity.
        Intent intent = getShareViewerLaunchIntent(context, false);
        // The key COLLABORATE_ID carries the whole ShareFeed object, and COLLABORATE_EVENT may be
        // null.
        intent.putExtra("COLLABORATE_ID", feed);
        intent.putExtra("COLLABORATE_EVENT", event);
        intent.putExtra("COMMENT_COUNT", commentCount);
        intent.putExtra("REMIX_COUNT", remixCount);
        intent.putExtra("original_share_id", originalShareId);
        intent.putExtra("MODE_SCROLL_TO_REMIX", scrollToRemix);
        return intent;
    }

    public static void launchShareViewerAllComments(Context context, ShareFeed feed, List<?> commentList,
            String nextCommentKey, int commentCount) {
        Intent intent = component(context, "activity.ZeroMainActivity");
        intent.putExtra("target-page", "ShareViewerAllComments");
        Gson gson = new Gson();
        // Feed and comment list go as Gson JSON strings, so any element type of commentList is
        // accepted.
        intent.putExtra("shareFeed", gson.toJson(feed));
        intent.putExtra("commentlist", gson.toJson(commentList));
        intent.putExtra("nextcommentkey", nextCommentKey);
        intent.putExtra("commentlist_count", commentCount);
        start(context, intent);
    }

    public static void launchShareViewerAllLikes(Context context, String shareFeedJson) {
        Intent intent = component(context, "activity.ShareViewerAllLikesActivity");
        intent.putExtra("shareFeed", shareFeedJson);
        start(context, intent);
    }

    public static void launchAllParticipants(Activity activity, Fragment fragment,
            ArrayList<?> participants, HashMap<String, Boolean> specialPersonMap, boolean showFollow) {
        Intent intent = component(activity, "activity.AllParticipantsActivity");
        // The participant list goes as a Serializable extra, and the map marks special
        // participants.
        intent.putExtra("friend_list", participants);
        intent.putExtra("isremixorjoinedorhostmap", specialPersonMap);
        // The EXTRA_INTENT key carries the boolean showFollow here, not an intent.
        intent.putExtra(Intent.EXTRA_INTENT, showFollow);
        // When a fragment is given it starts the activity; otherwise the activity does.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * The profile page of one account; page selects its tab (0 videos, 1 followers,
     * 2 following).
     */
    public static Intent getProfilePageIntent(Context context, String accountId, String accountName, int page) {
        Intent intent = component(context, "activity.ProfileActivity");
        intent.putExtra("targetAccountId", accountId);
        intent.putExtra("targetAccountName", accountName);
        intent.putExtra("page", page);
        return intent;
    }

    public static void launchProfilePage(Context context, String accountId, String accountName, int page) {
        launchProfilePage(context, accountId, accountName, page, false);
    }

    public static void launchProfilePage(Context context, String accountId, String accountName, int page,
            boolean clearTop) {
        Intent intent = getProfilePageIntent(context, accountId, accountName, page);
        if (clearTop) {
            // Only CLEAR_TOP is added here; start adds NEW_TASK for a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        start(context, intent);
    }

    public static void launchAddClips(Activity activity, CollaborateEvent event) {
        Intent intent = component(activity, "activity.MediaPickerActivity");
        // Unlike launchVH, the event is put as an object extra, not as JSON.
        intent.putExtra("collaborate_event", event);
        startForResult(activity, intent, REQUEST_ADD_CLIPS);
    }

    public static void launchDeleteClips(Activity activity, String collaborateId, Collaborator collaborator) {
        // Called directly, so a missing target activity throws to the caller instead of being
        // logged.
        activity.startActivityForResult(getDeleteClipsIntent(activity, collaborateId, collaborator),
                REQUEST_DELETE_CLIPS);
    }

    public static void launchDeleteClips(Activity activity, Fragment fragment, String collaborateId,
            Collaborator collaborator) {
        fragment.startActivityForResult(getDeleteClipsIntent(activity, collaborateId, collaborator),
                REQUEST_DELETE_CLIPS);
    }

    private static Intent getDeleteClipsIntent(Context context, String collaborateId, Collaborator collaborator) {
        Intent intent = component(context, "activity.DeleteClipsActivity");
        intent.putExtra("COLLABORATE_ID", collaborateId);
        intent.putExtra("COLLABORATOR", collaborator);
        return intent;
    }

    public static void launchInviteFriends(Activity activity, String collaborateId, String title) {
        // The activity-hosted variant always asks for the prefix.
        activity.startActivityForResult(getInviteFriendsIntent(activity, collaborateId, title, true),
                REQUEST_INVITE_FRIENDS);
    }

    public static void launchInviteFriends(Activity activity, Fragment fragment, String collaborateId,
            String title, boolean needPrefix) {
        fragment.startActivityForResult(getInviteFriendsIntent(activity, collaborateId, title, needPrefix),
                REQUEST_INVITE_FRIENDS);
    }

    private static Intent getInviteFriendsIntent(Context context, String collaborateId, String title,
            boolean needPrefix) {
        Intent intent = component(context, "activity.InviteFriends");
        intent.putExtra("collaborate_id", collaborateId);
        intent.putExtra("title", title);
        // need_prefix_rmx tells the invite screen whether to prefix the title.
        intent.putExtra("need_prefix_rmx", needPrefix);
        return intent;
    }

    /**
     * Shares a video: ShareService START_SHARE uploads the play list and posts the share.
     * The caller's intent brings the editor's extras (collaborate_id, cover, music, script ...).
     */
    public static void launchShareService(Context context, Intent source, ArrayList<?> friendList,
            ArrayList<PlayListItem> playList, String title, String description, boolean isPrivate,
            DelayPostHelper.PostInfo postInfo) {
        Intent intent = component(context, "services.ShareService");
        intent.setAction("com.htc.zero.START_SHARE");
        if (source != null && source.getExtras() != null) {
            // The caller's extras are copied first, so the explicit extras below replace any with
            // the same key.
            intent.putExtras(source.getExtras());
        }
        if (friendList != null) {
            // The cast picks the Serializable overload of putExtra for the list.
            intent.putExtra("friend_list", (Serializable) friendList);
        }
        if (playList != null) {
            // The play list travels as a Gson JSON string under EXTRA_STREAM.
            intent.putExtra(Intent.EXTRA_STREAM, new Gson().toJson(playList));
        }
        intent.putExtra("collaboration_title", title);
        intent.putExtra("description", description);
        // The public flag is the inverse of isPrivate.
        intent.putExtra("public", !isPrivate);
        if (postInfo != null) {
            // postInfo writes its fields into a fresh Bundle, which is then merged into the
            // intent.
            Bundle extras = new Bundle();
            postInfo.toBundle(extras);
            intent.putExtras(extras);
        }
        // Started as a service, so no NEW_TASK flag or activity result applies.
        context.startService(intent);
    }

    /**
     * Adds picked clips to a collaboration: a START_SHARE with its collaborate id.
     */
    public static void launchAddClipsService(Context context, ArrayList<? extends Parcelable> clips,
            String collaborateId) {
        // With no source intent, only the play list and collaborate id are sent.
        launchAddClipsAndShareService(context, null, clips, collaborateId);
    }

    public static void launchAddClipsAndShareService(Context context, Intent source,
            ArrayList<? extends Parcelable> clips, String collaborateId) {
        Intent intent = component(context, "services.ShareService");
        intent.setAction("com.htc.zero.START_SHARE");
        if (source != null && source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
        if (clips != null) {
            for (Parcelable clip : clips) {
                // Default path is the clip's string form, kept when it is neither a file nor a
                // content URI.
                String path = String.valueOf(clip);
                if (clip instanceof Uri && "file".equals(((Uri) clip).getScheme())) {
                    // For a file URI the path part is used directly.
                    path = ((Uri) clip).getPath();
                } else if (clip instanceof Uri && "content".equals(((Uri) clip).getScheme())) {
                    // The picker hands media-store rows; the play list's readers take file paths.
                    Cursor c = context.getContentResolver().query((Uri) clip, new String[] { MediaStore.MediaColumns.DATA },
                            MediaStore.MediaColumns._ID + "=?", new String[] { ((Uri) clip).getLastPathSegment() }, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            path = c.getString(0);
                        }
                        c.close();
                    }
                }
                playList.add(new PlayListItem(path, 0, 0, 0, 0));
            }
        }
        // Always set, so a null clips list sends an empty JSON array.
        intent.putExtra(Intent.EXTRA_STREAM, new Gson().toJson(playList));
        intent.putExtra("collaborate_id", collaborateId);
        context.startService(intent);
    }

    public static void launchUploadProfilePhotoService(Context context, ArrayList<MediaItem> mediaItems,
            int photoSource) {
        Intent intent = component(context, "services.ShareService");
        intent.setAction("com.htc.zero.UPLOAD_PROFILE_PHOTO");
        // The media items go under EXTRA_STREAM as a Serializable list.
        intent.putExtra(Intent.EXTRA_STREAM, mediaItems);
        intent.putExtra("photo_source", photoSource);
        if (mediaItems != null && !mediaItems.isEmpty()) {
            // Only the first item's path is sent as the photo; a null or empty list leaves the
            // extra out.
            intent.putExtra("com.htc.zero.extras.PHOTO", mediaItems.get(0).getPath());
        }
        context.startService(intent);
    }

    public static void launchAppUpdate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + context.getPackageName()));
        start(context, intent);
    }

    public static Intent getNetworkSetttingsLaunchIntent() {
        // Returns the intent only; the caller starts it.
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static void launchMailToSendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI targets mail apps only.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        start(context, intent);
    }

    public static void launchHelpPage(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URI)));
    }

    /**
     * An intent for one of the app's own components, named by its class under com.htc.zero.
     */
    private static Intent component(Context context, String className) {
        Intent intent = new Intent();
        // The class name is prefixed with the app's base package, e.g. activity.ProfileActivity
        // becomes the full class under that prefix, in the calling context's package.
        intent.setClassName(context, "com.htc.zero." + className);
        return intent;
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            // Any code of 0 or more returns a result; a negative code, such as the -1 of
            // launchVHWithBundle, starts without one.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
        }
    }

    private static void start(Context context, Intent intent) {
        // Android requires NEW_TASK when an activity is started from a non-Activity context such
        // as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
        }
    }

    /**
     * The "new video" action of the feed screens.
     */
    public static class CreateNewFeedHelper {
        private final Activity mActivity;

        public CreateNewFeedHelper(Activity activity) {
            mActivity = activity;
        }

        public void createNewFeed() {
            Bundle bundle = new Bundle();
            // Starts the editor for a result, so the activity sees it under REQUEST_VH.
            bundle.putInt("KEY_DIRECT_TO_PICKER", 0);
            launchVHWithBundle(mActivity, bundle, REQUEST_VH);
        }
    }
}
