package com.htc.zero.utils;

import android.content.Context;

/**
 * The builder of the delay-post notifications.
 */
public class DelayPostNotificationBuilder extends AppNotificationBuilder {

    public DelayPostNotificationBuilder(Context context) {
        super(context);
    }
}
