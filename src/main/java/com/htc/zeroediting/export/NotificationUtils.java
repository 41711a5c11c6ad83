/*
 * Posts and tracks export notifications through a singleton keyed by an int compoundId, which is
 * also used as the notification id, plus a NotificationHandler that runs show, progress, cancel,
 * complete and error requests on one Looper. Each post first cancels whatever was posted for that
 * compoundId. It then records the builder and the id in either the progress table or the one-shot
 * table, so later updates and cancels can find them. The handler also makes the progress
 * notification a Service's foreground notification, and releases it before the final one-shot is
 * shown.
 */
package com.htc.zeroediting.export;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.videohighlights.CancelExportActivity;
import com.htc.zeroediting.R;

import java.util.Hashtable;

public class NotificationUtils {

    private final static String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Obtained from the application context in the constructor; every post and cancel in this
     * class goes through it.
     */
    private NotificationManager mNotificationManager;

    private static final String channel_name_edit_complete = "channel_name_edit_complete";
    private static final String channel_name_edit_in_progress = "channel_name_edit_in_progress";
    private static final String channel_name_error = "channel_name_error";

    private String my_channel_01 = "my_channel_01";

    /**
     * Private, so getManager is the only way to get an instance; keeping the application context
     * means the singleton does not hold on to the Activity or Service passed in.
     */
    private NotificationUtils(final Context context) {
        mContext = context.getApplicationContext();
        mCompoundIdNotificationTable = new Hashtable<Integer, Notification.Builder>();
        mCompoundIdProgressNotificationIdTable = new Hashtable<Integer, Integer>();
        mCompoundIdOneshotNotificationIdTable = new Hashtable<Integer, Integer>();
        mNotificationManager = (NotificationManager)mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // On Android O and later, channels must exist before anything is posted on them, so they
        // are created before any notify call.
        createMyNotificationChannel(context);
        // This runs once per process, so notifications this app left from an earlier process are
        // cancelled and the tables start empty.
        removeAllNotifications();
    }

    private static NotificationUtils sInstance = null;

    /**
     * Lazily creates the one instance; synchronized so two first callers cannot each build one.
     * Only the first caller's context is used, and later contexts are ignored.
     */
    public synchronized static NotificationUtils getManager(final Context context) {
        if (sInstance == null) {
            sInstance = new NotificationUtils(context);
        }
        return sInstance;
    }

    private void removeAllNotifications() {
        Log.d(TAG, "Remove all notifications");
        mNotificationManager.cancelAll();
        mCompoundIdNotificationTable.clear();
        mCompoundIdProgressNotificationIdTable.clear();
        mCompoundIdOneshotNotificationIdTable.clear();
    }

    /**
     * Replaces any notification for compoundId with an ongoing progress notification and returns
     * it for startForeground, or returns null if posting failed. Example: progress 42 gives a bar
     * at 42 of 100 and content info "42 %". The log widens the id to long, so an id of -1 prints
     * as ffffffffffffffff.
     */
    public Notification displayProgressNotification(final int compoundId, final String title,
            final String text, final int progress, final int drawableResId,
            final Intent intentToLaunch) {
        Log.d(TAG, "Displaying progress notification for item: 0x" +
                Long.toHexString(compoundId) + ", current progress = " + progress + " %");

        // Cancels the old notification and clears both table entries first, so an earlier one-shot
        // with the same id does not linger.
        cancelNotification(compoundId);

        // PendingIntent.getActivity needs a non-null Intent, so an empty Intent is used when none
        // is given.
        Intent actualIntent = intentToLaunch;
        if (actualIntent == null) {
            actualIntent = new Intent();
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent matching this
        // Intent is reused and its extras are replaced, so the launched activity sees the latest
        // bundle.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0,                      // no requestCode
                actualIntent,  // intent to launch
                PendingIntent.FLAG_UPDATE_CURRENT // update when receiving an existing intent
        );

        // Ongoing keeps the user from swiping the notification away. The builder is kept so that
        // later updates change only the progress.
        final Notification.Builder notificationBuilder = new ThemeColorNotificationBuilder(mContext)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(100, progress, false)
                .setContentInfo("" + progress + " %")
                .setContentIntent(contentIntent)
                .setSmallIcon(drawableResId)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low-importance channel, so repeated updates do not make a sound.
            notificationBuilder.setChannelId(channel_name_edit_in_progress);
        }

        final Notification notification = notificationBuilder.build();
        try {
            // On failure the entries for this id are cleared and null is returned, which the
            // handler uses to skip startForeground.
            mNotificationManager.notify(compoundId, notification);
        } catch (Exception e) {
            Log.e(TAG, "notification manager crash on notify", e);
            cancelNotification(compoundId);
            return null;
        }
        // Entries are written only after a successful notify, so updateProgressNotification finds
        // a builder only for a progress notification that was actually posted.
        mCompoundIdNotificationTable.put(compoundId, notificationBuilder);
        // put returns the id previously stored for this key; cancelNotification has just removed
        // it, so this is normally null and nothing is cancelled.
        removeOldIfExist(mCompoundIdProgressNotificationIdTable.put(compoundId, compoundId));

        return notification;
    }

    /**
     * Reuses the stored builder, so title, text, icon and intent stay as first posted and only the
     * bar and percentage change. Unknown ids are logged and ignored, which covers updates that
     * arrive after a cancel.
     */
    public void updateProgressNotification(final int compoundId, final int progress) {
        Log.d(TAG, "Updating progress notification for item: 0x" +
                Long.toHexString(compoundId) + ", current progress = " + progress + " %");
        // check if the notification exists
        if (! mCompoundIdNotificationTable.containsKey(compoundId)) {
            Log.e(TAG, "Could not update progress notification for item: 0x" +
                    Long.toHexString(compoundId) + " - not found in mCompoundIdNotificationTable");
            return;
        }
        final Notification.Builder notificationBuilder = mCompoundIdNotificationTable.get(
                compoundId);
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentInfo("" + progress + " %");
        final Notification notification = notificationBuilder.build();
        try {
            //use the saved notifyId in order to update notification correctly
            int notifyId = mCompoundIdProgressNotificationIdTable.get(compoundId);
            mNotificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            Log.e(TAG, "updateProgressNotification fail:" + e.getMessage(), e);
        }
    }

    /**
     * Cancels both the progress and the one-shot notification recorded for compoundId, then drops
     * all three table entries; an id with no entries only logs.
     */
    public void cancelNotification(final int compoundId) {
        Log.d(TAG, "cancel notification for item: 0x" + Long.toHexString(compoundId));
        try {
            removeOldIfExist(mCompoundIdProgressNotificationIdTable.get(compoundId));
            removeOldIfExist(mCompoundIdOneshotNotificationIdTable.get(compoundId));
        } catch (Exception e) {
            Log.e(TAG, "The Notification Manager has thrown an exception", e);
        } finally {
            // In finally so the tables are cleared even when the notification manager throws.
            mCompoundIdNotificationTable.remove(compoundId);
            mCompoundIdProgressNotificationIdTable.remove(compoundId);
            mCompoundIdOneshotNotificationIdTable.remove(compoundId);
        }
    }

    /**
     * Posts an auto-cancelling notification with no progress bar; idString is not used. With a
     * launch intent, compoundId serves as the request code, so one-shots for different ids keep
     * separate PendingIntents.
     */
    public void oneShotNotification(final int compoundId,
                                    final String idString, final String title,
                                    final String text,
                                    final int drawableResId,
                                    final Intent intentToLaunch) {
        Log.v(TAG, "Displaying one-shot notification for item: 0x" + Long.toHexString(compoundId));
        cancelNotification(compoundId);

        final PendingIntent contentIntent;
        if (null != intentToLaunch) {
            contentIntent = PendingIntent.getActivity(
                    mContext, compoundId, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = null;
        }

        final Notification.Builder notificationBuilder = new ThemeColorNotificationBuilder(mContext)
                .setContentIntent(contentIntent)
                .setSmallIcon(drawableResId)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel depends only on intentToLaunch: null picks the edit-complete channel,
            // and non-null picks the error channel.
            if (intentToLaunch == null) {
                notificationBuilder
                        .setChannelId(channel_name_edit_complete);
                    } else {
                notificationBuilder.setChannelId(channel_name_error);
            }
        }

        final Notification notification = notificationBuilder.build();
        try {
            // Unlike the progress path, a failed notify is only logged, and the tables are still
            // updated below.
            mNotificationManager.notify(compoundId, notification);
        } catch (Exception e) {
            Log.e(TAG, "oneShotNotification fail: ", e);
        }

        mCompoundIdNotificationTable.put(compoundId, notificationBuilder);
        // put returns any earlier one-shot id for this key, which is then cancelled; after the
        // cancelNotification call above this is normally null.
        removeOldIfExist(mCompoundIdOneshotNotificationIdTable.put(compoundId, compoundId));

    }

    /**
     * Does nothing before Android O. For a channel that already exists, the importance given here
     * does not take effect again.
     */
    private void createMyNotificationChannel(Context context) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel = new NotificationChannel(
                    channel_name_edit_complete,
                    context.getString(R.string.channel_name_edit_complete),
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mNotificationChannel);

            // Progress uses low importance, while completion and error use high importance.
            NotificationChannel mNotificationChannel1 = new NotificationChannel(
                    channel_name_edit_in_progress,
                    context.getString(R.string.channel_name_edit_in_progress),
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mNotificationChannel1);

            NotificationChannel mNotificationChannel2 = new NotificationChannel(
                    channel_name_error,
                    context.getString(R.string.channel_name_error),
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mNotificationChannel2);
        }

    }

    /**
     * remove old notification
     *
     * @param idOfTheOldNotification notification key from map
     */
    private void removeOldIfExist(Integer idOfTheOldNotification) {
        // Null means no notification was recorded for the key, so nothing is cancelled. Cancel
        // failures are logged and swallowed so that callers carry on.
        if (idOfTheOldNotification != null) {
            Log.e(TAG, "Removing notification, id: " + idOfTheOldNotification);
            try {
                mNotificationManager.cancel(idOfTheOldNotification);
            } catch (Exception e) {
                Log.e(TAG, "Notification manager crashed on cancel.", e);
            }
        }
    }

    private Context mContext;
    /**
     * Maps compoundId to the builder last posted, which progress updates rebuild from.
     */
    private Hashtable<Integer, Notification.Builder> mCompoundIdNotificationTable;
    /**
     * Maps compoundId to the notification id of its progress notification; each value equals its
     * key, since put(compoundId, compoundId) is the only write.
     */
    private Hashtable<Integer, Integer> mCompoundIdProgressNotificationIdTable;
    /**
     * The same mapping for one-shot notifications; cancelNotification checks both tables.
     */
    private Hashtable<Integer, Integer> mCompoundIdOneshotNotificationIdTable;

    /**
     * Runs notification work on the Looper of the thread that creates it, so callers on other
     * threads only post messages. Messages carry ids in arg1 and arg2, or a Bundle under
     * KEY_NOTIFICATION_ID and related keys.
     */
    public static class NotificationHandler extends Handler {
        private final static int MSG_DISPLAY_PREGRESS = 1000;
        private final static int MSG_ON_PROGRESS = 1001;
        private final static int MSG_CANCEL_PROGRESS = 1002;
        private final static int MSG_COMPLETE = 1003;
        private final static int MSG_ERROR = 1004;

        private Context mContext;
        private int mNotifyIconResId;
        /**
         * The Service currently in the foreground with the progress notification; set by the
         * display message and cleared by stopForeground.
         */
        private Service mService;

        public NotificationHandler(Context context) {
            mContext = context.getApplicationContext();

            Resources res = context.getResources();
            // getIdentifier returns 0 when the named drawable is missing from that package, and
            // the local stat_notify_save icon is used instead.
            mNotifyIconResId = res.getIdentifier("stat_notify_zoe", "drawable", "com.htc.zero");
            if(mNotifyIconResId <= 0) {
                mNotifyIconResId = R.drawable.stat_notify_save;
            }
        }

        /**
         * stopForeground(true) also removes the foreground notification; clearing mService makes a
         * second call a no-op.
         */
        private void stopForeground() {
            if (mService != null) {
                mService.stopForeground(true);
                mService = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISPLAY_PREGRESS: {
                    // The Service may be null, in which case the notification is shown without
                    // startForeground.
                    mService = (Service) msg.obj;
                    final Bundle bundle = msg.getData();
                    // getInt returns 0 when the key is missing, so a bundle without an id posts
                    // under id 0.
                    int notificationId = bundle.getInt("KEY_NOTIFICATION_ID");
                    String outputFileName =
                            bundle.getString("KEY_OUTPUT_FILE_NAME");

                    Intent intent = new Intent(mContext, CancelExportActivity.class);
                    // The Intent carries a fixed data URI built from TAG and every extra of the
                    // bundle, so CancelExportActivity receives the keys the sender supplied.
                    intent.setData(Uri.parse(TAG));
                    intent.putExtras(bundle);
                    Notification result = NotificationUtils.getManager(mContext).
                            displayProgressNotification(notificationId,
                                    mContext.getString(R.string.export_dialog_export),
                                    outputFileName,
                                    0, mNotifyIconResId, intent);
                    // startForeground uses the same id, so this becomes the service's foreground
                    // notification and later updates to that id change it in place.
                    if (mService != null && result != null) {
                        mService.startForeground(notificationId, result);
                    }
                }
                break;
                case MSG_ON_PROGRESS: {
                    // arg1 is the compoundId and arg2 the percentage.
                    NotificationUtils.getManager(mContext).updateProgressNotification(msg.arg1, msg.arg2);
                }
                break;
                case MSG_CANCEL_PROGRESS: {
                    NotificationUtils.getManager(mContext).cancelNotification(msg.arg1);
                    stopForeground();
                }
                break;
                case MSG_COMPLETE: {
                    final Bundle bundle = msg.getData();
                    int notificationId = bundle.getInt("KEY_NOTIFICATION_ID");
                    String contentTitle = bundle.getString("KEY_CONTENT_TITLE");
                    String contentText = bundle.getString("KEY_CONTENT_TEXT");
                    // getParcelable returns null when no intent was supplied.
                    Intent intent = bundle.getParcelable("KEY_CONTENT_INTENT");
                    // stopForeground(true) must run before the one-shot is posted under the same
                    // id; in the other order it would remove the completion notification just
                    // posted.
                    stopForeground();
                    NotificationUtils.getManager(mContext).oneShotNotification(
                            notificationId, "", contentTitle,
                            contentText, mNotifyIconResId, intent);
                }
                break;
                case MSG_ERROR: {
                    final Bundle bundle = msg.getData();
                    int notificationId = bundle.getInt("KEY_NOTIFICATION_ID");
                    String contentTitle = bundle.getString("KEY_CONTENT_TITLE");
                    String contentText = bundle.getString("KEY_CONTENT_TEXT");
                    stopForeground();
                    NotificationUtils.getManager(mContext).oneShotNotification(
                            notificationId, "", contentTitle, contentText, mNotifyIconResId, null);
                }
                break;
                default: {
                    Log.d(TAG, "this should not happen");
                }
            }
        }

        public void sendDisplayProgressNotification(final Service service, final Bundle bundle) {
            Message msg = obtainMessage(MSG_DISPLAY_PREGRESS);
            msg.setData(bundle);
            msg.obj = service;
            sendMessage(msg);
        }

        public void sendProgressNotification(final int compoundId, final int progress) {
            // Throttles updates: while one progress message is queued, new values are dropped.
            // Example: if 10 and then 11 are sent before the handler runs, only 10 is shown until
            // the next send.
            if (!hasMessages(MSG_ON_PROGRESS)) {
                sendMessage(obtainMessage(MSG_ON_PROGRESS, compoundId, progress));
            }
        }

        public void sendCancelProgressNotification(final int compoundId) {
            Message msg = obtainMessage(MSG_CANCEL_PROGRESS, compoundId, -1);
            // Pending progress messages are dropped so none runs after the cancel; the complete
            // and error senders do the same.
            removeMessages(MSG_ON_PROGRESS);
            sendMessage(msg);
        }

        /**
         * Expects KEY_NOTIFICATION_ID, KEY_CONTENT_TITLE, KEY_CONTENT_TEXT and an optional
         * KEY_CONTENT_INTENT in the bundle.
         */
        public void sendCompletelNotification(final Bundle bundle) {
            Message msg = obtainMessage(MSG_COMPLETE);
            msg.setData(bundle);
            removeMessages(MSG_ON_PROGRESS);
            sendMessage(msg);
        }

        public void sendErrorNotification(final Bundle bundle) {
            Message msg = obtainMessage(MSG_ERROR);
            msg.setData(bundle);
            removeMessages(MSG_ON_PROGRESS);
            sendMessage(msg);
        }
    }
}
