package com.htc.cs.identity.restservice;

import java.util.Date;

/**
 * E-mail verification state of the account.
 */
public class IdentityJsonClasses$WGracePeriodStatus {
    public boolean IsVerified;
    public boolean IsExpired;
    public Date GracePeriodExpireTime;
    public int CheckPeriod;
}
