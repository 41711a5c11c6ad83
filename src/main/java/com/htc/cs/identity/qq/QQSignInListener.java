package com.htc.cs.identity.qq;

/**
 * Told when the QQ sign-in succeeds.
 */
public interface QQSignInListener {

    void onQQSignInSuccess(String openId, String accessToken);
}
