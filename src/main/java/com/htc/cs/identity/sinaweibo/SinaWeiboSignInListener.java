package com.htc.cs.identity.sinaweibo;

/**
 * Told when the Sina Weibo sign-in succeeds.
 */
public interface SinaWeiboSignInListener {

    void onSinaWeiboSignInSuccess(String uid, String accessToken);
}
