/*
 * Deletes the semi-video through SemiVideoExpireUtil when an intent with its expire action
 * arrives; every intent is logged first.
 */
package com.htc.trimslow.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SEMI_VIDEO_EXPIRE alarm set by SemiVideoExpireUtil and deletes the expired
 * semi-video.
 */
public class SemiVideoExpireReceiver extends BroadcastReceiver {
    private static final String TAG = SemiVideoExpireReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent);
        // Calling equals on the constant keeps a null action from throwing; such intents do
        // nothing.
        if (SemiVideoExpireUtil.ACTION_SEMI_VIDEO_EXPIRE.equals(intent.getAction())) {
            SemiVideoExpireUtil.tryDeleteSemiVideo(context);
        }
    }
}
