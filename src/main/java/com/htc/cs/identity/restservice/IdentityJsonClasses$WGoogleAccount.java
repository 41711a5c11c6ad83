package com.htc.cs.identity.restservice;

/**
 * Google credentials and the account to sign in or create.
 */
public class IdentityJsonClasses$WGoogleAccount {
    public String uid;
    public String accessToken;
    public IdentityJsonClasses$WAccountV2 account;
}
