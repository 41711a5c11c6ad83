package com.htc.cs.identity.sinaweibo;

/**
 * SinaWeiboSignInListener under its library name.
 */
public interface a extends SinaWeiboSignInListener {
}
