/*
 * Notification builder that applies the theme's multiply color as the accent color on Lollipop and
 * later, keeping the default when that color is 0.
 */
package com.htc.zeroediting.export;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.htc.zeroediting.util.ThemeColorsUtils;

public class ThemeColorNotificationBuilder extends Notification.Builder {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeColorNotificationBuilder(Context context) {
        super(context);
        // setColor exists only from Lollipop, hence the runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ThemeColorsUtils.getMultiplyColorI(context);

            if (color != 0) {
                setColor(color);
            }

        }
    }

}
