package com.htc.cs.identity.qq;

/**
 * QQNickNameListener under its library name.
 */
public interface a extends QQNickNameListener {
}
