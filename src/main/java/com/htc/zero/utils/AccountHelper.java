package com.htc.zero.utils;

import android.accounts.Account;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.lib1.cs.account.HtcAccountManagerCreator;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.settings.ZeroSettings;

import java.io.IOException;

/**
 * Used to get the HTC account auth token
 */

public class AccountHelper {
	private static final String TAG = "[" + AppValues.TAG + "][" + AccountHelper.class.getSimpleName() + "]";
	private final HtcAccountManager mAccountManager;
	private Context mContext;

	public AccountHelper(final Context context) {
		mAccountManager = HtcAccountManagerCreator.get().create(context);
		mContext = context;
	}

	/**
	 * <p>
	 * Get account name
	 * </p>
	 * 
	 * @return Profile Name
	 */
	public String getHTCAccountName() {
		// Client can get the name that is specified in the HTC Account service
		// from the AccountManager by setting the account type to "com.htc.cs".

		String name = null;

		// Only the first account of type "com.htc.cs" is used. Null is returned when there is
		// none.
		Account[] HtcAccounts = mAccountManager.getAccountsByType("com.htc.cs");
		if (0 < HtcAccounts.length) {
			name = HtcAccounts[0].name;
		}
		return (name);
	}

	/**
	 * <p>
	 * Get HTC Account Id
	 * </p>
	 * 
	 * @return Account Id, or "me" if none is stored
	 */
	public String getHTCAccountId() {
		// "me" is returned both when the stored id is empty and when reading it fails.
		String accountId = "me";
		try {
			accountId = ZeroSettings.getInstance(mContext).getAccountId();
			// check accountId
			if (TextUtils.isEmpty(accountId)) {
				Log.d(TAG, "Account id is invalid");
				accountId = "me";
			}
		} catch (Exception e) {
			Log.e(TAG, "getHTCAccountId fail", e);
		}
		return (accountId);
	}

	/**
	 * <p>
	 * Set HTC Account Id
	 * </p>
	 */
	public void setHtcAccountId(String accountId) {
		// Null is ignored, but an empty string is stored.
		if (null == accountId) {
			Log.d(TAG, "Account ID is invalid.");
		} else {
			ZeroSettings.getInstance(mContext).setAccountId(accountId);
		}

	}

	/**
	 * A task that gets the account's token off the main thread and hands it to handler as the
	 * "HTCTOKEN" string of one message; the string is null when no token could be had.
	 */
	public AsyncTask<Void, Void, String> getHtcTokenProcess(final Activity activity, final Handler handler) {
		return new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return getHtcAuthToken(activity, false, null);
				} catch (OperationCanceledException e) {
					Log.e(TAG, "getHtcTokenProcess canceled", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String token) {
				Message msg = handler.obtainMessage();
				msg.getData().putString("HTCTOKEN", token);
				handler.sendMessage(msg);
			}
		};
	}

	/**
	 * <p>
	 * HTC account service returns the authentication token which can be used for this application
	 * </p>
	 * 
	 * @return The string of token
	 * @throws OperationCanceledException
	 */
	public String getHtcAuthToken(Activity activity, boolean isTokenRevoke, String oldToken)
			throws OperationCanceledException {
		// Returns null on any failure except cancellation, which is rethrown so the caller can
		// tell the user backed out.
		String token = null;
		try {
			Bundle result = getHtcAuthTokenAndAccountId(activity, isTokenRevoke, oldToken);

			if (result == null) {
				Log.d(TAG, "can not get valid token and account id");
			} else {

				token = result.getString("authtoken", null);
				Log.d(TAG, "Token gotten");
			}

		} catch (OperationCanceledException e) {
			Log.e(TAG, "catch OperationCancelException:" + e, e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "catch Exception:" + e, e);
		}
		return token;
	}

	/**
	 * <p>
	 * HTC account service returns the value which can be used for this application
	 * </p>
	 * 
	 * @return The bundle of the token, account id and so on
	 * @throws OperationCanceledException
	 */
	public Bundle getHtcAuthTokenAndAccountId(Activity activity, boolean isTokenRevoke, String oldToken)
			throws OperationCanceledException {
		Bundle result = null;
		// Without an activity or account manager this returns null and no account UI is shown.
		if (null == activity) {
			Log.e(TAG, "AccountHelper getHtcAuthToken get activity null");

		} else if (null == mAccountManager) {
			Log.e(TAG, "AccountHelper getHtcAuthToken get AccountManager null");

		} else {
			try {
				AccountManagerFuture<Bundle> future = null;
				if (isTokenRevoke) {
					// Renewal invalidates the old token first, so the next request cannot return
					// it from cache. With no account, indexing [0] throws, and the catch below
					// turns that into null.
					mAccountManager.invalidateAuthToken("com.htc.cs", oldToken);
					future = mAccountManager.getAuthToken(mAccountManager.getAccountsByType("com.htc.cs")[0],
							"default", null, activity, null, null);
				} else {
					Account[] accounts = mAccountManager.getAccountsByType("com.htc.cs");
					if (accounts != null && accounts.length > 0) {
						future = mAccountManager.getAuthToken(mAccountManager.getAccountsByType("com.htc.cs")[0],
								"default", null, activity, null, null);
					} else {
						// With no account at all, the add-account flow is started through the
						// activity.
						future = mAccountManager.addAccount("com.htc.cs", null, null, null, activity, null, null);
					}
				}

				if (null == future) {
					Log.d(TAG, "Get account future null");
					return null;
				} else {
					// getResult() blocks until the account service answers, so this must not run
					// on the main thread.
					result = future.getResult();
					// Can not always get the auth token at once.
					if (!result.containsKey("authtoken")) {

						// After addAccount, or when the first answer lacks a token, a second
						// request is made against the first account.
						future = mAccountManager.getAuthToken(mAccountManager.getAccountsByType("com.htc.cs")[0],
								"default", null, activity, null, null);
						result = future.getResult();
					}
				}
				return result;
			} catch (OperationCanceledException e) {
				Log.e(TAG, "catch OperationCancelException:" + e, e);
				// Only cancellation leaves this method as an exception. Every other failure ends
				// as a null result.
				throw e;
			} catch (AuthenticatorException e) {
				Log.e(TAG, "catch AuthenticatorException:" + e, e);
			} catch (IOException e) {
				Log.e(TAG, "catch IOException:" + e, e);
			} catch (Exception e) {
				Log.e(TAG, "catch Exception:" + e, e);
			}
			result = null;
		}

		return result;
	}

	/**
	 * <p>
	 * HTC account service returns the authentication token which can be used for this application
	 * </p>
	 * 
	 * @return The string of token
	 */
	public String getHtcAuthToken(boolean foce_get_from_server, String oldToken) {
		String token = null;
		try {
			// Unlike the activity variant, a cancellation here comes back as null, not as an
			// exception.
			Bundle result = getHtcAuthTokenAndAccountId(foce_get_from_server, oldToken);

			if (result == null) {
				Log.d(TAG, "can not get valid token and account id");
			} else {
				token = result.getString("authtoken");
			}
		} catch (Exception e) {
			Log.e(TAG, "catch Exception:" + e, e);
		}
		return token;
	}

	/**
	 * <p>
	 * HTC account service returns the value which can be used for this application
	 * </p>
	 * 
	 * @return The bundle of the token, account id and so on
	 */
	public Bundle getHtcAuthTokenAndAccountId(boolean forceRefresh, String oldToken) {
		Bundle result = null;

		if (null == mAccountManager) {
			Log.e(TAG, "AccountHelper getHtcAuthToken get AccountManager null ");
		} else {
			try {
				AccountManagerFuture<Bundle> future;
				Log.d(TAG, "mAccountManager.getAuthToken");
				// If force to refresh token, invalid oldToken and ignore stored
				// tokens.
				if (forceRefresh) {
					mAccountManager.invalidateAuthToken("com.htc.cs", oldToken);
					// Both branches make the same request; forceRefresh only adds the invalidation
					// above. The boolean argument is true here and false in the second request
					// below.
					future = mAccountManager.getAuthToken(mAccountManager.getAccountsByType("com.htc.cs")[0],
							"default", null, true, null, null);
				} else {
					future = mAccountManager.getAuthToken(mAccountManager.getAccountsByType("com.htc.cs")[0],
							"default", null, true, null, null);
				}

				if (null == future) {
					Log.d(TAG, "Get account future null");
					return null;
				} else {
					result = future.getResult();
					Log.d(TAG, "accountFuture.getResult");
					// Can not always get the auth token at once.
					if (!result.containsKey("authtoken")) {

						future = mAccountManager.getAuthToken(mAccountManager.getAccountsByType("com.htc.cs")[0],
								"default", null, false, null, null);
						result = future.getResult();
					}
				}
				return result;

			} catch (OperationCanceledException e) {
				Log.e(TAG, "catch OperationCancelException:" + e, e);
			} catch (AuthenticatorException e) {
				Log.e(TAG, "catch AuthenticatorException:" + e, e);
			} catch (IOException e) {
				Log.e(TAG, "catch IOException:" + e, e);
			} catch (Exception e) {
				Log.e(TAG, "catch Exception:" + e, e);
			}
			result = null;

		}

		return result;
	}

}
