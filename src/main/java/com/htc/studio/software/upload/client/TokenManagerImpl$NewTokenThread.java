package com.htc.studio.software.upload.client;

import android.os.Looper;

import com.htc.studio.software.upload.LogUtil;

class TokenManagerImpl$NewTokenThread extends Thread {
    final TokenManagerImpl manager;

    TokenManagerImpl$NewTokenThread(TokenManagerImpl _manager) {
        manager = _manager;
    }

    @Override
    public void run() {
        // Gives this thread a message queue while the provider runs. The loop handles what was
        // posted by then and returns, so the thread ends.
        Looper.prepare();
        LogUtil.inform("request new token in background");
        manager.mTokenProvider.newToken(manager.silentListener);
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
