package com.htc.cs.identity.restservice;

/**
 * Facebook credentials and the account to sign in or create.
 */
public class IdentityJsonClasses$WFacebookAccount {
    public String uid;
    public String accessToken;
    public IdentityJsonClasses$WAccountV2 account;
}
