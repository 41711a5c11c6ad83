package com.htc.zeroediting.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.service.NotificationHelperInterface;
import com.htc.zeroediting.util.ViewUtils;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the Android Notification that informs users about progress on the export to
 * file action.
 */
public class NotificationHelper implements NotificationHelperInterface {

    private static final String TAG = "NotificationHelper";

    /**
     * Java Logger
     */
    protected static final Logger LOG = Logger.getLogger(NotificationHelper.class.getName());

    private int NOTIFICATION_ID = 1;
    private final Context mContext;
    private Notification mNotification;
    private PendingIntent mContentIntent;
    private NotificationManager mNotificationManager;
    private int mpercentageComplete = 0;
    private Notification.Builder notificationBuilder;

    /**
     * Create a NotificationHelper.
     * @param context the application context
     */
    public NotificationHelper(Context context) {
        mContext = context;
    }

    /**
     * Helper method to create the Android Notification.
     * @param service the service that is moved into the foreground
     * @param id A unique project Id that will be used for the Android notification.
     * @param vtContext unused
     * @param projectUniqueId unused
     * @param localizedName unused
     * @param exportPackageName the package that receives the cancel alert intent
     */
    public void createNotification(Service service, int id, int vtContext,
            String projectUniqueId, String localizedName, String exportPackageName) {

        // Every later notify, cancel and startForeground call uses this id, so progress, error and
        // completion all update or remove one single notification.
        NOTIFICATION_ID = id;
        try {
            Context appReference = ViewUtils.createVideoHighlightContext(mContext);
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            //go back to export alert dialog, ask user to cancel export
            Intent intentToExportAlertDialog = new Intent(
                    "com.htc.videohighlight.launch_export_notification_cancel_alert");
            // The implicit action is limited to exportPackageName.
            intentToExportAlertDialog.setPackage(exportPackageName);
            intentToExportAlertDialog.addCategory(Intent.CATEGORY_DEFAULT);
            intentToExportAlertDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToExportAlertDialog.putExtra("kill_myself", false);

            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
            // latest kill_myself value is the one delivered.
            mContentIntent = PendingIntent.getActivity(mContext, 0,
                    intentToExportAlertDialog, PendingIntent.FLAG_UPDATE_CURRENT);

            // The title comes from appReference, not mContext. The progress maximum is 100, so
            // progressUpdate values act as percentages. Only the first notify alerts, and the
            // repeated progress updates stay silent.
            notificationBuilder = new Notification.Builder(appReference)
                    .setContentTitle(appReference.getString(R.string.exporting))
                    .setContentInfo("%")
                    .setContentIntent(mContentIntent)
                    .setSmallIcon(R.drawable.stat_notify_save)
                    .setProgress(100, mpercentageComplete, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setWhen(Calendar.getInstance().getTimeInMillis());

            // The builder is kept in a field so progressUpdate and showError keep building on
            // these settings.
            mNotification = notificationBuilder.build();

            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            service.startForeground(NOTIFICATION_ID, mNotification);
        } catch (PackageManager.NameNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
            // Rethrown unchecked. Nothing has been posted and the service is not yet in the
            // foreground.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Show an export error.
     * @param service the service that is taken out of the foreground
     * @param reason the error code of the failed export
     *
     */
    public void showError(Service service, int reason) {
        // Leave the foreground first with its notification removed, then post the error under the
        // same id below, so the error stays visible after the service stops being foreground.
        service.stopForeground(true);
        String msg = "";

        // 510 and 511 share one message. Any code not listed falls back to the same message as
        // 520.
        switch (reason) {
            case 510:
            case 511:
                msg = mContext.getString(R.string.source_media_is_missing);
                break;

            case 520:
                msg = mContext.getString(R.string.bad_media);
                break;

            case 532:
                msg = mContext.getString(R.string.save_failure_hwresource);
                break;

            default:
                msg = mContext.getString(R.string.bad_media);
                break;
        }
        Log.d(TAG, "NOTIFICATION showError = " + msg);

        Intent intentToExportAlertDialog = new Intent(
                "com.htc.videohighlight.launch_export_notification_cancel_alert");
        intentToExportAlertDialog.setPackage(ZeroEditingPublicResource.PACKAGE_NAME);
        intentToExportAlertDialog.addCategory(Intent.CATEGORY_DEFAULT);
        intentToExportAlertDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An error tap sends kill_myself=true, while the in-progress tap from createNotification
        // sends false.
        intentToExportAlertDialog.putExtra("kill_myself", true);

        mContentIntent = PendingIntent.getActivity(mContext, 0,
                intentToExportAlertDialog, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the title and tap action change. The progress bar and the last percentage from
        // progressUpdate stay on the shared builder.
        notificationBuilder.setContentTitle(msg);
        notificationBuilder.setContentIntent(mContentIntent);

        mNotification = notificationBuilder.build();

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Notify that export has progressed.
     * @param value The percentage completed.
     *
     */
    public void progressUpdate(int value) {
        // createNotification must run first: notificationBuilder and mNotificationManager are null
        // until then. The value is not clamped, so it is shown as given against a maximum of 100.
        mpercentageComplete = value;
        notificationBuilder.setProgress(100, mpercentageComplete, false);
        notificationBuilder.setContentInfo(mpercentageComplete + "%");
        // The int is widened to float for this test, so 99 and 100 drop the tap action and 98
        // keeps it. The null intent stays on the builder, so a later update below 99 does not
        // bring the tap back.
        if (value >= 99.0f) {
            notificationBuilder.setContentIntent(null);
        }
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Notify that the export has completed.
     * @param service the service that is taken out of the foreground
     */
    public void completed(Service service) {
        Log.d(TAG, "ExportZero notification completed");
        // Cancelling by id and leaving the foreground both remove the entry. EXPORT_DONE is sent
        // after both, as a plain action broadcast.
        mNotificationManager.cancel(NOTIFICATION_ID);
        service.stopForeground(true);
        service.sendBroadcast(new android.content.Intent("EXPORT_DONE"));
    }
}
