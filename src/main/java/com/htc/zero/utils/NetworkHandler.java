package com.htc.zero.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows NetworkTools' no-network dialog for the delayed message (what 0, obj the activity),
 * unless that activity has gone away meanwhile.
 */
class NetworkHandler extends Handler {

    NetworkHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && msg.obj instanceof Activity) {
            Activity activity = (Activity) msg.obj;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                NetworkTools.showNoNetworkDialog(activity);
            }
        }
    }
}
