package com.htc.cs.identity.restservice;

import java.util.UUID;

/**
 * Device token returned by the sign-in calls.
 */
public class IdentityJsonClasses$WDeviceToken {
    public String AuthToken;
    public UUID AccountId;
    public boolean IsEmailVerified;
    public boolean IsFirstLogin;
    public String CountryCode;
}
