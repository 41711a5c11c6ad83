/*
 * Posts an IdentityNotification through the system NotificationManager after recording a NOTIFY
 * event with BIProviderHelper that names the title and text resources. The shorter notify
 * overloads pass null format arguments and a null intent and delegate to the five-argument form.
 * Content strings come from the enum's resource ids, optionally formatted with the title or text
 * argument. The enum id is used as the notification id, so posting the same constant again
 * replaces the previous one. cancelAll clears all notifications this app has posted.
 */
package com.htc.cs.identity.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.htc.cs.R;
import com.htc.cs.identity.bi.BIProviderHelper;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper
{
    private Context mContext;
    private NotificationManager mManager;

    public NotificationHelper(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("'context' is null.");
        }

        mContext = context;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public IdentityNotification notify(IdentityNotification notification, int iconResId)
    {
        return this.notify(notification, iconResId, null);
    }

    public IdentityNotification notify(IdentityNotification notification, int iconResId, Intent intent)
    {
        return this.notify(notification, iconResId, null, null, intent);
    }

    public IdentityNotification notify(IdentityNotification notification,
        int iconResId,
        String title,
        String text,
        Intent intent)
    {
        // Output BI
        HashMap<String, String> params = new HashMap<String, String>();
        // The event is inserted before any content is built, so it is recorded even if building or
        // posting the notification later fails.
        params.put("TitleResourceName",
            mContext.getResources().getResourceEntryName(notification.getContentTitleId()));
        params.put("TextResourceName",
            mContext.getResources().getResourceEntryName(notification.getContentTextId()));
        BIProviderHelper.insert(mContext, "NOTIFY", params);

        // Get notification content.
        int titleId = notification.getContentTitleId();
        int textId = notification.getContentTextId();

        String strTitle = "";
        String strText = "";

        if (titleId != IdentityNotification.RES_ID_NO_CONTENT)
        {
            // A non-null title fills the resource's format specifier through String.format, for
            // example the grace-period day count, while null shows the resource text unchanged.
            // The text below follows the same rule.
            if (title != null)
            {
                strTitle = String.format(mContext.getResources().getString(notification.getContentTitleId()),
                    title);
            }
            else
            {
                strTitle = mContext.getResources().getString(notification.getContentTitleId());
            }
        }

        if (textId != IdentityNotification.RES_ID_NO_CONTENT)
        {
            if (text != null)
            {
                strText = String.format(mContext.getResources().getString(notification.getContentTextId()),
                    text);
            }
            else
            {
                strText = mContext.getResources().getString(notification.getContentTextId());
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a later notification whose intent matches
        // this one updates the existing pending intent's extras, so a newer day count replaces the
        // old one.
        if (intent != null)
        {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. The
            // flag is added to the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Create and set notification.
        Notification n =
            new Notification.Builder(mContext).setTicker(mContext.getText(R.string.label_htc_account))
                                              .setSmallIcon(iconResId)
                                              .setContentTitle(strTitle)
                                              .setContentText(strText)
                                              .setAutoCancel(notification.autoCancel())
                                              .setContentIntent(intent == null ? null : PendingIntent.getActivity(mContext,
                                                  0,
                                                  intent,
                                                  PendingIntent.FLAG_UPDATE_CURRENT))
                                              .build();

        //  Set the notification.
        mManager.notify(notification.getId(), n);
        return notification;
    }

    public void cancelAll()
    {
        // Removes every notification this app has posted, not only those from this helper
        // instance.
        mManager.cancelAll();
    }
}
