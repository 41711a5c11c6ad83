package com.htc.zero.utils;

import android.content.Context;

/**
 * The builder of the delay-post notifications (the callers' build names it y).
 */
public class y extends AppNotificationBuilder {

    public y(Context context) {
        super(context);
    }
}
