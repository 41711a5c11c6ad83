/*
 * Short-lived activity opened from the recovery notification. It re-checks Play services and shows
 * an error dialog when the problem is still fixable. Otherwise, or after a successful dialog, it
 * clears the notification, asks this app's REGISTER service to register again and finishes. The
 * notification is removed only on those success paths, so a cancelled or failed recovery leaves it
 * in place for another try.
 */
package com.htc.cs.pns.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.cs.logging.Logger;

public class RecoverGooglePlayServicesActivity extends Activity {
    private Logger mLogger = Logger.getLogger(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-queried here rather than passed in, because the state may have changed since the
        // notification was posted.
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (errorCode) {
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        case ConnectionResult.SERVICE_DISABLED:
            mLogger.debug("Show error dialog.");
            ErrorDialogFragment.newInstance(errorCode, 0)
                    .show(getFragmentManager(), "errorDialog");

            GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);
            break;

        default:
            mLogger.debug("Needs not to show error dialog. Finish it directly.");

            // We must clear the notification. Or it will stay in notification bar.
            GooglePlayServicesAvailabilityUtils.cancelRecoverErrorNotification(this);

            // Request registration again.
            startService(new Intent("com.htc.cs.pushclient.REGISTER").setPackage(getPackageName()));

            finish();
            break;
        }
    }

    /**
     * Leaves the notification in place, so tapping it reopens this activity for another attempt.
     */
    public void onErrorDialogCancel() {
        mLogger.debug("User cancels error recovery.");
        // User cancels recovery. This activity finishes then,
        // but the notification is not cleared.
        finish();
    }

    public void onErrorDialogDismiss() {
        // Checked again after the dialog closes; only SUCCESS counts as recovered.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            mLogger.debug("Recover successes.");

            // Clear the notification.
            GooglePlayServicesAvailabilityUtils.cancelRecoverErrorNotification(this);

            // Request registration again.
            startService(new Intent("com.htc.cs.pushclient.REGISTER").setPackage(getPackageName()));
        } else {
            mLogger.debug("User cancels error recovery.");
        }

        // This activity finishes and returns to previous activity. 
        finish();
    }

}
