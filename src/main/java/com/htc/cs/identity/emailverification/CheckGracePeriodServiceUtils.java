/*
 * Static entry points that start CheckGracePeriodService in the caller's own package: one runs a
 * check at once with the given enforcement, the other cancels all scheduled checks. Both pass the
 * platform's notification icon id, which the service uses for notifications and for rebuilding its
 * alarm intents.
 */
package com.htc.cs.identity.emailverification;

import android.content.Context;
import android.content.Intent;

import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources$DrawableRes;
import com.htc.cs.logging.Logger;

public class CheckGracePeriodServiceUtils {

    private static Logger sLogger = Logger.getLogger(CheckGracePeriodServiceUtils.class);

    public static void checkGracePeriod(Context context, boolean enforce,
            IdentityPlatformSpecificResources res) {
        sLogger.debug(
                "CheckGracePeriod: ",
                context.getClass().getSimpleName(),
                ", ",
                enforce);
        // "must" makes the service check unconditionally; "optional" proceeds only when an earlier
        // failed run left the retry flag set.
        Intent intent = new Intent("com.htc.cs.identity.service.CHECK_EMAIL_GRACE_PERIOD");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT",
                (enforce) ? "must"
                        : "optional");
        intent.putExtra("com.htc.cs.identity.NOTIFICATION_ICON_ID",
                res.getDrawableResId(IdentityPlatformSpecificResources$DrawableRes.NOTIFICATION_ICON));
        context.startService(intent);
    }

    public static void cancelAllChecks(
            Context context,
            IdentityPlatformSpecificResources res) {
        sLogger.debug("CancelAllChecks: ", context.getClass().getSimpleName());
        // The service reads the icon extra during cancel as well, since it rebuilds the alarm
        // intents with it.
        Intent intent = new Intent("com.htc.cs.identity.service.CANCEL_GRACE_PERIOD_CHECKS");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.htc.cs.identity.NOTIFICATION_ICON_ID",
                res.getDrawableResId(IdentityPlatformSpecificResources$DrawableRes.NOTIFICATION_ICON));
        context.startService(intent);
    }

}
