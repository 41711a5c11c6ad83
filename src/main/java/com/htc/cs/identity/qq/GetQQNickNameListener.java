package com.htc.cs.identity.qq;

/**
 * QQNickNameListener under the name the sign-in activity uses.
 */
public interface GetQQNickNameListener extends QQNickNameListener {
}
