/*
 * Maps a Google Play services availability code to a recovery action, and manages the single
 * status-bar notification that leads the user to RecoverGooglePlayServicesActivity.
 * checkAvaibilityAndRecover posts that notification for the update-required and disabled codes.
 * The activity later clears it through cancelRecoverErrorNotification. Both sides use notification
 * id 0, so raise and cancel must keep the same id.
 */
package com.htc.cs.pns.google;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.htc.cs.R;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.PnsPlatformSpecificResources;
import com.htc.cs.pns.PnsPlatformSpecificResources$DrawableRes;

public class GooglePlayServicesAvailabilityUtils {
    private static Logger sLogger = Logger.getLogger(GooglePlayServicesAvailabilityUtils.class);

    /**
     * True for SUCCESS, SERVICE_DISABLED, SERVICE_VERSION_UPDATE_REQUIRED and the raw code 12;
     * SERVICE_MISSING, SERVICE_INVALID and every other code give false.
     */
    public static boolean isAvaiableOrRecoverable(int availability) {
        return ConnectionResult.SUCCESS == availability ||
                ConnectionResult.SERVICE_DISABLED == availability ||
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == availability ||
                12 == availability;
    }

    public static boolean checkAvaibilityAndRecover(Context context, int availability,
            PnsPlatformSpecificResources resources) {

        // Stays true for SUCCESS and for both codes that post a notification; only SERVICE_MISSING
        // and SERVICE_INVALID set it to false.
        boolean isNeedsExit = true;

        switch (availability) {
        case ConnectionResult.SUCCESS:
            sLogger.debug("SUCCESS");
            break;

        case ConnectionResult.SERVICE_MISSING:
            sLogger.debug("SERVICE_MISSING");
            isNeedsExit = false;
            break;

        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            sLogger.debug("SERVICE_VERSION_UPDATE_REQUIRED");
            GooglePlayServicesAvailabilityUtils.raiseRecoverErrorNotification(context,
                    R.string.notification_title_need_update_gms,
                    R.string.notification_text_need_update_gms,
                    resources.getDrawableResId(PnsPlatformSpecificResources$DrawableRes.NOTIFICATION_ICON));
            break;

        case ConnectionResult.SERVICE_DISABLED:
            sLogger.debug("SERVICE_DISABLED");
            GooglePlayServicesAvailabilityUtils.raiseRecoverErrorNotification(context,
                    R.string.notification_title_need_enable_gms,
                    R.string.notification_text_need_enable_gms,
                    resources.getDrawableResId(PnsPlatformSpecificResources$DrawableRes.NOTIFICATION_ICON));
            break;

        case ConnectionResult.SERVICE_INVALID:
            sLogger.debug("SERVICE_INVALID");
            sLogger.debug("SERVICE_MISSING");
            isNeedsExit = false;
            break;

        // Any code outside the five cases throws rather than returning a value.
        default:
            throw new IllegalArgumentException("The value of 'availability' is invalid.");
        }

        return isNeedsExit;
    }

    public static void raiseRecoverErrorNotification(Context context, int titleResId, int textResId, int iconResId) {
        String title = context.getString(titleResId);
        String text = context.getString(textResId);

        Intent intent = new Intent(context, RecoverGooglePlayServicesActivity.class);
        // Needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sLogger.debug("Raise notification: ", title, ": ", text);

        // Tapping opens the recovery activity. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent. Auto-cancel is off, so the entry stays until
        // cancelRecoverErrorNotification removes it.
        Notification notification = new Notification.Builder(context)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(false)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A second call with id 0 replaces the existing entry rather than adding another.
        notificationManager.notify(0, notification);
    }

    public static void cancelRecoverErrorNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes what this app posted under id 0; calling it when nothing is shown does nothing.
        notificationManager.cancel(0);
    }

}
