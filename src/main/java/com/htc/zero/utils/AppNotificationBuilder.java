/*
 * Creates notification builders bound to the single channel "zero", registering that channel the
 * first time it is missing, with default importance and the app's label as its name.
 */
package com.htc.zero.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * A Notification.Builder on the app's notification channel (created on first use).
 */
public class AppNotificationBuilder extends Notification.Builder {
    public static final String CHANNEL_ID = "zero";

    public AppNotificationBuilder(Context context) {
        super(context, ensureChannel(context));
    }

    /**
     * Static because it must run inside the super() call; with no NotificationManager it creates
     * nothing but still returns the channel id.
     */
    static String ensureChannel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL_ID;
    }
}
