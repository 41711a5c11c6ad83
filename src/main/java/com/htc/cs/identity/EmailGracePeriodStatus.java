package com.htc.cs.identity;

import java.util.Date;

/**
 * Email grace period status of the account.
 *
 */
public class EmailGracePeriodStatus
{
    private boolean mIsVerified;
    private boolean mIsExpired;
    private Date mExpirationDate;
    private int mCheckPeriod;

    /**
     * Stores the values as given, with no checks. expirationDate may be null, and the Date is kept
     * by reference, so later changes by the caller show through getExpirationDate().
     */
    public EmailGracePeriodStatus(boolean isVerified, boolean isExpired, Date expirationDate, int checkPeriod)
    {
        mIsVerified = isVerified;
        mIsExpired = isExpired;
        mExpirationDate = expirationDate;
        mCheckPeriod = checkPeriod;
    }

    /**
     * Returns true if the email address has been verified.
     */
    public boolean isVerified()
    {
        return mIsVerified;
    }

    /**
     * Returns true if the grace period has expired.
     */
    public boolean isExpired()
    {
        return mIsExpired;
    }

    /**
     * Returns the grace period expiration date.
     */
    public Date getExpirationDate()
    {
        return mExpirationDate;
    }

    /**
     * Recommended check period in case remote state update is needed.
     */
    public int getCheckPeriod()
    {
        return mCheckPeriod;
    }

}
