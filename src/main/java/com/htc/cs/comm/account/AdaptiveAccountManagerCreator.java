/*
 * Picks the HtcAccountManager implementation for an account type, using only static, stateless
 * methods that share a logger. Existing local accounts of that type select LocalAccountManager.
 * Otherwise SystemAccountManager is chosen only when a system authenticator is registered for the
 * type and this app is trusted enough to use it.
 */
package com.htc.cs.comm.account;

import android.accounts.Account;
import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.htc.cs.comm.app.ApplicationInfoHelper;
import com.htc.cs.logging.Logger;
import com.htc.lib1.cs.account.HtcAccountManager;

public class AdaptiveAccountManagerCreator {

	private static Logger sLogger = Logger.getLogger(AdaptiveAccountManagerCreator.class);
	
	public static HtcAccountManager create(final Context context,
			final String accountType) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		if (TextUtils.isEmpty(accountType)) {
			throw new IllegalArgumentException("'accountType' is null or empty.");
		}

		// A SQLException while reading the local store is logged and treated as "no local
		// accounts", so creation falls through to the authenticator checks instead of failing.
		try {
			Account[] accounts = LocalAccountManagerDataSource.get(context)
					.getAccounts(accountType);
			// Local accounts take priority even when a system authenticator exists, so accounts
			// already stored locally stay reachable.
			if (accounts.length != 0) {
				sLogger.debugS(
						"There exists local accounts with the type '",
						accountType,
						"'. Create LocalAccountManager.");
				return new LocalAccountManager(context);
			}
		} catch (SQLException e) {
			sLogger.error(e);
		}

		HtcAccountManager accountManager = null;
		final String systemAuthenticator = SystemAuthenticatorHelper.get(context).getSystemAuthenticator(accountType);
		if (!TextUtils.isEmpty(systemAuthenticator)) {
			// Falls back to the local manager only when all three checks fail; being a system app,
			// matching the authenticator's signatures, or matching "android" is enough for
			// SystemAccountManager.
			if (ApplicationInfoHelper.get(context).isSystemApp() == false
					&& ApplicationInfoHelper.get(context).hasSameSignaturesAs(systemAuthenticator) == false
					&& ApplicationInfoHelper.get(context).hasSameSignaturesAs("android") == false) {
				sLogger.debugS(
						"The authenticator for type '",
						accountType,
						"' exists but we're not system app nor signed with the same key. Create LocalAccountManager.");
				accountManager = new LocalAccountManager(context);
			}
			else {
				sLogger.debugS(
						"The authenticator for type '",
						accountType,
						"' exists. Create SystemAccountManager.");
				accountManager = new SystemAccountManager(context);
			}
		} else {
			sLogger.debug(
					"The authenticator for type '",
					accountType,
					"' does not exist. Create LocalAccountManager.");
			accountManager = new LocalAccountManager(context);
		}

		return accountManager;
	}

	public static HtcAccountManager createAsAuthenticator(final Context context) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		
		HtcAccountManager accountManager = null;

		// Unlike create, no account type or local-store lookup is involved: the choice depends
		// only on whether this app is the system authenticator, else the two-argument
		// LocalAccountManager is built.
		if (SystemAuthenticatorHelper.get(context).isSystemAuthenticator()) {
			sLogger.debug("Create SystemAccountManager.");
			accountManager = new SystemAccountManager(context);
		}
		else {
			sLogger.debug("Create LocalAccountManager.");
			accountManager = new LocalAccountManager(context, true);
		}

		return accountManager;
	}
}
