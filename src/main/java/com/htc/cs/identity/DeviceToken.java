package com.htc.cs.identity;

import com.htc.cs.identity.restservice.IdentityJsonClasses$WDeviceToken;

import java.util.UUID;

/**
 * The token the account service hands out at sign-in, with what it tells about the account.
 */
public class DeviceToken {

    private final IdentityJsonClasses$WDeviceToken mToken;

    public DeviceToken(IdentityJsonClasses$WDeviceToken token) {
        if (token == null) throw new IllegalArgumentException("'token' is null.");
        mToken = token;
    }

    public String getAuthToken() {
        return mToken.AuthToken;
    }

    public UUID getAccountId() {
        return mToken.AccountId;
    }

    public boolean isEmailVerified() {
        return mToken.IsEmailVerified;
    }

    public boolean isFirstLogin() {
        return mToken.IsFirstLogin;
    }

    public String getCountryCode() {
        return mToken.CountryCode;
    }
}
