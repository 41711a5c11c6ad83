/*
 * Posts a notification whose tap fires a caller-supplied share intent, and can also start that
 * intent directly. createNotification must run before the other two methods, because it stores the
 * id, the intent and the NotificationManager. completed cancels by that stored id, and click
 * reuses the stored intent.
 */
package com.htc.zeroediting.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.zeroediting.R;
import com.htc.zeroediting.service.ShareNotificationHelperInterface;

/**
 * This class manages the Android Notification that to share with others.
 */
public class ShareNotificationHelper implements ShareNotificationHelperInterface {

    private static final String TAG = "NotificationHelper";

    /**
     * Stays 1 until createNotification replaces it with the caller's id, so completed cancels
     * whichever id was given last.
     */
    private int NOTIFICATION_ID = 1;
    private final Context mContext;
    private Notification mNotification;
    private PendingIntent mContentIntent;
    private NotificationManager mNotificationManager;
    private Intent mShareIntent = null;

    /**
     * Create a ShareNotificationHelper.
     * @param context the application context
     */
    public ShareNotificationHelper(Context context) {
        mContext = context;
    }

    /** {@inheritDoc} */
    public void createNotification(Service service, int id, Intent shareIntent) {
        NOTIFICATION_ID = id;
        mShareIntent = shareIntent;

        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equivalent intent
        // updates the existing PendingIntent's extras instead of creating a second one.
        mContentIntent = PendingIntent.getActivity(mContext, 0,
                shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        mNotification = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.click_to_share_via))
                .setContentText("")
                .setContentInfo("")
                .setContentIntent(mContentIntent)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setOngoing(true)
                .setWhen(0)
                .build();

        // FLAG_AUTO_CANCEL lets the system remove the notification once the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /** {@inheritDoc} */
    public void completed(Service service) {
        // Relies on createNotification having set the manager and the id.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /** {@inheritDoc} */
    public void click() {
        Log.d(TAG, "ShareNotificationHelper click to startActivity="+mShareIntent);
        try {
            if (mShareIntent != null && mContext != null) {
                // NEW_TASK is required when starting an activity from a non-activity context.
                // Adding it again on repeated clicks has no further effect.
                mShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mShareIntent);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            Log.d(TAG, "ShareNotificationHelper click to startActivity but ActivityNotFoundException");
        }

    }
}
