/*
 * Handles the token activity's result on the main thread. A success stores the token and account,
 * marks the provider valid and tells the current listener. A failure tells the listener with
 * needSilent false.
 */
package com.htc.studio.software.upload.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

class VDiskTokenProvider$TokenProviderHander extends Handler {

    final VDiskTokenProvider provider;

    VDiskTokenProvider$TokenProviderHander(VDiskTokenProvider _provider) {
        super(Looper.getMainLooper());
        provider = _provider;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.informS(Protocol.showMessage(msg));
        switch(msg.what) {
        case Protocol.TOKEN_UPDATE_SUCCESS:
            provider.mToken = msg.getData().getString("token-string");
            // setEmail also saves the account to shared preferences, while the token is only held
            // in the field here.
            provider.setEmail(msg.getData().getString("account-string"));
            LogUtil.informS("token update success, " + provider.mEmail);
            provider.mIsValid = true;
            // The listener is the one stored by the most recent activity-based newToken call.
            provider.listener.onTokenUpdate(provider.mToken);
            break;
        case Protocol.TOKEN_UPDATE_FAILED:
            LogUtil.inform("token update failed");
            provider.listener.onTokenFailed(false);
            break;
        default:
            super.handleMessage(msg);
        }
    }

}
