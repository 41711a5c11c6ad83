package com.htc.cs.comm.account;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

/**
 * Finds which package provides the system authenticator of an account type.
 */
public class SystemAuthenticatorHelper {

    private Context mContext;

    private SystemAuthenticatorHelper(Context context) {
        mContext = context;
    }

    public static SystemAuthenticatorHelper get(Context context) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        return new SystemAuthenticatorHelper(context);
    }

    /** The package of the authenticator of accountType, or null when there is none. */
    public String getSystemAuthenticator(String accountType) {
        for (AuthenticatorDescription description : AccountManager.get(mContext).getAuthenticatorTypes()) {
            if (description.type.equals(accountType)) {
                return description.packageName;
            }
        }
        return null;
    }

    /** Whether this application is the system authenticator of HTC Accounts. */
    public boolean isSystemAuthenticator() {
        return mContext.getPackageName().equals(getSystemAuthenticator("com.htc.cs"));
    }
}
