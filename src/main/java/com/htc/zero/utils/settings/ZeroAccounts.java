/*
 * Keeps a set of account ids in a private preferences file, behind one instance shared across the
 * process and built from the application context so no activity is held.
 */
package com.htc.zero.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The accounts that have signed in to the app on this device.
 */
public class ZeroAccounts {
    private static ZeroAccounts sInstance;
    private final SharedPreferences mPref;

    public static synchronized ZeroAccounts getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZeroAccounts(context.getApplicationContext());
        }
        return sInstance;
    }

    private ZeroAccounts(Context context) {
        mPref = context.getSharedPreferences("com.htc.zero.accounts", Context.MODE_PRIVATE);
    }

    public void addAccountRecord(String accountId) {
        // The stored set is copied before adding, since a set returned by getStringSet must not be
        // changed in place; adding an id already present leaves the set as it was.
        Set<String> accounts = new HashSet<String>(mPref.getStringSet("accounts", new HashSet<String>()));
        accounts.add(accountId);
        mPref.edit().putStringSet("accounts", accounts).apply();
    }

    public boolean hasAccountRecord(String accountId) {
        return mPref.getStringSet("accounts", new HashSet<String>()).contains(accountId);
    }
}
