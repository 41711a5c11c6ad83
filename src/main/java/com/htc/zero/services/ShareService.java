/*
 * Runs as a bound and started Android service that uploads shares and collaborations, reports
 * their progress in notifications and feed records, and finishes posting after the server answers.
 * onStartCommand dispatches on the intent action. A share start binds the upload service and runs
 * uploadFiles, then uploadFiles2, which hands the event to an UploadBroker whose progress listener
 * leads on to postCollaborateEventToServer or postShareToServer. Each in-flight upload is keyed by
 * its notification id across several SparseArrays, and sendUploadingStatus reads them to build
 * feed records. shareCreated saves delay-post data and starts a repeating alarm, and a DELAY_POST
 * or DELAY_POST_TIMEOUT intent later resolves the share and stops that alarm.
 */
package com.htc.zero.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.FilePortal;
import com.htc.zero.gateway.ApiTaskListener;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ShareRequests;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.upload.CEUploadBroker;
import com.htc.zero.upload.SEUploadBroker;
import com.htc.zero.upload.UploadBroker;
import com.htc.zero.upload.UploadProgressListener;
import com.htc.zero.utils.AppNotificationBuilder;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.KuatoScript;
import com.htc.zero.utils.MediaFileUtils;
import com.htc.zero.utils.MediaItemProvider;
import com.htc.zero.utils.MediaItemsListener;
import com.htc.zero.utils.PushMessageReceiver;
import com.htc.zero.utils.ShareNotificationManager;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.LogHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareService extends Service
        implements Observer {
    /**
     * Combines the app-wide tag with this class's simple name; it is static so the static helpers
     * below can log with it too.
     */
    static final String TAG =
            "[" + AppValues.TAG + "][" + ShareService.class.getSimpleName() + "]";

    // DB access lock
    private static byte[] mDelayPostLock = new byte[0];

    /**
     * The same binder object goes to every client that binds, for the lifetime of this service
     * instance.
     */
    private final IBinder mBinder = new ShareService$ShareBinder(this);

    /**
     * Both helpers are created in onCreate, so they are null until the system has created the
     * service.
     */
    ShareNotificationManager mNotificationManager;
    CollaborationHelper mCollaborationHelper;

    /**
     * Keyed by notification id. It holds either a "temp"-prefixed id or a real collaborate id.
     * CANCEL_UPLOAD deletes the entry, and both post methods read a missing entry as a cancelled
     * upload.
     */
    SparseArray<String> mCollaborateIdMap = new SparseArray<String>();
    /**
     * Project id per notification, copied into each feed record as "project_id". For a new share
     * it holds the temporary id until the server replies.
     */
    SparseArray<String> mProjectIdMap = new SparseArray<String>();
    /**
     * The share cover as a Gson JSON string; sendRecordToFeedManagerDB turns it back into a
     * MediaItem.
     */
    SparseArray<String> mShareCoverMap = new SparseArray<String>();
    /**
     * The "_data in (...)" clause built by setupSqlWhereString, passed to the feed as "sql_where".
     */
    private SparseArray<String> mSqlWhereStringMap = new SparseArray<String>();
    SparseArray<String> mThemeMap = new SparseArray<String>();
    SparseArray<String> mDescriptionMap = new SparseArray<String>();
    /**
     * The last progress code given to sendUploadingStatus for each notification.
     */
    SparseIntArray mProgressMap = new SparseIntArray();
    /**
     * Lets CANCEL_UPLOAD find the broker of a running upload by its notification id.
     */
    private SparseArray<UploadBroker> mUploadBrokerMap = new SparseArray<UploadBroker>();

    /**
     * Keyed by collaborate id. prepareShareEventOnlyMyItems stores the items owned by other users
     * here, and postShareToServer puts them back in front of the user's own items before posting.
     */
    HashMap<String, List<MediaItem>> mNotMyItemsMap = new HashMap<String, List<MediaItem>>();
    /**
     * Set only on the update-collaboration path, and passed to the share payload conversion as the
     * user's id.
     */
    String mMyUserXid = "";
    /**
     * Share ids whose delay post has already started. The list lives only in memory, so a repeated
     * DELAY_POST for the same id is ignored only while this instance is alive.
     */
    private List<String> mDelayPostActionList = new ArrayList<String>();

    private FilePortal mFilePortal;
    /**
     * Set to the service itself in onCreate and used wherever a Context is needed, including
     * inside callbacks.
     */
    Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[onCreate]");
        mContext = this;

        // super.onCreate runs before the helpers are built, so they get a Service that has already
        // been created.
        super.onCreate();
        mNotificationManager = new ShareNotificationManager(this);
        mCollaborationHelper = new CollaborationHelper(this);
        // FilePortal is a shared instance. fillAllFileId uses it to look up server file ids by
        // local path.
        mFilePortal = FilePortal.getInstance(mContext);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each branch below matches one action string exactly. Any other action does nothing and
        // falls through to START_NOT_STICKY.
        Log.d(TAG, "onStartCommand");

        String action = intent.getAction();
        if (action.equals("com.htc.zero.START_SHARE")) {
            Log.d(TAG, "[START_SHARE]");

            // Binds the upload service by explicit package and class name with the ACTION_FACTORY
            // action. The upload starts only when onServiceConnected delivers the binder, together
            // with the extras of the intent that started this service.
            Intent i = new Intent();
            i.setClassName("com.htc.zero", "com.htc.studio.software.upload.service.UploadService");
            i.setAction("ACTION_FACTORY");
            bindService(i, new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    uploadFiles(service, intent.getExtras());
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                }
            }, Context.BIND_AUTO_CREATE);
        } else if (action.equals("com.htc.zero.DELAY_POST")) {
            // The delay post runs on an AsyncTask because postToDestinations reads and writes the
            // delay-post database and locks on mDelayPostLock.
            final String shareId = intent.getStringExtra("share_id");
            new AsyncTask<Integer, Void, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    postToDestinations(shareId);
                    return null;
                }
            }.execute();
        } else if (action.equals("com.htc.zero.DELAY_POST_TIMEOUT")) {
            // A missing notification id becomes -1, which is passed on unchanged to
            // delayPostTimeout and the feed update.
            int notificationId = intent.getIntExtra("notification_id", -1);
            String shareId = intent.getStringExtra("share_id");
            delayPostTimeout(notificationId, shareId);
        } else if (action.equals("com.htc.zero.CANCEL_UPLOAD")) {
            Log.d(TAG, "[CANCEL_UPLOAD]");
            String collaborateId = null;
            // The feed id extra is the default target. When a collaborate id is given, it is
            // resolved below and replaces this value.
            int notificationId = intent.getIntExtra("feed_id", -1);
            if (intent.hasExtra("collaborate_id")) {
                collaborateId = intent.getStringExtra("collaborate_id");
            }

            if (!TextUtils.isEmpty(collaborateId)) {
                // compare by content, SparseArray.indexOfValue() compares references
                int index = -1;
                for (int k = 0; k < mCollaborateIdMap.size(); k++) {
                    if (collaborateId.equals(mCollaborateIdMap.valueAt(k))) {
                        index = k;
                        break;
                    }
                }
                // A match gives the notification id that owns that collaborate id. Otherwise
                // notificationId keeps the feed_id extra, or -1.
                if (index >= 0) {
                    notificationId = mCollaborateIdMap.keyAt(index);
                } else {
                    Log.e(TAG, String.format(
                            "can not find notificationId by cid:: %s, stop cancel action.",
                            collaborateId));
                }
            }

            // Cancels the broker if one is registered, then deletes the collaborate id entry. The
            // post methods later read that empty entry as a cancelled upload, even when no broker
            // was found.
            if (notificationId != -1) {
                UploadBroker uploadBroker = mUploadBrokerMap.get(notificationId);
                if (uploadBroker != null) {
                    uploadBroker.cancelUpload();
                } else {
                    Log.d(TAG, "failed to find the UploadBroker.");
                }

                mCollaborateIdMap.delete(notificationId);
                mNotificationManager.cancel(notificationId);

            } else {
                Log.e(TAG, "error notificationId:: -1, stop cancel action.");
            }

        } else if (action.equals("com.htc.zero.UPLOAD_STATUS")) {
            // This action only logs; no state changes.
            Log.d(TAG, "[UPLOAD_STATUS]");
        } else if (action.equals("com.htc.zero.UPLOAD_PROFILE_PHOTO")) {
            Log.d(TAG, "[UPLOAD_PROFILE_PHOTO]");
            Intent i = new Intent();
            i.setClassName("com.htc.zero", "com.htc.studio.software.upload.service.UploadService");
            i.setAction("ACTION_FACTORY");
            bindService(i, new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    final Bundle bundle = intent.getExtras();
                    // The old avatar id is read before the upload, so the server copy can be
                    // deleted once the new file has its own id.
                    final String oldAvatarId = ZeroSettings.getInstance(mContext).getMyAvatarId();
                    String imagePath = bundle.getString("com.htc.zero.extras.PHOTO");

                    Bitmap myBitmap = null;
                    // A path containing ".mp4" or ".3gp" anywhere is treated as a video and gets a
                    // thumbnail frame; anything else is decoded as an image. Either way a null
                    // bitmap ends the upload here.
                    if (imagePath.contains(".mp4") || imagePath.contains(".3gp")) {
                        myBitmap = FeedManager.createVideoThumbnail(imagePath);

                    } else {
                        myBitmap = BitmapFactory.decodeFile(imagePath);
                    }
                    if (myBitmap == null) {
                        Log.e(TAG, "unable to decode profile photo: " + imagePath);
                        return;
                    }

                    // Fixed name in the app's private files directory, so each profile upload
                    // overwrites the last uploading copy.
                    final String fName = "user_pic_uploading.png";
                    final File file = new File(mContext.getFilesDir(), fName);

                    // Width times height is only the starting capacity of the stream, and it grows
                    // as needed. For example, a 200 x 200 bitmap starts with a 40000-byte buffer.
                    final int size = myBitmap.getWidth() * myBitmap.getHeight();
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                    try {
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapdata = baos.toByteArray();

                        final FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    // Only onProgress does anything. Size, byte, start and state callbacks are
                    // ignored.
                    final UploadService.ProgressListener listener =
                    new UploadService.ProgressListener() {

                        @Override
                        @SuppressWarnings("unused")
                        public void onSize(final long size) {
                        }

                        @Override
                        public void onBytesSent(final long nBytes, final long totalNumberBytes) {
                        }

                        @Override
                        public void onStart(final Object internalId) {
                        }

                        @Override
                        public void onStateChanged(final Object internalId, int step) {
                        }

                        @Override
                        public void onProgress(final Object internalId,
                                final UploadService.Progress eProgress, final int n1,
                                String jsonResult) {
                            Log.d(TAG, "[onProgress]::" + eProgress);

                            // On COMPLETE the server's file_id becomes the new avatar. It is
                            // posted in the profile, stored in settings, swapped into the local
                            // picture file, and then the previous server file is deleted.
                            if (eProgress == UploadService.Progress.COMPLETE) {
                                try {
                                    JSONObject reader = new JSONObject(jsonResult);
                                    String myAvatarId = reader.getString("file_id");

                                    // The profile body is built by string concatenation around the
                                    // file id returned by the upload.
                                    ServerApi.getInstance(mContext).postMyProfile(null,
                                            "{\"avatar_file_id\": \"" + myAvatarId + "\"}");

                                    // The new id is saved before the file swap. The rename below
                                    // runs only if deleting the current picture file succeeded; if
                                    // that file is absent, the new PNG stays under its uploading
                                    // name.
                                    ZeroSettings
                                            .getInstance(mContext).setMyAvatarId(myAvatarId);

                                    // Update the picture file path...
                                    if (new File(ZeroSettings.getInstance(mContext)
                                            .getMyPictureFilePath()).delete()) {
                                        Log.i(TAG,
                                                "Remove avatar file: "
                                                        + ZeroSettings.getInstance(mContext)
                                                                .getMyPictureFilePath());
                                        File tmpFile = new File(file.toString());
                                        if (tmpFile
                                                .renameTo(new File(ZeroSettings
                                                        .getInstance(mContext)
                                                        .getMyPictureFilePath()))) {
                                            Log.i(TAG,
                                                    "Rename file: "
                                                            + ZeroSettings
                                                                    .getInstance(mContext)
                                                                    .getMyPictureFilePath());
                                        } else {
                                            Log.e(TAG, "Failed to rename file:");
                                            Log.e(TAG, "FROM: " + file.toString());
                                            Log.e(TAG,
                                                    "TO_: "
                                                            + ZeroSettings
                                                                    .getInstance(
                                                                            mContext)
                                                                    .getMyPictureFilePath());
                                        }
                                    }

                                    // Without a previous avatar id there is nothing to delete on
                                    // the server.
                                    if (null != oldAvatarId
                                            && !TextUtils.isEmpty(oldAvatarId)) {
                                        // Remove old version...
                                        Log.i(TAG, "Removing old avatar: " + oldAvatarId);
                                        ServerApi.getInstance(mContext).deleteFile(null,
                                                oldAvatarId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (eProgress == UploadService.Progress.ERROR) {

                                // An upload error is only logged. Settings and the local picture
                                // stay unchanged.
                                final String err = jsonResult;
                                if (err != null) {
                                    Log.e(TAG, "ERROR: " + err);
                                }
                            }
                        }
                    };

                    ServerApi.getInstance(mContext).uploadProfilePhotoToServer(
                            bundle, imagePath, listener, service);
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                }
            }, Context.BIND_AUTO_CREATE);
        } else if (action.equals("com.htc.zero.GET_NEW_COMMENT")) {
            // "id" carries the share id and "name" carries the commenter text that
            // notifyReceiveComment stores and shows.
            String shareId = intent.getStringExtra("id");
            String message = intent.getStringExtra("name");

            List<String> shareIdList = new ArrayList<String>();
            shareIdList.add(shareId);

            // The content of the getShares result is not used. Any result triggers the comment
            // notification, and a cancel shows nothing.
            ServerApi.getInstance(mContext).getShares(
                    new ApiTaskListener() {
                        @Override
                        public void onResult(String result) {
                            notifyReceiveComment(shareId, message, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, shareIdList);
        }

        // With START_NOT_STICKY the system does not restart the service after killing it, so the
        // in-memory maps above are lost.
        return START_NOT_STICKY;
    }

    /**
     * Returns null for an empty or null path. Otherwise the type is chosen by substring:
     * "/x/clip.mp4" becomes "video" and "/x/a.jpg" becomes "photo". The file status is always set
     * to false.
     */
    MediaItem prepareCoverItem(String coverPath) {
        MediaItem ret = null;
        if (!TextUtils.isEmpty(coverPath)) {
            ret = new MediaItem();
            ret.setPath(coverPath);
            if (coverPath.contains(".mp4") || coverPath.contains(".3gp")) {
                ret.setItemType("video");
            } else {
                ret.setItemType("photo");
            }
            ret.setFileStatus(false);
        }
        return ret;
    }

    void uploadFiles(IBinder service, Bundle bundle) {
        Log.d(TAG, "[uploadFiles]");

        // A missing collaborate id becomes "", which makes the upload a new share.
        String cid = bundle.getString("collaborate_id", "");
        Log.d(TAG, "[START_SHARE][collaborate]::" + cid);

        // The notification id comes from the collaborate id and then keys every per-upload map.
        // The progress notification starts with the current time in milliseconds as its text.
        int notificationId = mNotificationManager.createNotificationId(cid);
        mNotificationManager.issueProgressNotification(notificationId, "" + System.currentTimeMillis());
        mNotificationManager.updateTitle(notificationId, getString(R.string.sn_preparing));
        mNotificationManager.updateProgress(notificationId, 0);

        CollaborateEvent cEvent = mCollaborationHelper.getCollaborateEventByCollaborateId(cid);
        // The upload counts as a collaboration only if the id is non-empty and a local event
        // exists for it. A non-empty id with no stored event is handled like a new share.
        boolean isCollaborate = ((!TextUtils.isEmpty(cid) && cEvent != null) ? true : false);
        if (!isCollaborate) {
            // A new share's temporary id, kept before the record is added (the feed reads an empty
            // collaborate id as removed media). uploadFiles2 tests ids with contains("temp") to
            // treat an event as a collaboration not yet created on the server.
            mCollaborateIdMap.put(notificationId, "temp" + System.currentTimeMillis());
        } else {
            // Clips added to a collaboration keep its own id, for the same reason.
            mCollaborateIdMap.put(notificationId, cid);
        }

        // Progress 0 maps to status 5, so sendRecordToFeedManagerDB adds a new feed record right
        // away. At this point only the collaborate id map has an entry for this notification.
        sendUploadingStatus(notificationId, 0, "", -1, bundle);

        ArrayList<String> videoClipPathList = new ArrayList<String>();
        // The extra is a JSON array of path strings. A parse failure is logged and leaves the list
        // empty, so no clips are uploaded separately.
        String videoClipsPathsJsonStr = bundle.getString("com.htc.zero.extras.VIDEO_CLIP_PATHS");
        if (videoClipsPathsJsonStr != null) {
            try {
                String[] videoClipPaths = new Gson().fromJson(videoClipsPathsJsonStr,
                        String[].class);
                Collections.addAll(videoClipPathList, videoClipPaths);
            } catch (final Exception e) {
                Log.w(TAG, e.toString());
            }
        }

        // The collaboration path calls uploadFiles2 directly on the thread that delivered the
        // service connection. New shares do their playlist and clip work on a pool thread instead.
        if (isCollaborate) {
            ArrayList<PlayListItem> inputPlayList = ShareUtils
                    .getPlayList(bundle.getString(Intent.EXTRA_STREAM));
            // A local flag that is always false here, passed to uploadFiles2.
            boolean isUploadCollection = false;
            uploadFiles2(service, bundle, inputPlayList, null, videoClipPathList,
                    isUploadCollection,
                    notificationId,
                    cEvent);

        } else {

            Handler handler = new Handler();
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before doInBackground, so 40 percent shows before
                    // any clip upload starts.
                    mNotificationManager.updateProgress(
                            notificationId, 40);
                }

                @Override
                protected Void doInBackground(Void... params) {

                    ArrayList<PlayListItem> inputPlayList = ShareUtils.getPlayList(
                            bundle.getString(Intent.EXTRA_STREAM));
                    // Upload all Video Clip Files to server;
                    if (videoClipPathList.size() > 0) {
                        // Progress moves from 41 to 60 around the blocking clip upload. The file
                        // names of the uploaded clips, converted by upgradeConvertedVideoNames,
                        // then replace the local paths passed to uploadFiles2.
                        mNotificationManager.updateProgress(notificationId, 41);
                        ShareUtils.uploadFiles(mContext, service, videoClipPathList);
                        mNotificationManager.updateProgress(notificationId, 60);
                        ArrayList<String> successfullyUploadedFileNames = ShareUtils
                                .getFileNames(mContext, videoClipPathList);
                        ArrayList<String> uploadedFileNames = ShareUtils
                                .upgradeConvertedVideoNames(successfullyUploadedFileNames);

                        uploadFiles2(
                                service, bundle, inputPlayList, null, uploadedFileNames, false,
                                notificationId,
                                cEvent);
                    } else {
                        // With no clips, the empty path list is passed on unchanged.
                        uploadFiles2(
                                service, bundle, inputPlayList, null, videoClipPathList, false,
                                notificationId,
                                cEvent);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Both callers pass null for cleanedPlayList and false for isUploadCollection. The branch
     * taken depends on whether an existing collaboration event was supplied.
     */
    void uploadFiles2(final IBinder service,
            final Bundle bundle, ArrayList<PlayListItem> inputPlayList,
            ArrayList<PlayListItem> cleanedPlayList,
            ArrayList<String> uploadedFileNames,
            boolean isUploadCollection,
            final int notificationId,
            CollaborateEvent collaborateEvent) {
        Log.d(TAG, "[uploadFiles2]");

        final String coverPrismName = bundle.getString("collection_cover_path_prism");
        final String cid = bundle.getString("collaborate_id", "");
        // The same test as in uploadFiles, repeated here because this method is also reached from
        // the background task.
        boolean isCollaborate = ((!TextUtils.isEmpty(cid) && collaborateEvent != null) ? true
                : false);

        ArrayList<Collaborator> invitees = new ArrayList<Collaborator>();
        // Any failure reading or converting friend_list, such as a missing or mistyped extra,
        // leaves the invitee list empty instead of stopping the upload.
        try {
            ArrayList faceList = (ArrayList) bundle.getSerializable("friend_list");
            invitees.addAll(CollaborateUtils.getInviteCollaborators(faceList));

        } catch (Exception e) {
            Log.e(TAG, "get Invitee list error!");
        }

        // PostInfo is built from the start intent's extras and gets the invitees now. The post
        // listeners carry it on until shareCreated saves it for the delayed post.
        DelayPostHelper.PostInfo postInfo = new DelayPostHelper.PostInfo(bundle);
        postInfo.setInvitationList(invitees);

        // The privacy is "public" only when the boolean extra is true; a missing extra gives
        // "private".
        final String myPrivacy = (bundle.getBoolean("public", false) ? "public"
                : "private");

        if (!isCollaborate) {
            // The temporary id uploadFiles put in the map for this upload.
            final String tmpProjectId = mCollaborateIdMap.get(notificationId);
            // Registered in the maps only inside the async callback below, once the media items
            // exist.
            final CEUploadBroker uploadBroker = new CEUploadBroker(mContext, service);

            // getUriListFromPlayLists records the playlist positions that produced no URI. The
            // callback later puts null placeholders at those positions so media indexes still
            // match the playlist.
            final ArrayList<Integer> missingIndex = new ArrayList<Integer>();

            ArrayList<Uri> photoArray = ShareUtils.getUriListFromPlayLists(this, inputPlayList,
                    cleanedPlayList, missingIndex);

            // MediaItem creation is asynchronous. All the remaining steps for a new share happen
            // in onComplete, tagged with the temporary project id.
            MediaItemProvider.getMediaItems(mContext,
                    photoArray, tmpProjectId, new MediaItemsListener() {
                        @Override
                        public void onComplete(ArrayList<MediaItem> list) {
                            // getMediaItems reports no error code.
                            int errCode = 0;

                            // A null or empty item list only removes the notification. The feed
                            // record added with status 5 is left as it is.
                            if (list == null) {
                                Log.d(TAG, "the MediaItem list is null!");
                                mNotificationManager.cancel(notificationId);
                            } else {
                                if (list.size() == 0) {
                                    Log.d(TAG, "user delete all video clips, cancel the action.");
                                    mNotificationManager.cancel(notificationId);
                                } else if (list.size() == 1 && errCode == 102) {
                                    Log.d(TAG,
                                            "user delete video clip, and there is only 1 video left, cancel the action.");
                                    mNotificationManager.cancel(notificationId);
                                } else {
                                    // Builds the event under the temporary id. The id from the
                                    // server's answer replaces it later in the post step.
                                    CollaborateEvent newEvent = ShareUtils.makeCollaborateEvent(
                                            service,
                                            tmpProjectId,
                                            false,
                                            bundle,
                                            list);
                                    // Each add at an index shifts the later elements, so ascending
                                    // indexes rebuild the original layout. For example, missing
                                    // [1,3] with media [a,b,c] gives [a,null,b,c], then
                                    // [a,null,b,null,c].
                                    for (Integer i : missingIndex) {
                                        newEvent.getMedia().add(i, null);
                                    }

                                    // Invitees are added to the event only when the invite
                                    // indicator from PostInfo is 1.
                                    if (postInfo.getInviteInd() == 1) {
                                        newEvent.addCollaborators(invitees);
                                    }

                                    String myLast = ZeroSettings.getInstance(mContext)
                                            .getMyProfileLastName();
                                    String myFirst = ZeroSettings.getInstance(mContext)
                                            .getMyProfileFirstName();
                                    // The owner fields are set only when both names are present.
                                    // For last "Lee" and first "Ann", the owner becomes "Lee Ann"
                                    // and the owner id becomes "Ann;Lee".
                                    if (TextUtils.isEmpty(myLast)
                                            || TextUtils.isEmpty(myFirst)) {
                                        Log.e(TAG,
                                                "get empty owner name format String.");
                                    } else {
                                        newEvent.setOwner(String.format("%s %s",
                                                myLast, myFirst));
                                        newEvent.setOwnerId(String.format("%s;%s",
                                                myFirst, myLast));
                                        newEvent.setOwnerIcon("");
                                    }

                                    newEvent.setTitle(bundle.getString("collaboration_title", ""));
                                    newEvent.setPrivacy(myPrivacy);

                                    // The same list is passed as both the raw and the clipped
                                    // playlist, so the reference check in
                                    // prepareShareEventOnlyMyItems skips the KuatoScript rewrite.
                                    ShareEvent shareEvent = prepareShareEventOnlyMyItems(
                                            newEvent, bundle,
                                            ShareUtils.getMediaItemListFromPlayList(
                                                    mContext, inputPlayList,
                                                    newEvent),
                                            inputPlayList, inputPlayList);

                                    // Registered as in the collaborate branch, so the post
                                    // step and CANCEL_UPLOAD find this upload; the temporary id
                                    // is the one the server's answer replaces.
                                    mUploadBrokerMap.put(notificationId, uploadBroker);
                                    // The project id map holds the temporary id, which is what the
                                    // feed record reports until the server replies.
                                    mProjectIdMap.put(notificationId, tmpProjectId);
                                    uploadBroker.upload(newEvent, getUploadBrokerProgressLitener(
                                            notificationId, shareEvent, uploadBroker, postInfo,
                                            service, uploadedFileNames));
                                }
                            }
                        }
                    });
        } else {
            UploadBroker uploadBroker = null;

            // A "temp" marker in the id means the collaboration does not exist on the server yet.
            // In that case the create broker uploads the whole event; otherwise the share-event
            // broker uploads only this user's share.
            boolean isCreateCollab = collaborateEvent.getCollaborateId().contains("temp");
            if (isCreateCollab) { // is Create Collaborate Upload
                uploadBroker = new CEUploadBroker(mContext, service);
            } else { // is Share Event Upload
                uploadBroker = new SEUploadBroker(mContext, service);
            }

            // add current broker to the Map
            mUploadBrokerMap.put(notificationId, uploadBroker);

            ShareEvent shareEvent = null;

            if (isCreateCollab) {

                // On creation, the invitees are added to the collaboration whenever there are any,
                // without checking the invite indicator.
                if (invitees != null && invitees.size() != 0) {
                    collaborateEvent.addCollaborators(invitees);
                }

                collaborateEvent.setTitle(bundle.getString("collaboration_title", ""));
                collaborateEvent.setPrivacy(myPrivacy);

                List<MediaItem> currentItems = ShareUtils.getMediaItemListFromPlayList(mContext,
                        inputPlayList, collaborateEvent);

                shareEvent = prepareShareEventOnlyMyItems(collaborateEvent, bundle, currentItems,
                        inputPlayList, inputPlayList);

                uploadBroker.upload(collaborateEvent,
                        getUploadBrokerProgressLitener(notificationId, shareEvent, uploadBroker,
                                postInfo, service,
                                uploadedFileNames));

            } else { // update Collaborate
                // Updating an existing collaboration uploads only the share event. The user's id
                // comes from the event owner, or from the user's own collaborator entry when the
                // owner is empty.
                List<MediaItem> userItems = ShareUtils.getMediaItemListFromPlayList(mContext,
                        inputPlayList, collaborateEvent);
                mMyUserXid = TextUtils.isEmpty(collaborateEvent.getOwner()) ? CollaborateUtils
                        .getMyself(collaborateEvent).getId() : collaborateEvent.getOwner();
                shareEvent = prepareShareEventOnlyMyItems(collaborateEvent, bundle, userItems,
                        inputPlayList,
                        inputPlayList);
                uploadBroker
                        .upload(shareEvent,
                                getUploadBrokerProgressLitener(notificationId, shareEvent,
                                        uploadBroker, postInfo, service,
                                        uploadedFileNames));
            }

            // Once the upload has started, every map the feed record needs is filled. This
            // overwrites the id stored in uploadFiles with the bundle's collaborate id.
            mCollaborateIdMap.put(notificationId, cid);
            mProjectIdMap.put(notificationId, collaborateEvent.getCollaborateId());
            mShareCoverMap.put(notificationId, new Gson().toJson(shareEvent.getCover()));
            // The SQL filter covers every playlist path, not only the items this user owns.
            setupSqlWhereString(notificationId, inputPlayList);
            mThemeMap.put(notificationId, shareEvent.getTheme());
            mDescriptionMap.put(notificationId, shareEvent.getDescription());

            // Progress 1 maps to status 7, which adds the feed record only after the server
            // profile check in sendRecordToFeedManagerDB passes.
            sendUploadingStatus(notificationId, 1, "", -1, bundle);
        }
    }

    /**
     * Wraps everything the post step needs (notification id, share event, broker, uploaded names,
     * binder and post info) in one listener for the broker.
     */
    UploadProgressListener getUploadBrokerProgressLitener(
            final int notificationId, final ShareEvent shareEvent,
            final UploadBroker uploadBroker, final DelayPostHelper.PostInfo postInfo,
            final IBinder service, final ArrayList<String> uploaded) {

        // ShareUploadProgressListener turns the broker's progress into the notification and posts the share.
        return new ShareUploadProgressListener(this, notificationId, shareEvent, uploadBroker, uploaded, service,
                postInfo);
    }

    void postCollaborateEventToServer(CollaborateEvent collaborateEvent, final ShareEvent shareEvent,
            final int notificationId, final DelayPostHelper.PostInfo postInfo) {
        Log.d(TAG, "[postCollaborateEventToServer]");

        // A missing collaborate id entry means CANCEL_UPLOAD ran during the upload, so only the
        // notification is removed and nothing is posted.
        if (mCollaborateIdMap.get(notificationId) == null) {
            Log.d(TAG, "user cancelled this process.");
            mNotificationManager.cancel(notificationId);
        } else {

            // Progress 90 is not one of the switch cases in sendUploadingStatus, so it is recorded
            // with the default status 1.
            mNotificationManager.updateProgress(notificationId, 90);
            sendUploadingStatus(notificationId, 90, "", -1, null);

            // This id is read before the request, because the listener needs the id the event had
            // before the server assigned its own.
            final String cid = collaborateEvent.getCollaborateId();
            // The share is posted once the server answers the collaboration with its own id.
            ShareRequests.getInstance(mContext).sendCollaborationToServer(
                    new CollaborateEventPostListener(this, notificationId, shareEvent, cid, postInfo),
                    collaborateEvent);
        }
    }

    void postShareToServer(ShareEvent shareEvent, final int notificationId,
            final DelayPostHelper.PostInfo postInfo) {
        Log.d(TAG,
                "[postShareToServer]");

        // Same cancellation check as in postCollaborateEventToServer. An entry deleted by
        // CANCEL_UPLOAD stops the post here.
        if (mCollaborateIdMap.get(notificationId) == null) {
            Log.d(TAG, "user cancelled this process.");
            mNotificationManager.cancel(notificationId);
        } else {
            // The collaborate id currently in the map, which may have been updated after the
            // collaboration post, goes into PostInfo for the delayed post.
            postInfo.setCollaborateId(mCollaborateIdMap.get(notificationId));

            mNotificationManager.updateProgress(notificationId, 95);
            sendUploadingStatus(notificationId, 95, "", -1, null);

            List<MediaItem> completeList = new ArrayList<MediaItem>();
            // Other users' items come first, then this user's. This needs a list stored under the
            // share's collaborate id by prepareShareEventOnlyMyItems.
            completeList.addAll(mNotMyItemsMap.get(shareEvent.getCollaborateId()));
            completeList.addAll(shareEvent.getShareList());
            shareEvent.setShareList(completeList);

            // A null payload means the event could not be converted. That gives an error
            // notification with code 101 and progress 900; with errorCode -1, sendUploadingStatus
            // records status 4 and error 101.
            String payload = ShareUtils.convertToShareAPIPayload(shareEvent, mMyUserXid, this);
            Log.d(TAG, "share api payload:: " + payload);

            if (payload != null) {
                ShareRequests.getInstance(mContext).sendShareEventToServer(
                        new SharePostListener(this, notificationId, postInfo, shareEvent), payload);
            } else {
                Log.e(TAG, "Error on ShareUtils.convertToShareAPIPayload()");
                mNotificationManager.issueErrorNotification(
                        ShareUtils.getErrorNotificationTitle(mContext, shareEvent),
                        mContext.getString(R.string.sn_share_contains_unsupported_content),
                        notificationId, 101);
                sendUploadingStatus(notificationId, 900, "", -1, null);
            }
        }
    }

    /**
     * Polling is stopped first, so the repeating timeout alarm does not fire again once the
     * delayed post is handled.
     */
    void postToDestinations(String shareId) {
        if (shareId == null) {
            Log.d(TAG, "delay post, but share ID is null, quit.");
        } else {
            stopPollingShareStatus(mContext, shareId);

            // delay post action
            if (mDelayPostActionList.contains(shareId)) {
                Log.d(TAG, "delay post action is already done.");
            } else {
                mDelayPostActionList.add(shareId);
                synchronized (mDelayPostLock) {
                    DelayPostHelper delayPostHelper = new DelayPostHelper(
                            mContext);
                    int notification_id = delayPostHelper
                            .queryNotificationId(shareId);

                    Log.d(TAG, "delay post find notification ID = "
                            + notification_id);

                    // A notification id of 0 from the delay-post database means no record was
                    // saved for this share, so nothing changes.
                    if (notification_id == 0) {
                        Log.d(TAG, "no record in db!");
                    } else {
                        // The post result has three handled values. -1 means no record (feed
                        // status 4, error 101). 1 means posting destinations exist, so the
                        // complete notification is dropped and status 3 is set. 0 means no
                        // destinations, so the complete notification is shown and status 3 is set.
                        int result = delayPostHelper.startPostProcess(shareId);
                        // The "" default covers a notification id that this instance never saw,
                        // for example after the service was recreated.
                        String collaborate_id = mCollaborateIdMap.get(
                                notification_id, "");

                        Log.d(TAG, "delay post result:: " + result);
                        if (result == -1) {
                            Log.d(TAG, "no record in db!");
                            mNotificationManager.cancel(notification_id);
                            FeedManager.updateFeedRecord(mContext,
                                    notification_id,
                                    4,
                                    101,
                                    shareId,
                                    collaborate_id, null, null, null, null,
                                    null);
                        } else if (result == 1) {
                            Log.d(TAG,
                                    "has posting destination, cancel original complete notification");
                            mNotificationManager.cancel(notification_id);
                            FeedManager.updateFeedRecord(mContext,
                                    notification_id,
                                    3, -1, shareId,
                                    collaborate_id, null, null, null, null,
                                    null);
                        } else if (result == 0) {
                            Log.d(TAG,
                                    "no posting destination, just show complete notification");
                            mNotificationManager.issueCompleteNotification(
                                    notification_id, shareId);
                            FeedManager.updateFeedRecord(mContext,
                                    notification_id,
                                    3, -1, shareId,
                                    collaborate_id, null, null, null, null,
                                    null);
                        }
                    }

                }
            }
        }
    }

    /**
     * Splits the items into the user's own and other users' items, stores the others in
     * mNotMyItemsMap, and builds the ShareEvent from the user's items plus music, cover, title,
     * description, script, theme and playlist taken from the bundle.
     */
    ShareEvent prepareShareEventOnlyMyItems(CollaborateEvent newEvent, Bundle bundle,
            List<MediaItem> items, ArrayList<PlayListItem> rawPlayListItems,
            ArrayList<PlayListItem> clips) {
        ShareEvent shareEvent = new ShareEvent();
        // Ownership is decided against the id of the user's own collaborator entry in the event.
        String myId = CollaborateUtils.getMyself(newEvent).getId();
        String projId = newEvent.getCollaborateId();
        List<MediaItem> allList = newEvent.getAllMediaItems();

        List<MediaItem> myItemsList = new ArrayList<MediaItem>();
        List<MediaItem> notMyItemsList = new ArrayList<MediaItem>();

        // Server file ids are filled in before the split, so both lists keep the ids found in the
        // event or in FilePortal.
        fillAllFileId(items, allList);

        for (MediaItem item : items) {
            // An item whose user id is null counts as the user's own. Only a non-null id that
            // differs from myId marks an item as belonging to someone else.
            if (item.getUserXid() != null && !item.getUserXid().equals(myId)) {
                notMyItemsList.add(item);
            } else {
                myItemsList.add(item);
            }
        }

        // Replaces any earlier list for the same project id, so the most recent preparation
        // decides what postShareToServer merges back.
        mNotMyItemsMap.put(projId, notMyItemsList);

        shareEvent.setShareList(myItemsList); // set MediaItem list

        // Set music file or not, default = ""
        String filePath = bundle.getString("music", "");
        // Music is added only when a path is given. Its start and end come from separate extras
        // and default to 0.
        if (!TextUtils.isEmpty(filePath)) {
            MediaItem musicItem = new MediaItem();
            musicItem.setPath(filePath);
            musicItem.setItemType("audio");
            musicItem.setFileStatus(false);
            shareEvent.setMusic(musicItem);
        }

        shareEvent.setStart(bundle.getInt("music_start", 0));
        shareEvent.setEnd(bundle.getInt("music_end", 0));
        shareEvent.setAudioIncludedStatus(bundle.getBoolean("audio_included", false));

        MediaItem coverItem = prepareCoverItem(bundle.getString("collection_cover_path_prism", ""));
        // Without a cover path, the user's first item is the cover. This requires at least one
        // item of the user's own.
        if (coverItem == null) {
            // use my first item as the cover.
            coverItem = myItemsList.get(0);
        }
        shareEvent.setCover(coverItem);
        shareEvent.setCollaborateId(newEvent.getCollaborateId());
        shareEvent.setTitle(bundle.getString("collaboration_title", ""));
        shareEvent.setDescription(bundle.getString("description", ""));

        String script = bundle.getString("script", "");
        // This is a reference comparison, not content equality. Every caller in this class passes
        // the same list twice, so the script stays unchanged.
        if (rawPlayListItems != clips) {
            script = updateKuatoScript(script, rawPlayListItems, clips);
        }
        shareEvent.setScript(script);
        shareEvent.setTheme(bundle.getString("theme", ""));

        shareEvent.setPlaylist(clips);

        return shareEvent;
    }

    /**
     * Rewrites a KuatoScript JSON so its media ids point to trimmed clips. The raw and clipped
     * playlists are paired by index; each raw path that differs from its clip maps to that clip.
     * The ids in content events, content selections and mediaItemIds are then replaced. Scripts
     * without "mediaItemIds" are returned untouched.
     */
    public static String updateKuatoScript(String kuatoScriptJson, ArrayList<PlayListItem> rawPlayListItems,
            ArrayList<PlayListItem> clips) {
        String kuatoScriptJson_new = kuatoScriptJson;
        // update KuatoScript to point to the possibly-edited videos
        if (kuatoScriptJson != null && kuatoScriptJson.contains("mediaItemIds")) {
            // Any failure, including a clips list shorter than the raw list or a script that does
            // not parse, is caught below and returns the original JSON.
            try {
                Log.d(TAG, "Begin updating the KuatoScript: " + kuatoScriptJson);

                HashMap<String, PlayListItem> item_id_map = new HashMap<String, PlayListItem>();

                final int numRawPlayListItems = rawPlayListItems.size();
                String rawPlayListItemPath;
                String clippedPlayListItemPath;
                PlayListItem clippedPlayListItem;
                for (int i = 0; i < numRawPlayListItems; i++) {

                    rawPlayListItemPath = rawPlayListItems.get(i).getPath();
                    clippedPlayListItemPath = clips.get(i).getPath();
                    clippedPlayListItem = clips.get(i);

                    // Only changed paths are mapped. For example, raw "/v/a.mp4" paired with clip
                    // "/v/a_trim.mp4" maps the first to the second, while an unchanged path is
                    // left out.
                    if (rawPlayListItemPath != null && !rawPlayListItemPath
                            .equals(clippedPlayListItemPath)) {
                        item_id_map.put(rawPlayListItemPath, clippedPlayListItem);
                        Log.d(TAG, dumpPlayListItem(rawPlayListItems.get(i)) + " will be updated by "
                                + dumpPlayListItem(clips.get(i)));
                    }
                }

                final KuatoScript kuatoScript = new Gson().fromJson(kuatoScriptJson,
                        KuatoScript.class);
                PlayListItem clippedVideoToPlay;
                KuatoScript.ContentEvent contentEvent;
                PlayListItem clippedVideo;
                if (kuatoScript.contentEvents != null) {
                    Log.d(TAG, "[KuatoScript.contentEvents]");

                    // contentEvents[contentEvent{from,to,segmentEvent{mediaItemClientIds}}]
                    // populate each array element event
                    for (int eventIdx = 0; eventIdx < kuatoScript.contentEvents
                            .size(); eventIdx++) {
                        // Each content event can have up to three segments (from, segmentEvent and
                        // to), and each one present is rewritten the same way.
                        contentEvent = kuatoScript.contentEvents.get(eventIdx);
                        if (contentEvent.from != null) {
                            Log.d(TAG, "[KuatoScript.contentEvents.from]");
                            replaceSegment(contentEvent.from, item_id_map);
                        }
                        if (contentEvent.segmentEvent != null) {
                            Log.d(TAG, "[KuatoScript.contentEvents.segmentEvent]");
                            replaceSegment(contentEvent.segmentEvent, item_id_map);
                        }
                        if (contentEvent.to != null) {
                            Log.d(TAG, "[KuatoScript.contentEvents.to]");
                            replaceSegment(contentEvent.to, item_id_map);
                        }
                    }
                }

                if (kuatoScript.mediaItemContentSelections != null) {
                    Log.d(TAG, "[KuatoScript.mediaItemContentSelections]");
                    // mediaItemContentSelections[mediaItemContentSelection{itemId}]
                    for (KuatoScript.MediaItemContentSelections mediaItemContentSelection : kuatoScript.mediaItemContentSelections) {
                        // A selection whose item id matches a changed path takes the clip's path,
                        // and its start time becomes the clip's start time.
                        clippedVideoToPlay = item_id_map.get(mediaItemContentSelection.itemId);

                        if (clippedVideoToPlay != null) {
                            // update itemId and selectionStartMs
                            mediaItemContentSelection.itemId = clippedVideoToPlay.getPath();
                            mediaItemContentSelection.selectionStartMs = clippedVideoToPlay
                                    .getStartTime();
                        }
                    }
                }
                // Each id in mediaItemIds is replaced in place by the clip path when it was
                // mapped.
                if (kuatoScript.mediaItemIds != null) {
                    Log.d(TAG, "[KuatoScript.mediaItemIds]");
                    for (int mediaItemIdIterator = 0; mediaItemIdIterator < kuatoScript.mediaItemIds
                            .size(); mediaItemIdIterator++) {
                        clippedVideo = item_id_map.get(kuatoScript.mediaItemIds
                                .get(mediaItemIdIterator));
                        if (clippedVideo != null) {
                            kuatoScript.mediaItemIds.set(mediaItemIdIterator, clippedVideo.getPath());
                        }
                    }
                }

                // Gson escapes HTML characters such as '<' or '=' by default. Turning that off
                // writes paths in the script exactly as they are.
                kuatoScriptJson_new = new GsonBuilder().disableHtmlEscaping().create().toJson(kuatoScript);

                Log.d(TAG, "End updating the KuatoScript: " + kuatoScriptJson_new);
            } catch (final Throwable e) {
                Log.e(TAG, "Exception updating the KuatoScript with video clip paths", e);
            }
        }

        return kuatoScriptJson_new;
    }

    private static String dumpPlayListItem(PlayListItem item) {
        if (item == null) {
            return "PlayListItem - null";
        }

        return "PlayListItem - " + "path: " + item.getPath() + "  startTime: " + item.getStartTime()
                + "  endTime: " + item.getEndTime() + "  duration: " + item.getDuration();
    }

    /**
     * For each segment id that maps to a clip, the id becomes the clip path and the start offset
     * becomes the clip start. When the clip file reports a positive duration, both the media
     * duration and the segment duration become that value in milliseconds, and a later match in
     * the same segment overwrites them.
     */
    private static void replaceSegment(KuatoScript.ContentEvent.BaseSegment baseSegment,
            HashMap<String, PlayListItem> item_id_map) {
        if (baseSegment.mediaItemClientIds != null) {
            PlayListItem clippedVideo;
            // mediaItemClientIds populate
            for (int m = 0; m < baseSegment.mediaItemClientIds.size(); m++) {
                clippedVideo = item_id_map.get(baseSegment.mediaItemClientIds.get(m));
                if (clippedVideo != null) {

                    baseSegment.mediaItemClientIds.set(m, clippedVideo.getPath());
                    baseSegment.mediaStartOffsetMs = clippedVideo.getStartTime();
                    long videoDuration = MediaFileUtils.getMediaFileDurationInMs(clippedVideo.getPath());
                    if (videoDuration > 0) {
                        baseSegment.mediaDurationMs = baseSegment.segmentDurationMs = (int) videoDuration;
                    }
                }
            }
        }
    }

    /**
     * For paths "/a/x.mp4" and "/b/it's.jpg", this builds "_data in ('/a/x.mp4','/b/it''s.jpg')".
     * A null path becomes the text 'null'.
     */
    void setupSqlWhereString(int notificationId, ArrayList<PlayListItem> inputPlayList) {
        if ((inputPlayList != null) && (inputPlayList.size() != 0)) {
            String where = "";
            for (PlayListItem item : inputPlayList) {
                // escape quotes so a path cannot break the SQL literal
                where += String.format(",'%s'", String.valueOf(item.getPath()).replace("'", "''"));
            }

            // remove the first comma
            where = where.substring(1);
            where = String.format("_data in (%s)", where);
            // An empty or null playlist stores nothing, so sendUploadingStatus reads a null clause
            // for this notification.
            mSqlWhereStringMap.put(notificationId, where);
        } else {
            Log.e(TAG, "no any PlayListItem in the playlist");
        }
    }

    /**
     * Records the progress and turns it into a feed status. 0 gives 5, 1 gives 7, 101 gives 2, 900
     * gives 4 and 1000 gives 6; any other value, such as 90 or 95, gives 1. Only 900 sets an error
     * code: 20001 becomes 102, -2 becomes 107, and anything else becomes 101.
     */
    void sendUploadingStatus(int notificationId, int progress, String shareId, int errorCode,
            Bundle extraBundle) {
        Log.d(TAG, String.format("notification id:: %s, progress:: %s ", notificationId, progress));

        mProgressMap.put(notificationId, progress);

        // Each value may be null when its map has no entry for this notification yet, as at
        // progress 0.
        String projectId = mProjectIdMap.get(notificationId);
        String collaborateId = mCollaborateIdMap.get(notificationId);
        String shareCover = mShareCoverMap.get(notificationId);
        String whereString = mSqlWhereStringMap.get(notificationId);
        String theme = mThemeMap.get(notificationId);
        String description = mDescriptionMap.get(notificationId);

        int status = 1;
        int errCode = -1;
        switch (progress) {
            case 0:
                status = 5;
                break;

            case 1:
                status = 7;
                break;

            case 101:
                status = 2;
                break;

            case 900:
                status = 4;
                if (errorCode == 20001) {
                    errCode = 102;
                } else if (errorCode == -2) {
                    errCode = 107;
                } else {
                    errCode = 101;
                }
                break;

            case 1000:
                status = 6;
                break;

            default:
                break;
        }

        Message msg = new Message();
        msg.what = 1;
        // These keys are read back by sendRecordToFeedManagerDB. "vh_bundle" carries the caller's
        // extras, or null after the upload stage.
        Bundle b = new Bundle();
        b.putInt("feed_id", notificationId);
        b.putString("project_id", projectId);
        b.putString("collaborate_id", collaborateId);
        b.putString("share_id", shareId);

        b.putString("cover_item", shareCover);
        b.putString("sql_where", whereString);
        b.putString("description", description);
        b.putInt("progress", progress);
        b.putInt("share_status", status);
        b.putInt("error_code", errCode);
        b.putString("theme", theme);
        b.putBundle("vh_bundle", extraBundle);

        msg.setData(b);
        sendRecordToFeedManagerDB(b);
    }

    /**
     * Status 5 adds a feed record right away, and status 7 adds one only after the server profile
     * matches the stored profile id. Status 6 updates the status alone, and any other status
     * updates the status, error code and ids of the existing record.
     */
    private void sendRecordToFeedManagerDB(Bundle b) {
        int status = b.getInt("share_status");
        int feed_id = b.getInt("feed_id");
        int error_code = b.getInt("error_code");
        String cover_item = b.getString("cover_item");
        String description = b.getString("description");
        // Gson returns null for a null JSON string, so before the cover map is filled, the
        // record's cover is null.
        MediaItem coverMediaItem = new Gson().fromJson(cover_item, MediaItem.class);

        if (status == 5 || status == 7) {
            // The error title and message resources are looked up by error code. At statuses 5 and
            // 7 the code is always -1.
            FeedItem feedItem = new FeedItem(feed_id, 1,
                    status, error_code,
                    FeedManager.ERROR_TITLE_RES.get(error_code),
                    FeedManager.ERROR_MSG_RES.get(error_code), b.getString("share_id"),
                    b.getString("collaborate_id"), b.getString("project_id"),
                    null,
                    true, b.getBundle("vh_bundle"), b.getString("sql_where"), coverMediaItem);

            ShareFeed sf = new ShareFeed();
            Bundle vh_bundle = b.getBundle("vh_bundle");
            String title = "";
            // The title comes from the start extras' "title", with "" when the bundle or the value
            // is missing.
            if (vh_bundle != null) {
                title = vh_bundle.getString("title");
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
            }

            sf.setLastName(ZeroSettings.getInstance(mContext).getMyProfileLastName());
            sf.setFirstName(ZeroSettings.getInstance(mContext).getMyProfileFirstName());
            sf.setDescription(description);
            sf.setCover(coverMediaItem);
            sf.setTitle(title);
            feedItem.setShareFeed(sf);

            if (status == 5) {
                FeedManager.addFeedRecord(mContext, feed_id, feedItem);
            } else {
                ServerApi.getInstance(mContext).getMyProfile(new ApiTaskListener() {

                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject myProfile = jsonObject.getJSONObject("profile");

                            // The record is added only when the profile id from the server equals
                            // the id stored in settings. A mismatch or a parse failure adds no
                            // feed record.
                            if ((ZeroSettings.getInstance(mContext).getMyProfileId()).equals(
                                    myProfile.get("id"))) {
                                FeedManager.addFeedRecord(mContext, feed_id, feedItem);
                            } else {
                                Log.e(TAG, " The given login access token is invalid.");
                            }
                        } catch (Exception ex) {
                            LogHelper.logError(TAG, ex);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else if (status == 6) {
            Log.d(TAG, String.format("updateFeedRecord:: %s, status:: %s", feed_id, status));
            // A status 6 update passes nulls for every id field, so only the status changes.
            FeedManager.updateFeedRecord(mContext, feed_id,
                    6, -1, null, null, null, null, null, null, null);
        } else {
            Log.d(TAG, String.format("updateFeedRecord:: %s, status:: %s", feed_id, status));
            FeedManager.updateFeedRecord(mContext, feed_id,
                    status,
                    error_code,
                    b.getString("share_id"),
                    b.getString("collaborate_id"),
                    b.getString("project_id"),
                    null,
                    null,
                    null,
                    null);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    /**
     * Fills in missing server file ids. It first looks in a path-to-id map built from all of the
     * event's items, then asks FilePortal by path. Null items are skipped, and an exception on one
     * item does not stop the rest.
     */
    private void fillAllFileId(List<MediaItem> items, List<MediaItem> allList) {

        HashMap<String, String> allFileIdMap = new HashMap<String, String>();
        for (MediaItem item : allList) {
            allFileIdMap.put(item.getPath(), item.getServerFileId());
        }
        for (MediaItem item : items) {
            if (item == null) {
                continue;
            }
            try {
                if (TextUtils.isEmpty(item.getServerFileId())) {
                    // The map can hold null for a path whose event item had no id, and that also
                    // falls through to the FilePortal lookup.
                    String fileId = allFileIdMap.get(item.getPath());
                    if (fileId == null) {
                        fileId = mFilePortal.lookupFileIdByPath(item.getPath());
                    }
                    item.setServerFileId(fileId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the server's share reply. It saves the share id and URL into the delay-post record and
     * starts polling. Even if parsing fails and share_id stays "", the notification still reaches
     * 100 and the feed gets status 2.
     */
    void shareCreated(String result, final int notificationId,
            final DelayPostHelper.PostInfo postInfo) {

        String share_id = "";
        try {
            JSONObject reader = new JSONObject(result);
            share_id = reader.getString("share_id");
            String url = reader.getString("url");

            postInfo.setShareId(share_id);
            postInfo.setShareLink(url);

            DelayPostHelper delayPostHelper = new DelayPostHelper(mContext);
            delayPostHelper.saveDelayPostInfo(postInfo, notificationId);

            // Polling starts only after the delay-post record is saved, so the timeout and
            // delay-post handlers can find the notification id for this share.
            pollingShareStatus(mContext, share_id);
        } catch (Exception ex) {
            LogHelper.logError(TAG, ex);
        }

        mNotificationManager.updateProgress(notificationId, 100);

        sendUploadingStatus(notificationId, 101, share_id, -1, null);
        mNotificationManager.issueProcessingNotification(notificationId);
    }

    /**
     * The share id is added as a category. Intent matching compares categories but ignores extras,
     * so each share gets its own PendingIntent even though every share uses request code 1.
     */
    public static void pollingShareStatus(Context context, String shareId) {
        Log.d(TAG, "[pollingShareStatus]::" + shareId);

        Context appContext = context.getApplicationContext();

        Intent intent = new Intent(appContext, PushMessageReceiver.class);
        intent.setAction("com.htc.zero.DELAY_POST_TIMEOUT");
        intent.putExtra("message", "com.htc.zero.DELAY_POST_TIMEOUT");
        intent.putExtra("share_id", shareId);
        intent.addCategory(shareId);

        // The first check fires three minutes from now.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 3);

        PendingIntent pIntent = PendingIntent.getBroadcast(appContext, 1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        // The first check fires three minutes after the share is created, then every 60000 ms (one
        // minute), until stopPollingShareStatus cancels it. delayPostTimeout cancels it once resolved.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                60000, pIntent);
    }

    /**
     * Rebuilds an intent that matches the polling one in component, action and category. Extras
     * are ignored when PendingIntents are matched, so they are not needed to cancel the alarm.
     */
    public static void stopPollingShareStatus(Context context, String shareId) {
        Log.d(TAG, "[stopPollingShareStatus]::" + shareId);

        Context appContext = context.getApplicationContext();

        Intent intent = new Intent(appContext, PushMessageReceiver.class);
        intent.setAction("com.htc.zero.DELAY_POST_TIMEOUT");
        intent.addCategory(shareId);

        PendingIntent pIntent = PendingIntent.getBroadcast(appContext, 1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    private void delayPostTimeout(final int notification_id, final String share_id) {
        List<String> shareIdList = new ArrayList<String>();
        shareIdList.add(share_id);

        ServerApi.getInstance(mContext).getShares(
                new ApiTaskListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray datas = jsonObject.getJSONArray("datas");

                            for (int i = 0; i < datas.length(); i++) {
                                final JSONObject d = datas.getJSONObject(i);

                                String s_id = d.getString("@id");

                                if (s_id.equals(share_id)) {
                                    // check if all destinations had delay posted
                                    if (isSharePostCompleted(d)) {
                                        Log.d(TAG,
                                                "no need to do server delay post, complete server share");

                                        FeedManager.updateFeedRecord(mContext,
                                                notification_id,
                                                3, -1, null, null, null, null,
                                                null, null,
                                                null);
                                    } else {
                                        Log.d(TAG,
                                                "notification id:: " + notification_id);

                                        mNotificationManager
                                                .cancel(notification_id);
                                        FeedManager.updateFeedRecord(mContext,
                                                notification_id,
                                                4, -1, null, null, null, null,
                                                null, null,
                                                null);
                                        Log.e(TAG,
                                                "delay post timeout, unable complete server share");
                                    }
                                    stopPollingShareStatus(mContext, share_id);
                                    break;
                                }

                            }
                        } catch (Exception ex) {
                            LogHelper.logError(TAG, ex);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    /*
                     * check if server side already posted share to Google+ and Facebook
                     */
                    private boolean isSharePostCompleted(JSONObject d) {
                        // A destination that is disabled counts as done; an enabled one needs a
                        // non-empty array under its key. For example, with only Facebook enabled
                        // and "facebook":[] the result is false. A missing "share_to" throws, is
                        // logged, and also gives false.
                        boolean ret = false;
                        try {
                            JSONObject shareTo = d.getJSONObject("share_to");
                            if (shareTo != null) {
                                boolean share_to_google_plus = false;
                                if (ServerApi.POST_DESTINATION_GOOGLE_PLUS.isEnabled(mContext)) {
                                    if (shareTo.has("google_plus")) {
                                        JSONArray gList = shareTo
                                                .getJSONArray("google_plus");
                                        if ((gList != null) && (gList.length() != 0)) {
                                            share_to_google_plus = true;
                                        }
                                    }
                                } else {
                                    share_to_google_plus = true;
                                }

                                boolean share_to_facebook = false;
                                if (ServerApi.POST_DESTINATION_FACEBOOK.isEnabled(mContext)) {
                                    if (shareTo.has("facebook")) {
                                        JSONArray fList = shareTo
                                                .getJSONArray("facebook");
                                        if ((fList != null) && (fList.length() != 0)) {
                                            share_to_facebook = true;
                                        }
                                    }
                                } else {
                                    share_to_facebook = true;
                                }

                                if (share_to_google_plus && share_to_facebook) {
                                    ret = true;
                                }
                            }
                        } catch (Exception ex) {
                            LogHelper.logError(TAG, ex);
                        }

                        return ret;
                    }
                }, shareIdList);
    }

    /**
     * Stores the new commenter text and then builds the title from the stored list, newest first
     * and without repeats. One name uses the single template and two names use the pair template.
     * Three or more fill {ooo} and {xxx} with the first two names and {num} with the rest; for
     * example, [Cy, Ann, Bob] gives {num} = 1. The hasExtra false case names only the newest
     * commenter.
     */
    void notifyReceiveComment(String shareId, String nameAndCommentList, boolean hasExtra) {
        ZeroSettings prefHelper = ZeroSettings.getInstance(mContext);

        String validServerUri = prefHelper.getServerUri();
        // The share id is appended straight onto the server URI from settings to make the viewer
        // link.
        String uri = validServerUri + shareId;

        saveCommenter(prefHelper, shareId, nameAndCommentList);

        Object[] nameList = getCommenters(prefHelper, shareId);
        String title = "";
        if (nameList != null) {
            if (hasExtra) {

                if (nameList.length == 1) {
                    title = mContext.getString(R.string.sn_commenter_one);
                    title = title.replace("{ooo}", nameList[0].toString());
                } else if (nameList.length == 2) {
                    title = mContext.getString(R.string.sn_commenter_two);
                    title = title.replace("{xxx}", nameList[0].toString());
                    title = title.replace("{ooo}", nameList[1].toString());
                } else {
                    title = mContext.getString(R.string.sn_commenter_multiple);
                    title = title.replace("{ooo}", nameList[0].toString());
                    title = title.replace("{xxx}", nameList[1].toString());
                    title = title.replace("{num}", "" + (nameList.length - 2));
                }
            } else {
                title = mContext.getString(R.string.sn_commenter_extra_0);
                title = title.replace("{ooo}", nameList[0].toString());
            }

            Log.d(TAG, "uri:: " + uri);
            Intent intent = IntentHelper.getShareViewerLaunchIntent(mContext, false);
            intent.putExtra("share_id", shareId);
            intent.putExtra("SHARE_URI", uri);
            intent.setData(Uri.parse(uri));
            // The URI is set as the intent data, so shares with different ids get different
            // PendingIntents even though all use request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mContext.getString(R.string.sn_comment_title);
            String contentTitle = mContext.getString(R.string.sn_comment_app_notification);

            Notification.Builder mBuilder = new AppNotificationBuilder(
                    mContext)
                            .setSmallIcon(R.drawable.ic_comments)
                            .setTicker(title)
                            .setContentIntent(pendingIntent)
                            .setContentTitle(contentTitle)
                            .setStyle(new Notification.BigTextStyle().bigText(title))
                            .setContentText(title)
                            .setAutoCancel(true);
            NotificationManager mYYYYManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The id comes from the share id, so a new comment on the same share replaces that
            // share's earlier comment notification.
            int notificationId = Math.abs(shareId.hashCode());
            mYYYYManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Appends the name to the share's stored list with ";" between entries. A name that itself
     * contains ";" is later read back as two names.
     */
    private void saveCommenter(ZeroSettings prefHelper, String groupId, String name) {
        if (prefHelper == null) {
            Log.d(TAG, "[saveCommenter] Get null prefHelper");
            return;
        }

        String nameList = prefHelper.getCommenterList(groupId);
        if (nameList == null || nameList.isEmpty()) {
            nameList = name;
        } else {
            nameList += ";" + name;
        }

        prefHelper.setCommenterList(groupId, nameList);
    }

    /**
     * Returns the stored names newest first with repeats removed, keeping each name's newest
     * position. For example, "Ann;Bob;Ann;Cy" reverses to [Cy, Ann, Bob, Ann] and becomes [Cy,
     * Ann, Bob]. An empty or missing list returns null.
     */
    private Object[] getCommenters(ZeroSettings prefHelper, String groupId) {
        if (prefHelper == null) {
            Log.d(TAG, "[getCommenters] Get null prefHelper");
            return null;
        }

        Object[] objs = null;

        String nameList = prefHelper.getCommenterList(groupId);
        Log.d(TAG, "commenters:: " + nameList);
        if (nameList == null || nameList.isEmpty()) {
            return null;
        } else {
            try {
                String[] nameListArray = nameList.split(";");
                ArrayList<String> nameListArrayList = new ArrayList<String>();

                // reverse array object
                for (int i = 0; i < nameListArray.length / 2; i++) {
                    // Swaps ends in place up to the midpoint. With an odd count, the middle
                    // element stays where it is.
                    String temp = nameListArray[i];
                    nameListArray[i] = nameListArray[nameListArray.length - 1 - i];
                    nameListArray[nameListArray.length - 1 - i] = temp;
                }

                // remove duplicate name from nameListArray, and insert into
                // nameListArrayList

                for (int p = 0; p < nameListArray.length; p++) {

                    // A linear scan keeps the first occurrence of each name. Because the array is
                    // already reversed, that is the most recent one.
                    boolean isInName = false;
                    for (String name : nameListArrayList) {
                        if (nameListArray[p].equals(name)) {
                            isInName = true;
                            break;
                        }
                    }

                    if (!isInName) {
                        nameListArrayList.add(nameListArray[p]);
                    }
                }

                objs = nameListArrayList.toArray();

            } catch (Exception e) {
                Log.e(TAG, "no any name in the commenter list");
            }

            return objs;
        }
    }
}
