/*
 * Checks on a schedule whether the account's email has been verified, driven by three intent
 * actions: check, schedule and cancel. A check returns early if the email is already verified,
 * then tries auto-verification, and otherwise fetches the grace-period status, shows how much time
 * remains and, until the period expires, sets an alarm whose PendingIntent sends the check action
 * back to this same service. A failed status lookup instead sets a one-day retry alarm and a
 * stored retry flag. All state lives in the "grace_period_prefs" preferences: the retry flag plus
 * debug-build timestamps, which cancel wipes.
 */
package com.htc.cs.identity.emailverification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.identity.EmailGracePeriodStatus;
import com.htc.cs.identity.SharedPrefsHelper;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.notification.IdentityNotification;
import com.htc.cs.identity.notification.IntentNotificationHelper;
import com.htc.cs.identity.notification.NotificationHelper;
import com.htc.cs.identity.workflow.AutoVerifyEmailWorkflow;
import com.htc.cs.identity.workflow.GetEmailGracePeriodWorkflow;
import com.htc.cs.logging.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.Date;

/**
 * An IntentService that is run to check if a user verified their email within
 * the grace period, and to take action if the user has not verified their
 * email in the alotted time.
 */

public class CheckGracePeriodService extends IntentService {

    private Logger mLogger;
    /**
     * Rebuilt at the start of every intent in onHandleIntent; each helper below reads it, so none
     * of them may run before that assignment.
     */
    private SharedPrefsHelper mSharedPrefs;

    public CheckGracePeriodService() {
        super(CheckGracePeriodService.class.getSimpleName());
        mLogger = Logger.getLogger(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.verboseS(intent);
        mSharedPrefs = new SharedPrefsHelper(this, "grace_period_prefs");

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // A null or unknown action matches none of the branches and the intent is ignored.
        if ("com.htc.cs.identity.service.CHECK_EMAIL_GRACE_PERIOD".equals(action)) {
            checkGracePeriod(extras);
        } else if ("com.htc.cs.identity.service.SCHEDULE_GRACE_PERIOD_CHECK".equals(action)) {
            scheduleCheck(extras);
        } else if ("com.htc.cs.identity.service.CANCEL_GRACE_PERIOD_CHECKS".equals(action)) {
            cancelAlarms(extras);
        }
    }

    /**
     * Proceeds only for "must" enforcement, or for "optional" when an earlier failed run left
     * shouldRetry true; with null extras neither holds, so nothing happens. Example: the retry
     * alarm set on failure carries "optional", so when it fires the check runs only if shouldRetry
     * is still true.
     */
    private void checkGracePeriod(Bundle extras) {
        mLogger.verbose();
        // A missing icon extra, or null extras, gives 0, which is then passed on to notifications
        // and to any rescheduled alarm.
        int iconId = extras != null ? extras.getInt("com.htc.cs.identity.NOTIFICATION_ICON_ID") : 0;
        boolean enforce = false;
        boolean shouldRetry = false;

        if (extras != null) {
            enforce = "must".equals(
                    extras.getString("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT"));
            shouldRetry = "optional".equals(
                    extras.getString("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT"))
                    && mSharedPrefs.getBoolean("shouldRetry", false);
        }

        if (enforce || shouldRetry) {
            // Check for account
            AccountHelper account = new AccountHelper(this);
            try {
                // A verified email ends the check without setting another alarm, so the chain of
                // scheduled checks stops here.
                if (account.getUserDataHelper().isEmailVerified()) {
                    return;
                }
            } catch (MissingUserDataException e) {
                // Missing user data is rethrown unchecked, so no retry alarm is set and the retry
                // flag is left unchanged.
                throw new IllegalStateException(e.getMessage(), e);
            } catch (HtcAccountNotExistsException e) {
                // With no account there is nothing to check; no alarm is set, so checks stop until
                // something schedules them again.
                mLogger.error(e);
                return;
            }

            // Check to see if HCS email can be auto-verified
            final String displayName = SourceServiceHelper.getSourceService(this, ":check-grace-period-service");
            // Built separately from execute so that an absent account can end the check here,
            // before any workflow runs.
            AutoVerifyEmailWorkflow autoVerifyEmailWorkflow;
            try {
                autoVerifyEmailWorkflow = new AutoVerifyEmailWorkflow(this, account.getName(), displayName);
            } catch (HtcAccountNotExistsException e) {
                mLogger.error(e);
                return;
            }
            // A successful auto-verification posts the verified notification and sets no further
            // alarm; shouldRetry is left as it was.
            boolean isHcsEmailAutoVerified = autoVerifyEmailWorkflow.execute();

            if (isHcsEmailAutoVerified) {
                new NotificationHelper(this).notify(IdentityNotification.EMAIL_VERIFIED, iconId);
            } else {
                // The HCS email couldn't be auto-verified, so look up the grace period status.

                GetEmailGracePeriodWorkflow workflow = new GetEmailGracePeriodWorkflow(this, displayName);
                try {
                    // Only UnexpectedException is caught below; a status that reports the email as
                    // verified skips notification and rescheduling but still clears shouldRetry.
                    EmailGracePeriodStatus gracePeriodInfo = workflow.execute();

                    if (!gracePeriodInfo.isVerified()) {

                        // Show a user notification with how much time is left
                        Date expirationDate = gracePeriodInfo.getExpirationDate();
                        // Without an expiration date no time-left notification is raised, but
                        // rescheduling below still depends only on isExpired.
                        if (expirationDate != null) {
                            IntentNotificationHelper helper =
                                    new IntentNotificationHelper(this, iconId);
                            helper.raiseEmailGracePeriodNotification(expirationDate, false);
                        }

                        // Schedule the next check while the grace period has not expired
                        if (!gracePeriodInfo.isExpired()) {
                            // Rescheduled checks always carry "must", so they run whatever
                            // shouldRetry holds; the status's check period is taken as a number of
                            // days by setupNextCheck.
                            PendingIntent pendingIntent = getPendingIntent(true, iconId);
                            setupNextCheck(gracePeriodInfo.getCheckPeriod(), pendingIntent);
                        }
                    }

                    // In debug versions of our apps, keep track of last run
                    // info
                    if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                        // Debug builds record when the last successful status lookup finished,
                        // alongside the nextCheck and lastFailure entries.
                        mSharedPrefs.putString(
                                "lastSuccess",
                                new Date().toString());
                    }

                    // Remove the retry flag if we got here
                    mSharedPrefs.putBoolean("shouldRetry", false);

                } catch (UnexpectedException e) {
                    // Set an alarm for 1 day from now to try again.
                    PendingIntent pendingIntent = getPendingIntent(false, iconId);
                    // The one-day retry alarm carries "optional", so it proceeds only because
                    // shouldRetry is set true below; if cancelAlarms clears the prefs before it
                    // fires, that retry does nothing.
                    setupNextCheck(1, pendingIntent);

                    // In debug versions of our apps, keep track of last run
                    // info
                    if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                        mSharedPrefs.putString(
                                "lastFailure",
                                new Date().toString());
                    }

                    // Set flag to next round to check again
                    mSharedPrefs.putBoolean("shouldRetry", true);
                }
            }
        }
    }

    /**
     * Sets the first alarm from caller extras; a missing enforcement string counts as "optional"
     * and a missing period reads 0, which is rejected. Example: period 3 with "must" sets an alarm
     * three days out that runs unconditionally.
     */
    private void scheduleCheck(Bundle extras) {
        mLogger.verbose();
        // Schedule a check with the given enforcement and period.
        if (extras != null) {
            int iconId = extras.getInt("com.htc.cs.identity.NOTIFICATION_ICON_ID");
            boolean enforce = "must".equals(
                    extras.getString("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT"));
            int checkPeriod = extras.getInt("com.htc.cs.identity.GRACE_PERIOD_CHECK_PERIOD");

            if (checkPeriod > 0) {
                PendingIntent pendingIntent = getPendingIntent(enforce, iconId);
                setupNextCheck(checkPeriod, pendingIntent);
            } else {
                mLogger.error("Invalid check period");
            }

        } else {
            mLogger.error("No options were passed in.");
        }
    }

    /**
     * Cancels with both enforcement values; because extras take no part in intent matching, either
     * call matches any alarm built by getPendingIntent. Clearing the prefs also drops shouldRetry,
     * so a pending "optional" check would find nothing to do.
     */
    private void cancelAlarms(Bundle extras) {
        mLogger.verbose();
        // Cancel any active alarms
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int iconId = extras.getInt("com.htc.cs.identity.NOTIFICATION_ICON_ID");
        alarmManager.cancel(getPendingIntent(true, iconId));
        alarmManager.cancel(getPendingIntent(false, iconId));

        // Clear the stored grace period check state
        mSharedPrefs.clear();
    }


    /**
     * Converts a period in days to an absolute wall-clock time: at now T, period 2 gives T + 2 ×
     * 86,400,000 ms. DAY_IN_MILLIS is a long, so the product is computed in long and does not
     * overflow int.
     */
    private void setupNextCheck(int checkPeriod, PendingIntent pendingIntent) {
        long triggerAtMillis = System.currentTimeMillis()
                + checkPeriod
                * DateUtils.DAY_IN_MILLIS;

        Date nextCheckDate = new Date(triggerAtMillis);
        mLogger.debug("Set alarm: Time: ", nextCheckDate, ", Intent: ", pendingIntent);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake a sleeping device, so the check runs once the device is next
        // awake; setting again with a matching PendingIntent replaces the earlier alarm.
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);

        // In debug versions of our apps, keep track of next run info
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            mSharedPrefs.putString("nextCheck", nextCheckDate.toString());
        }
    }

    /**
     * Builds the intent that sends the check action back into this package's service. The same
     * action and request code 0 make every call target the same PendingIntent, and
     * FLAG_CANCEL_CURRENT replaces the old one so the new enforcement and icon extras take effect;
     * at most one check alarm is pending.
     */
    private PendingIntent getPendingIntent(boolean enforce, int iconId) {
        // Create intent for verification
        final Intent intent = new Intent("com.htc.cs.identity.service.CHECK_EMAIL_GRACE_PERIOD");
        intent.setPackage(getPackageName());
        intent.putExtra("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT",
                enforce ? "must"
                        : "optional");
        intent.putExtra("com.htc.cs.identity.NOTIFICATION_ICON_ID", iconId);
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
