/*
 * Supplies a fixed token for tests. Every listener-based token request calls back at once, on the
 * caller's thread, with the same constant string. The token never becomes invalid. newServerToken
 * and invalidateToken do nothing.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;
import android.content.Context;

public class TestTokenProvider implements TokenProvider {
    private final String mToken = "testToken";
    public boolean hasAccount() {
        return true;
    }
    public String getAccount() {
        return "test-account";
    }
    public void newToken(TokenManager$Listener listener, Activity client) {
        listener.onTokenUpdate(mToken);
    }
    public void newToken(TokenManager$Listener listener, Context client) {
        listener.onTokenUpdate(mToken);
    }
    public void newServerToken(TokenManager$Listener listener, Context client, String code) {
    }

    public void newToken(TokenManager$Listener listener) {
        listener.onTokenUpdate(mToken);
    }

    public String getToken() {
        return mToken;
    }

    /**
     * TokenManagerImpl passes 0 to UploadFactory, which registers its factory with the service
     * under that type.
     */
    public int type() {
        return 0;
    }

    public void invalidateToken() {
    }

    public boolean isValid() {
        return true;
    }

}
