package com.htc.cs.logging.a;

import android.accounts.Account;

/**
 * Accounts: the type, and the name only as its length.
 */
public class AccountFormatter implements LibraryFormatter {

    @Override
    public boolean isSupported(Object obj) {
        return obj instanceof Account;
    }

    @Override
    public String format(Object obj) {
        Account account = (Account) obj;
        return "Account{type=" + account.type + ", name.length=" + (account.name == null ? 0 : account.name.length()) + "}";
    }
}
