package com.htc.cs.identity.qq;

/**
 * Told the QQ nickname once it is fetched.
 */
public interface QQNickNameListener {

    void onGetQQNickNameSuccess(String nickName);
}
