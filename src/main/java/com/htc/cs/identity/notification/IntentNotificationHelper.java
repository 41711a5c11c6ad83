/*
 * Builds the intents behind the email grace-period and Facebook-installed notifications, tags each
 * with a source service, and passes them to NotificationHelper with the icon given at
 * construction. Each intent is limited to this app's package, so tapping the notification resolves
 * only to its own components.
 */
package com.htc.cs.identity.notification;

import android.content.Context;
import android.content.Intent;

import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.logging.Logger;

import java.util.Date;

public class IntentNotificationHelper
{
    private Logger mLogger = Logger.getLogger(this);

    private NotificationHelper mHelper;
    private int mIconResId;
    private Context mContext;

    public IntentNotificationHelper(Context context, int iconResId)
    {
        // Zero or a negative value is rejected because it cannot be a valid resource id for the
        // small icon.
        if (iconResId <= 0)
        {
            throw new IllegalArgumentException("Invalid 'iconResId': " + iconResId);
        }

        mHelper = new NotificationHelper(context);
        mContext = context;
        mIconResId = iconResId;
    }

    public void raiseEmailGracePeriodNotification(long days, boolean skipDialog)
    {
        mLogger.verbose("days: ", days, ", skipDialog: ", skipDialog);

        Intent intent = new Intent("com.htc.cs.identity.HANDLE_GRACE_PERIOD_NOTIFICATION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("com.htc.cs.identity.GRACE_PERIOD_SKIP_DIALOG", skipDialog);
        intent.putExtra("com.htc.cs.identity.GRACE_PERIOD_DAYS", days);
        SourceServiceHelper.setSourceService(intent, SourceServiceHelper.getSourceService(mContext, ":email-grace-period-notificaiton"));
        // The day count is passed as the title argument, so the grace-period title string is
        // formatted with it; the text is used unformatted.
        mHelper.notify(IdentityNotification.HAS_PENDING_EMAIL_VERIFICATION,
            mIconResId,
            String.valueOf(days),
            null,
            intent);
    }

    public void raiseEmailGracePeriodNotification(Date expirationDate,
        boolean skipDialog)
    {
        // Gives whole days left, rounded down and clamped at zero. An expiry 36 hours ahead is
        // 129,600,000 ms, which divides down to 1 day; a past date gives 0.
        long dayDiff = Math.max(expirationDate.getTime()
            - System.currentTimeMillis(), 0)
            / 1000
            / 60
            / 60
            / 24;

        mLogger.verbose("ExpirationDate: ", expirationDate, ", Daydiff: ", dayDiff);

        raiseEmailGracePeriodNotification(dayDiff, skipDialog);
    }

    public void raiseFacebookInstalledNotification()
    {
        mLogger.verbose();

        Intent intent = new Intent("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT");
        intent.setPackage(mContext.getPackageName());
        SourceServiceHelper.setSourceService(intent, SourceServiceHelper.getSourceService(mContext, ":facebook-installed-notification"));
        mHelper.notify(IdentityNotification.FACEBOOK_CLIENT_INSTALLED, mIconResId, intent);
    }
}
