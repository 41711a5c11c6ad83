/*
 * Carries a token string and the client that supplied it. tokenFailed reports to the client only
 * once, until setTokenInstance copies in another token's state.
 */
package com.htc.studio.software.upload.service;

public class Token {
    private StorageClient mClient;
    private boolean mIsInvalid = false;
    private String mToken;

    Token(String token, StorageClient client) {
        mToken = token;
        mClient = client;
    }

    /**
     * The flag makes repeated failures on the same token send just one TOKEN_FAILED message.
     */
    public void tokenFailed() {
        if (!mIsInvalid) {
            mIsInvalid = true;
            mClient.tokenFailed();
        }
    }

    public boolean isInvalid() {
        return mIsInvalid;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Copies the fields instead of replacing the object, so every holder of this instance sees the
     * new token.
     */
    public void setTokenInstance(Token token) {
        this.mIsInvalid = token.mIsInvalid;
        this.mToken = token.mToken;
        this.mClient = token.mClient;
    }

    public void setToken(String token) {
        this.mToken = token;
    }
}
