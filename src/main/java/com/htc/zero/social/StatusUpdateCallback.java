package com.htc.zero.social;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Result of the status update: handed to the post-success callback if one is set.
 */
class StatusUpdateCallback implements Request.Callback {

    @Override
    public void onCompleted(Response response) {
        Log.d(FacebookWrapper.TAG, "status update response: " + response);
        if (FacebookWrapper.mPostSuccessCallback != null) {
            FacebookWrapper.mPostSuccessCallback.onCompleted(response);
        }
    }
}
