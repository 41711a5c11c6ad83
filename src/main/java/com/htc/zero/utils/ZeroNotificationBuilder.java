package com.htc.zero.utils;

import android.content.Context;

/**
 * The builder of the upload notifications.
 */
public class ZeroNotificationBuilder extends AppNotificationBuilder {

    public ZeroNotificationBuilder(Context context) {
        super(context);
    }
}
