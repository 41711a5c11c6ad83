/*
 * Receives the account-token result requested for the share screen, then either continues setup or
 * closes the screen. The activity is held through a weak reference, so a message that arrives
 * after the activity is collected is dropped.
 */
package com.htc.zero.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

class ShareZeroActivity$WatchAccMgrHandler extends Handler
{
    private final WeakReference<ShareZeroActivity> mActivity;

    ShareZeroActivity$WatchAccMgrHandler(ShareZeroActivity activity)
    {
        mActivity = new WeakReference<ShareZeroActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        Log.d(ShareZeroActivity.TAG, "handleMessage()");

        final ShareZeroActivity activity = mActivity.get();
        if (activity != null)
        {
            String token = msg.getData().getString("HTCTOKEN");
            Log.d(ShareZeroActivity.TAG, String.format("token is null? %s", token == null));

            // A non-empty token lets setupView build the destination list, while a null or empty
            // token ends the screen.
            if (!TextUtils.isEmpty(token))
            {
                activity.setupView();
            }
            else
            {
                activity.finish();
            }
        }
    }
}
