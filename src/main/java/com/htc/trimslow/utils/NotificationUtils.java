/*
 * Posts, updates and cancels the app's status-bar notifications and, from Android O on, registers
 * three channels that decide how each kind of notification pops up. A lazily created singleton
 * holds the notification manager and a table of builders keyed by notification ID.
 * displayProgressNotification stores the builder it posts, both updateProgressNotification
 * overloads reuse that stored builder, and cancelNotification removes it, so updates only take
 * effect between a successful display and a cancel. The nested NotificationHandler turns messages
 * from working code into those calls on its own thread. It drops surplus progress messages and
 * clears queued ones when a job is cancelled or completes.
 */
package com.htc.trimslow.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.htc.trimslow.R;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A singleton that posts, updates and cancels the app's notifications and
 * creates their notification channels on Android O and above.
 */
public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Single shared instance, created by the first getManager call and never reset.
     */
    private static NotificationUtils sInstance;

    private NotificationManager mNotificationManager;

    private Context mContext;

    /**
     * Builders of posted progress notifications keyed by notification ID; an entry exists from a
     * successful display until cancelNotification, and the update methods re-post from it instead
     * of rebuilding the notification.
     */
    private Hashtable<Integer, Notification.Builder> mCompoundIdNotificationTable;

    /**
     * Synchronized so two threads calling at once cannot each build an instance; only the first
     * caller's context is used, and the context passed on later calls is ignored.
     */
    public static synchronized NotificationUtils getManager(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationUtils(context);
        }
        return sInstance;
    }

    /**
     * These strings serve as channel IDs both when channels are created and when builders pick a
     * channel; the user-visible channel names come from string resources.
     */
    private static final String channel_name_edit_in_progress = "channel_name_edit_in_progress";

    private static final String channel_name_edit_complete = "channel_name_edit_complete";

    private static final String channel_name_video_import_paused = "channel_name_video_import_paused";

    private NotificationUtils(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity or service passed in.
        mContext = context.getApplicationContext();
        mCompoundIdNotificationTable = new Hashtable<>();
        // The manager must be fetched before createMyNotificationChannel, which registers the
        // channels through it.
        mNotificationManager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        createMyNotificationChannel(context);
        // start with an empty table
        mCompoundIdNotificationTable.clear();
    }

    private void createMyNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel for finished edits, used by oneShotNotification and shown as a pop-up.
            NotificationChannel channel = new NotificationChannel(channel_name_edit_complete,
                    context.getString(R.string.channel_name_edit_complete),
                    NotificationManager.IMPORTANCE_HIGH); // IMPORTANCE_HIGH = show as a pop up
            mNotificationManager.createNotificationChannel(channel);
            // Channel for running edits, set by displayProgressNotification so repeated progress
            // updates stay quiet.
            NotificationChannel channel_video = new NotificationChannel(channel_name_edit_in_progress,
                    context.getString(R.string.channel_name_edit_in_progress),
                    NotificationManager.IMPORTANCE_LOW); // IMPORTANCE_LOW = do not show as a popup
            mNotificationManager.createNotificationChannel(channel_video);
            // Channel that the pause overload of updateProgressNotification switches to, so a
            // paused job surfaces as a pop-up.
            NotificationChannel channel_video_import_paused = new NotificationChannel(channel_name_video_import_paused,
                    context.getString(R.string.channel_name_video_import_paused),
                    NotificationManager.IMPORTANCE_HIGH); // IMPORTANCE_HIGH = show as a pop up
            mNotificationManager.createNotificationChannel(channel_video_import_paused);
        }
    }

    /**
     * Displays a notification to indicate that a media item is being edited.
     *
     * @param notificationId    the notification ID associated with the media item
     * @param progressPercent  a progress percent indicating the current state of
     *                         the render for the given media item
     */
    public Notification displayProgressNotification(int notificationId, String contentTitle,
                                                    String msgStringResId, String contentText,
                                                    int progressPercent, int iconDrawableId,
                                                    int accentColor, Intent intent) {
        // Long.toHexString sign-extends the int ID, so an ID of -1 logs as ffffffffffffffff while
        // 255 logs as ff.
        Log.d(TAG, "Displaying progress notification for item: 0x" +
                Long.toHexString(notificationId) + ", current progress = " +
                progressPercent + " %");
        // Removes any earlier notification and stored builder under this ID, so the new ongoing
        // notification starts fresh.
        cancelNotification(notificationId);
        // A null intent is replaced with an empty one so PendingIntent.getService always receives
        // an Intent.
        if (intent == null) {
            intent = new Intent();
        }
        // The request code is always 0, so intents that match by filterEquals share one
        // PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces with this intent's.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing keeps the notification from being swiped away; no progress bar is set here, as
        // the first updateProgressNotification call adds it and replaces the 0% content info.
        Notification.Builder nb = new Notification.Builder(mContext)
                .setContentTitle(contentTitle)
                .setContentText(msgStringResId)
                .setColor(accentColor)
                .setContentInfo("0%")
                .setContentIntent(pendingIntent)
                .setSmallIcon(iconDrawableId)
                .setOngoing(true)
                .setWhen(0);

        // setChannelId and channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb.setChannelId(channel_name_edit_in_progress);
        }
        Notification n = nb.build();
        // If posting fails, the ID is cancelled, null is returned and the builder is never stored,
        // so later progress updates for this ID are dropped with an error log.
        try {
            mNotificationManager.notify(notificationId, n);
        }
        catch (Exception e) {
            Log.e(TAG, "notification manager crash on notify", e);
            cancelNotification(notificationId);
            return null;
        }

        // Stored only after a successful notify so the update methods can find it.
        mCompoundIdNotificationTable.put(notificationId, nb);
        return n;
    }

    /**
     * Updates the progress notification associated with a media item with a new
     * progress value.
     *
     * @param notificationId     the notification ID associated with the media item
     * @param progressPercent   the new progress percent
     */
    public void updateProgressNotification(int notificationId, String contentTitle, int progressPercent) {
        Log.d(TAG, "Updating progress notification for item: 0x" +
                Long.toHexString(notificationId) + ", current progress = " +
                progressPercent + " %");
        // Updates that arrive before a display or after a cancel end here and are dropped.
        if (!mCompoundIdNotificationTable.containsKey(notificationId)) {
            Log.e(TAG, "Could not update progress notification for item: 0x" +
                    Long.toHexString(notificationId) + " - not found in mCompoundIdNotificationTable");
            return;
        }
        Notification.Builder nb = mCompoundIdNotificationTable.get(notificationId);
        // The stored builder is changed in place, so the new title and progress remain on it for
        // later builds, including the pause overload.
        nb.setContentTitle(contentTitle);
        // The maximum is fixed at 100, so progressPercent is meant to be 0 to 100; for example 42
        // draws the bar 42% full and sets the content info to "42 %".
        nb.setProgress(100, progressPercent, false);
        nb.setContentInfo(String.valueOf(progressPercent) + " %");

        Notification n = nb.build();

        try {
            mNotificationManager.notify(notificationId, n);
        } catch(Exception e) {
            Log.e(TAG, "updateProgressNotification fail:" + e.getMessage(), e);
        }
    }

    /**
     * Pause variant: it keeps the builder's last progress and ongoing state, changes only the
     * title and, on O and above, moves the notification to the high-importance paused channel.
     */
    public void updateProgressNotification(int notificationId, String contentTitle) {
        if (!mCompoundIdNotificationTable.containsKey(notificationId)) {
            Log.e(TAG, "Could not update progress notification for item: 0x" +
                    Long.toHexString(notificationId) + " - not found in mCompoundIdNotificationTable");
            return;
        }
        Notification.Builder nb = mCompoundIdNotificationTable.get(notificationId);
        nb.setContentTitle(contentTitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb.setChannelId(channel_name_video_import_paused);
        }

        Notification n = nb.build();

        try {
            mNotificationManager.notify(notificationId, n);
        } catch(Exception e) {
            Log.e(TAG, "updateProgressNotification fail:" + e.getMessage(), e);
        }
    }

    /** Cancels and removes the notification associated with a media item.
    *
     * @param notificationId    the notification ID associated with the media item
    */
    public void cancelNotification(int notificationId) {
        Log.d(TAG, "cancel notification for item: 0x" + Long.toHexString(notificationId));
        try {
            // removeOldIfExist catches its own manager exceptions, so this outer catch is a second
            // guard.
            removeOldIfExist(notificationId);
        }
        catch (Exception e) {
            Log.e(TAG, "The Notification Manager has thrown an exception", e);
        }
        finally {
            // Removed in finally so the table entry goes even if cancelling throws, which keeps
            // later updates for this ID from reviving it.
            mCompoundIdNotificationTable.remove(notificationId);
        }
    }

    /**
     * Displays a one-shot, auto-cancelling notification for a media item.
     *
     * @param notificationId    the notification ID associated with the media item
     */
    public void oneShotNotification(int notificationId, String summary, String contentTitle,
                                    String contentText, int iconDrawableId, int accentColor,
                                    Intent intent) {
        Log.v(TAG, "Displaying one-shot notification for item: 0x"
                + Long.toHexString(notificationId));
        // Clears any progress notification and builder under the same ID, so a finished job's
        // notification replaces its own progress entry.
        cancelNotification(notificationId);

        // The request code is the notification ID, so each ID gets its own activity PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the same ID is used again.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d(TAG, "contentText: " + contentText);
        // Auto-cancel removes it when tapped, and BigTextStyle shows the full content text when
        // expanded; it is not stored in the table, so the update methods never touch it.
        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setContentIntent(pendingIntent)
                .setSmallIcon(iconDrawableId)
                .setColor(accentColor)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(new Notification.BigTextStyle().bigText(contentText))
                .setWhen(0);// one shot never update

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channel_name_edit_complete);
        }
        Notification n = notificationBuilder.build();
        try {
            // A failure to post is only logged, since nothing was stored that would need cleaning
            // up.
            mNotificationManager.notify(notificationId, n);
        } catch (Exception e) {
            Log.e(TAG, "oneShotNotification fail: ", e);
        }
    }

    /**
     * Removes a notification from the notification bar.
     *
     * @param notificationId    the ID of the notification to remove
     */
    private void removeOldIfExist(Integer notificationId) {
        // The parameter is boxed; cancelNotification passes an int, so the null check never trips
        // from there.
        if (notificationId != null) {
            Log.i(TAG, "Removing notification, id: " + notificationId);
            try {
                 mNotificationManager.cancel(notificationId);
            } catch (Exception e) {
                Log.e(TAG, "Notification manager crashed on cancel.", e);
            }
        }
    }

    /**
     * Handler extension for processing notification related events.
     */
    public static class NotificationHandler extends Handler {
        /**
         * Values of message.what, each mapped by handleMessage to one NotificationUtils call.
         */
        private final static int MSG_PROGRESS = 1001;
        private final static int MSG_CANCEL = 1002;
        private final static int MSG_COMPLETE = 1003;
        private final static int MSG_PAUSE = 1004;

        private int mColorTheme = 0;
        private Context mContext = null;

        public NotificationHandler(Context context) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so this
            // must be built on a thread that has one, and every message is handled on that thread.
            super();
            mContext = context.getApplicationContext();
            // Theme colour computed once and used as the accent colour of completion
            // notifications.
            mColorTheme = HtcConfigurationHelp.getMultiplyColor(
                    HtcConfigurationHelp.createContextTheme(mContext));
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Every message reads its ID and title from the data bundle; cancel messages carry no
            // bundle, so these read as 0 and null, and the cancel case takes its ID from arg1
            // instead.
            Bundle data = message.getData();
            int notificationID = data.getInt("KEY_NOTIFICATION_ID");
            String contentTitle = data.getString("contentTitle");

            switch (message.what) {
                case MSG_PROGRESS:
                    // A missing KEY_PROGRESS reads as 0.
                    int progress = data.getInt("KEY_PROGRESS");
                    getManager(mContext).updateProgressNotification(notificationID, contentTitle, progress);
                    break;
                case MSG_CANCEL:
                    int id = message.arg1;
                    getManager(mContext).cancelNotification(id);
                    break;
                case MSG_COMPLETE:
                    // The completion text is the bundle's contentText, a space, then
                    // FileUtils.getFileName of the output file path.
                    String strUri = data.getString("KEY_OUTPUT_URI_PATH");
                    String strFile = data.getString("KEY_OUTPUT_FILE_PATH");
                    String strEncodeSpeed = data.getString("contentText");
                    int iconDrawableId = data.getInt("iconDrawableId");
                    Serializable targetActivityClass = data.getSerializable("KEY_TARGET_ACTIVITY_CLASS");
                    // With a target activity class, a tap opens that activity with the URI and
                    // file path as extras; without one, it opens a viewer for the URI as video.
                    if (null != targetActivityClass) {
                        Intent intent = new Intent();
                        intent.putExtra("data", strUri);
                        intent.putExtra("file", strFile);
                        // The serializable value must be a Class object, or this cast throws
                        // ClassCastException.
                        intent.setClass(mContext, (Class<?>) targetActivityClass);
                        getManager(mContext).oneShotNotification(notificationID, "", contentTitle,
                                strEncodeSpeed + " " + FileUtils.getFileName(strFile),
                                iconDrawableId, mColorTheme, intent);
                    }
                    else {
                        getManager(mContext).oneShotNotification(notificationID, "", contentTitle,
                                strEncodeSpeed + " " + FileUtils.getFileName(strFile),
                                iconDrawableId, mColorTheme, getLaunchPlayerIntent(strUri));
                    }
                    break;
                case MSG_PAUSE:
                    getManager(mContext).updateProgressNotification(notificationID, contentTitle);
                    break;
                default:
                    Log.d("this should not happen");
            }
        }

        public static Intent getLaunchPlayerIntent(String strUri) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(strUri), "video/*");
            intent.putExtra("KEY_ENABLE_EDIT", true);
            return  intent;
        }

        public void sendProgressNotification(Bundle dataBundle) {
            // Throttles progress: while one progress message is still queued, new ones are dropped
            // instead of queued, so at most one waits and the dropped values are lost rather than
            // merged.
            if (!hasMessages(MSG_PROGRESS)) {
                Message message = obtainMessage(MSG_PROGRESS);
                message.setData(dataBundle);
                sendMessage(message);
            }
        }

        public void sendPauseNotification(Bundle dataBundle) {
            // Unlike cancel and complete, pause leaves any queued progress message in place.
            Message message = obtainMessage(MSG_PAUSE);
            message.setData(dataBundle);
            sendMessage(message);
        }

        public void sendCancelNotification(String what, int notificationID) {
            // The notification ID travels in arg1, with arg2 set to -1.
            Message message = obtainMessage(MSG_CANCEL, notificationID, -1);
            // Queued progress is removed first so no progress update runs after the cancel.
            removeMessages(MSG_PROGRESS);
            sendMessage(message);
        }

        public void sendCompletelNotification(Bundle dataBundle) {
            Message message = obtainMessage(MSG_COMPLETE);
            message.setData(dataBundle);
            // Drops queued progress before queuing completion, so the one-shot notification is the
            // last thing posted for the job.
            removeMessages(MSG_PROGRESS);
            sendMessage(message);
        }
    }
}
