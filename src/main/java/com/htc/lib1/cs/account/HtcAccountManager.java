/*
 * Account manager contract built on platform Account types, with a default account type for token
 * invalidation. Most operations mirror AccountManager methods, returning AccountManagerFuture
 * objects and taking a callback and Handler. Account listing can also run asynchronously through
 * DataServiceFuture.
 */
package com.htc.lib1.cs.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public abstract class HtcAccountManager {
	
	public abstract String peekAuthToken(Account account, String authTokenType);
	
	public abstract void setAuthToken(Account account, String authTokenType, String authToken);
	
	public final void invalidateAuthToken(String authToken) {
		// The single-argument form always targets the "com.htc.cs" account type.
		invalidateAuthToken("com.htc.cs", authToken);
	}
	
	public abstract void invalidateAuthToken(String accountType, String authToken);
	
	public abstract void setUserData(Account account, String key, String value);
	
	public abstract String getUserData(Account account, String key);
	
	public abstract Account[] getAccountsByType(String accountType);
	
	/**
	 * Returns a DataServiceFuture instead of AccountManagerFuture, and takes a callback and
	 * Handler.
	 */
	public abstract DataServiceFuture<Account[]> asyncGetAccountsByType(String accountType,
			DataServiceFuture$DataServiceCallback<Account[]> callback, Handler handler);

	public abstract AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

	/**
	 * This overload takes a notifyAuthFailure flag in place of an Activity.
	 */
	public abstract AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler);

	public abstract AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options, Activity activity,
			AccountManagerCallback<Bundle> callback, Handler handler);

	public abstract AccountManagerFuture<Boolean> removeAccount(Account account,
			AccountManagerCallback<Boolean> callback, Handler handler);

	public abstract boolean addAccountExplicitly(Account account, String password, Bundle userdata);
}
