/*
 * Enumerates the notifications this package can post. Each constant pairs a fixed notification id
 * with title and text string resources and an auto-cancel flag. NotificationHelper posts under
 * that id, so showing the same constant again replaces the earlier notification, and it uses the
 * resource ids as format strings.
 */
package com.htc.cs.identity.notification;

import com.htc.cs.R;

/**
 * Represents the notification data.
 */
public enum IdentityNotification
{
    HAS_PENDING_EMAIL_VERIFICATION(1,
        R.string.notification_title_email_grace_period,
        R.string.notification_des_email_grace_period,
        true),

    HAS_CHANGE_EMAIL_PASSWORD(2,
        R.string.notification_title_account_require_credentials,
        R.string.notification_des_require_credentials,
        true),

    DOWNLOAD_FACEBOOK_CLIENT(3,
        R.string.notification_title_download_facebook,
        R.string.notification_des_download_facebook,
        true),

    FACEBOOK_CLIENT_INSTALLED(4,
        R.string.notification_title_facebook_installed,
        R.string.notification_des_facebook_installed,
        true),

    EMAIL_VERIFIED(5,
        R.string.notification_title_email_verified,
        R.string.notification_des_email_verified,
        true);

    /**
     * Marker for a missing title or text; NotificationHelper leaves that field as an empty string
     * when it sees this value.
     */
    public static final int RES_ID_NO_CONTENT = -1;

    private int mId;
    private int mTitleId;
    private int mTextId;
    private boolean mAutoCancel;

    IdentityNotification(int id, int titleId, int textId, boolean autoCancel)
    {
        mId = id;
        mTitleId = titleId;
        mTextId = textId;
        mAutoCancel = autoCancel;
    }

    /**
     * Builds a constant with no content, and mAutoCancel stays at its default of false. No
     * constant declared here uses this form.
     */
    IdentityNotification(int id)
    {
        mId = id;
        mTitleId = RES_ID_NO_CONTENT;
        mTextId = RES_ID_NO_CONTENT;
    }

    public int getId()
    {
        return mId;
    }

    public int getContentTitleId()
    {
        return mTitleId;
    }

    public int getContentTextId()
    {
        return mTextId;
    }

    public boolean autoCancel()
    {
        return mAutoCancel;
    }
}
