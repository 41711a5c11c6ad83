/*
 * Stores what a share should post once the server has finished it, then carries out that post.
 * saveDelayPostInfo writes a PostInfo into a one-table SQLite database keyed by share id. Later,
 * startPostProcess reads that row back and deletes it. For an Instagram destination, postByVideo
 * fetches the share's video URL from the share gateway, downloads the file to the public Downloads
 * folder and has scanVideo register it. When the scan completes, a notification is posted whose
 * tap opens the feed with the video's content URI.
 */
package com.htc.zero.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.gateway.Gateways;
import com.htc.zero.gateway.ShareGateway;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DelayPostHelper {
    /**
     * Static, so each constructor call replaces it for every instance. The scan callback reads it
     * when it fires.
     */
    static Context mContext = null;
    NotificationManager mNotificationManager;
    private String mPrefillMessage = null;

    private static ZeroSettings mPrefHelper;
    /**
     * Also static: the save, query and post calls of every instance go through the handler set by
     * the newest constructor.
     */
    private static DelayPostDBHandler mDBHandler;

    private static final String TAG = "[" + AppValues.TAG + "][" + DelayPostHelper.class.getSimpleName() + "]";

    // feed states of a share whose SNS post waits
    public static final int STATE_WAIT_FOR_CONNECTION = 101;
    public static final int STATE_RETRY_LATER = 102;

    /**
     * The {user_name} placeholder is filled from the settings profile, so settings must return a
     * non-null profile here.
     */
    public DelayPostHelper(Context context) {
        mContext = context;
        mPrefHelper = ZeroSettings.getInstance(mContext);
        mDBHandler = new DelayPostDBHandler(this, mContext);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mPrefillMessage = mContext.getResources().getString(R.string.instagram_share_default_msg)
                .replace("{user_name}", ZeroSettings.getInstance(mContext).getMyProfile().trim());
    }

    /**
     * Only logs and returns when the gateway gives no share, the first share is null, or the feed
     * has neither video URL.
     */
    public void postByVideo(final String packageName, PostInfo postInfo) {

        // 1. Get download url of video
        ShareGateway instance = Gateways.getShareGateway(mContext);
        // Get required info from gateway
        List<String> shareids = new ArrayList<String>();
        shareids.add(postInfo.getShareId());
        // Only the first returned feed is used, since a single id is asked for.
        List<ShareFeed> shareFeedList = instance.getShares(shareids);
        if ((shareFeedList == null) || (shareFeedList.size() <= 0)){
            Log.d(TAG, "SharesRetrieverAsyncTask, onPostExecute, shareFeedList is empty.");
            return;
        }
        ShareFeed feed = shareFeedList.get(0);

        if (feed == null) {
            Log.w(TAG, "Got null share from server.");
            return;
        }
        // Prefers the low-resolution file and falls back to the full video URL only when that one
        // is null.
        String videoUrl = feed.getLowResolutionUrl();
        if(videoUrl == null){
            Log.w(TAG, "Get normal video instead.");
            videoUrl = feed.getVideoUrl();
        }
        if (videoUrl != null) {
            // download video
            String storagepath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    "/" + System.currentTimeMillis() + ".mp4";
            if(TextUtils.isEmpty(storagepath))
            {
                Log.w(TAG, "Can't get ExternalStoragePublicDirectory.");
            }
            else
            {
                // scan the downloaded file
                if(CommonUtils.DownloadFromUrl(videoUrl, storagepath))
                {
                    // The scan and the notification follow only when DownloadFromUrl reports
                    // success, so a failed download produces no notification.
                    scanVideo(storagepath, packageName, postInfo.getTitle());
                }
            }

        } else {
            Log.w(TAG, "Can't get url of video.");
        }
    }

    /**
     * Asks the media scanner to index the file. The callback receives the file's content URI,
     * which becomes the data of the launch intent.
     */
    private void scanVideo(String path, final String appName, final String title){
        MediaScannerConnection.scanFile(mContext,
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent launchIntent = IntentHelper.getLaunchZeroFeedIntent(mContext, true);
                        // The extras mark the launch as an Instagram share and carry the share
                        // title.
                        launchIntent.putExtra("instagram", true);
                        launchIntent.putExtra("instagram_title", title);

                        launchIntent.setData(uri);
                        // A random request code keeps each pending intent distinct. With a
                        // repeated code, FLAG_UPDATE_CURRENT would overwrite the extras of an
                        // earlier notification's intent.
                        int r = UUID.randomUUID().hashCode();
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, r, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        String ticker = mContext.getString(R.string.download_and_share_video_ticker);
                        // The title reuses the ticker string, and both get the destination app's
                        // name in place of {dest}.
                        String contentTitle = mContext.getString(R.string.download_and_share_video_ticker);
                        String contentText = mContext.getString(R.string.download_and_share_video_notification);

                        ticker = ticker.replace("{dest}", ShareUtils.getAppName(mContext, appName));
                        contentTitle = contentTitle.replace("{dest}", ShareUtils.getAppName(mContext, appName));
                        Notification.Builder builder = new DelayPostNotificationBuilder(
                                mContext)
                                .setSmallIcon(R.drawable.ic_launcher_zero_gcm)
                                .setTicker(ticker)
                                .setContentIntent(pendingIntent)
                                .setContentTitle(contentTitle)
                                .setContentText(contentText)
                                .setAutoCancel(true);
                        // Each notification gets a fresh random id from getNotifyNum.
                        mNotificationManager.notify(getNotifyNum(), builder.build());
                    }
                });
    }

    /**
     * Joins four random numbers from 0 to 98 as decimal text and parses the result. For example,
     * 5, 42, 7 and 13 give "542713", which is 542713. The largest possible value, 98989898, fits
     * in an int, and four zeros parse to 0.
     */
    final int getNotifyNum() {
        Random random = new Random();
        String output = "";
        output += random.nextInt(99) + "" + random.nextInt(99) + "" + random.nextInt(99) + ""
                + random.nextInt(99);
        Log.d(TAG, "notifyNum:: " + output);
        return Integer.parseInt(output);
    }

    /**
     * Opens the delay_post database that the helper's save, query and post methods read and write.
     */
    public class DelayPostDBHandler extends SQLiteOpenHelper{
        final DelayPostHelper helper;

        private static final String DATABASE_NAME = "delay_post";
        private static final int DATABASE_VERSION = 4;

        private static final String POST_INFO_TABLE = "post_info";
        private static final String KEY_DELAY_POST_ID = "delay_post_id";
        private static final String KEY_COLLABORATE_ID = "collaborate_id";
        private static final String KEY_SHARE_ID = "share_id";
        private static final String KEY_SHARE_DEST = "share_dest";
        private static final String KEY_MESSAGE_CONTACT_LIST = "message_list";
        private static final String KEY_EMAIL_CONTACT_LIST = "email_list";
        private static final String KEY_INVITATION_LIST = "invitation_list";
        private static final String KEY_TITLE = "title";
        private static final String KEY_CONTENT = "content";
        private static final String KEY_SHARE_LINK = "share_link";
        private static final String KEY_FILE_URI = "file_uri";
        private static final String KEY_TIMESTAMP = "timestamp";

        public DelayPostDBHandler(DelayPostHelper helper, Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.helper = helper;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column is text except the seconds timestamp. There is no key or unique
            // constraint, so one row per share holds only because saveDelayPostInfo deletes before
            // it inserts.
            String CREATE_POST_INFO_TABLE = "CREATE TABLE " + POST_INFO_TABLE + "("
                    + KEY_DELAY_POST_ID + " TEXT,"
                    + KEY_COLLABORATE_ID + " TEXT,"
                    + KEY_SHARE_ID + " TEXT,"
                    + KEY_SHARE_DEST + " TEXT,"
                    + KEY_MESSAGE_CONTACT_LIST + " TEXT,"
                    + KEY_EMAIL_CONTACT_LIST + " TEXT,"
                    + KEY_INVITATION_LIST + " TEXT,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_CONTENT + " TEXT,"
                    + KEY_SHARE_LINK + " TEXT,"
                    + KEY_FILE_URI + " TEXT,"
                    + KEY_TIMESTAMP + " INT" + ")";
            db.execSQL(CREATE_POST_INFO_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so pending posts saved under an older version
            // are lost.
            db.execSQL("DROP TABLE IF EXISTS " + POST_INFO_TABLE);
            onCreate(db);
        }
    }

    /**
     * Carries one share's post settings between a Bundle and a database row. Destinations and
     * message contacts are stored as comma-joined text, and invitees as JSON.
     */
    public static class PostInfo{
        private String mCollaborateId = null;
        private String mShareId = null;
        private String mShareDest = null;
        private String mMessageContactList = null;
        private String mEmailContactList = null;
        private String mInvitationList = null;
        private String mTitle = null;
        private String mContent = null;
        private String mShareLink = null;
        private String mFileUri = null;
        private String mErrorMsg = null;

        public PostInfo(){

        }

        /**
         * Reads seven keys. The collaborate id, invitation list, share link and error message are
         * not carried by a Bundle and stay null.
         */
        public PostInfo(Bundle bundle) {
            mShareId = bundle.getString("share_id");
            mShareDest = bundle.getString("share_dest");
            mMessageContactList = bundle.getString("message_list");
            mEmailContactList = bundle.getString("email_list");
            mTitle = bundle.getString("title");
            mContent = bundle.getString("content");
            mFileUri = bundle.getString("file_uri");
        }

        /**
         * Writes only non-null fields, so a round trip through the Bundle constructor restores the
         * same seven values.
         */
        public void toBundle(Bundle bundle){
            if (mShareId != null) {
                bundle.putString("share_id", mShareId);
            }
            if(mShareDest != null) {
                bundle.putString("share_dest", mShareDest);
            }
            if(mMessageContactList != null) {
                bundle.putString("message_list", mMessageContactList);
            }
            if(mEmailContactList != null) {
                bundle.putString("email_list", mEmailContactList);
            }
            if(mTitle != null) {
                bundle.putString("title", mTitle);
            }
            if(mContent != null) {
                bundle.putString("content", mContent);
            }
            if(mFileUri != null) {
                bundle.putString("file_uri", mFileUri);
            }
        }

        public String getShareId() {
            return  mShareId;
        }

        public void setShareId(String shareId) {
            this.mShareId = shareId;
        }

        public String getTitle() {
            return  mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public String getCollaborateId() {
            return mCollaborateId;
        }

        public void setCollaborateId(String collaborateId) {
            this.mCollaborateId = collaborateId;
        }

        public void setShareLink(String shareLink) {
            this.mShareLink = shareLink;
        }

        public void setFileUri(String fileUri) {
            this.mFileUri = fileUri;
        }

        public void setErrorMsg(String errorMsg) {
            this.mErrorMsg = errorMsg;
        }

        /**
         * Destinations and contacts are kept comma separated, as in the DB.
         */
        public void setShareDest(List<String> shareDest) {
            this.mShareDest = TextUtils.join(",", shareDest);
        }

        public List<String> getShareDest() {
            return split(mShareDest);
        }

        public void setMessageContactList(List<String> contacts) {
            this.mMessageContactList = TextUtils.join(",", contacts);
        }

        public void setInvitationList(List<?> invitees) {
            // A null or empty list stores null rather than "[]", which keeps getInviteInd at 0 for
            // it.
            this.mInvitationList = (invitees == null || invitees.isEmpty()) ? null : new Gson().toJson(invitees);
        }

        /**
         * 1 when the share invites people, else 0.
         */
        public int getInviteInd() {
            return TextUtils.isEmpty(mInvitationList) ? 0 : 1;
        }

        /**
         * Drops empty pieces: "a,,b" gives [a, b], and null or empty text gives an empty list,
         * never null.
         */
        private static List<String> split(String joined) {
            List<String> list = new ArrayList<String>();
            if (!TextUtils.isEmpty(joined)) {
                for (String part : joined.split(",")) {
                    if (!TextUtils.isEmpty(part)) {
                        list.add(part);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Keeps what to post once the server has finished the share, under its notification id.
     */
    public void saveDelayPostInfo(PostInfo postInfo, int notificationId) {
        ContentValues values = new ContentValues();
        values.put("delay_post_id", String.valueOf(notificationId));
        values.put("collaborate_id", postInfo.mCollaborateId);
        values.put("share_id", postInfo.mShareId);
        values.put("share_dest", postInfo.mShareDest);
        values.put("message_list", postInfo.mMessageContactList);
        values.put("email_list", postInfo.mEmailContactList);
        values.put("invitation_list", postInfo.mInvitationList);
        values.put("title", postInfo.mTitle);
        values.put("content", postInfo.mContent);
        values.put("share_link", postInfo.mShareLink);
        values.put("file_uri", postInfo.mFileUri);
        // Stored in seconds: 1500 ms stores 1 through integer division.
        values.put("timestamp", System.currentTimeMillis() / 1000);
        SQLiteDatabase db = mDBHandler.getWritableDatabase();
        // Deleting any older row for this share first keeps one row per share id, so a later save
        // replaces the earlier one.
        db.delete("post_info", "share_id=?", new String[] { String.valueOf(postInfo.mShareId) });
        db.insert("post_info", null, values);
    }

    /**
     * True when at least one row exists for the share id. The cursor is closed in every case.
     */
    public boolean isInDB(String shareId) {
        Cursor cursor = query(shareId);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The notification id the share was saved under, 0 when there is no record.
     */
    public int queryNotificationId(String shareId) {
        String id = queryColumn(shareId, "delay_post_id");
        // saveDelayPostInfo stores the id as text, so a save under 542713 reads back as "542713"
        // and returns 542713.
        return TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id);
    }

    public String queryCollaborateId(String shareId) {
        return queryColumn(shareId, "collaborate_id");
    }

    /**
     * Posts the finished share to the destinations the user picked and drops the record.
     * Returns -1 without a record, 1 when destinations take over, 0 when there is none.
     */
    public int startPostProcess(String shareId) {
        // Rebuilds only the fields the post needs: share id, collaborate id, destinations, title,
        // content and link.
        Cursor cursor = query(shareId);
        PostInfo postInfo = null;
        try {
            if (cursor.moveToFirst()) {
                postInfo = new PostInfo();
                postInfo.mShareId = shareId;
                postInfo.mCollaborateId = cursor.getString(cursor.getColumnIndexOrThrow("collaborate_id"));
                postInfo.mShareDest = cursor.getString(cursor.getColumnIndexOrThrow("share_dest"));
                postInfo.mTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                postInfo.mContent = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                postInfo.mShareLink = cursor.getString(cursor.getColumnIndexOrThrow("share_link"));
            }
        } finally {
            cursor.close();
        }
        if (postInfo == null) {
            return -1;
        }
        // The row is deleted before posting, so a download that fails later is not retried from
        // the database.
        mDBHandler.getWritableDatabase().delete("post_info", "share_id=?", new String[] { shareId });
        List<String> destinations = postInfo.getShareDest();
        for (String packageName : destinations) {
            // The downloaded video is offered to Instagram alone; Facebook ("2001") and Weibo
            // ("2003") are posted by the server itself.
            if ("com.instagram.android".equals(packageName)) {
                postByVideo(packageName, postInfo);
            }
        }
        // Returns 1 whenever any destination is listed, even if none is Instagram. The result does
        // not depend on whether the download succeeded.
        return destinations.isEmpty() ? 0 : 1;
    }

    /**
     * Returns every row for the share id with all columns, and callers close the cursor.
     */
    private Cursor query(String shareId) {
        return mDBHandler.getReadableDatabase().query("post_info", null, "share_id=?",
                new String[] { shareId }, null, null, null);
    }

    /**
     * Returns one column's value from the first matching row, or null when there is no row or the
     * value is null.
     */
    private String queryColumn(String shareId, String column) {
        Cursor cursor = query(shareId);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        } finally {
            cursor.close();
        }
    }
}
