package com.htc.studio.software.upload.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

class TokenManagerImpl$TokenManagerHander extends Handler {

    final TokenManagerImpl manager;

    /**
     * Runs on the main thread: ShareService makes its brokers on a background thread.
     */
    TokenManagerImpl$TokenManagerHander(TokenManagerImpl _man) {
        super(Looper.getMainLooper());
        manager = _man;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.informS("receive message: " + Protocol.showMessage(msg));
        switch (msg.what) {
        // The stored token is invalidated before asking again, so a background request cannot
        // report the stale one. Other messages go to the default Handler.
        case Protocol.TOKEN_FAILED: // service asks for a fresh token
            manager.newServiceToken();
            break;
        default:
            super.handleMessage(msg);
        }
    }
}
