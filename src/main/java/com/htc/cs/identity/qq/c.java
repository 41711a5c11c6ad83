package com.htc.cs.identity.qq;

/**
 * QQSignInListener under its library name.
 */
public interface c extends QQSignInListener {
}
