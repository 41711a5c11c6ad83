package com.htc.lib1.cs.account;

import android.content.Context;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;

/**
 * Gives the account manager that serves HTC Accounts in this process.
 */
public class HtcAccountManagerCreator {

    private static final HtcAccountManagerCreator sInstance = new HtcAccountManagerCreator();

    public static HtcAccountManagerCreator get() {
        return sInstance;
    }

    public HtcAccountManager create(Context context) {
        return AdaptiveAccountManagerCreator.create(context, "com.htc.cs");
    }
}
