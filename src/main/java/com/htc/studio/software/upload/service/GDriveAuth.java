/*
 * Wraps GoogleAuthUtil token requests for one Google account. The account email is kept in private
 * shared preferences so it survives restarts, while the last token and scope live only in this
 * instance. The intent from a UserRecoverableAuthException is kept in a static field shared by all
 * instances, which GDriveActivity uses to show the permission screen, and a successful request
 * clears it. Callers must load or save an email first, since requestToken returns null without
 * one.
 */
package com.htc.studio.software.upload.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.htc.studio.software.upload.LogUtil;

import java.io.IOException;

public class GDriveAuth {
	private Context context;
	/**
	 * Static, so a permission intent from one instance's request is visible to later instances in
	 * the same process.
	 */
	private static Intent tokenIntent = null;
	private SharedPreferences sharedPref;
	
	public static void setIntent(Intent intent) {
		tokenIntent = intent;
	}
	
	private final String accountKey = "account-string";
	private final String prefFile = "com.htc.studio.software.upload.service.pref";

	private String mEmail = "";
	private String mToken = "";
	private String mScope = "";

	GDriveAuth(Context context) {
		this.context = context;

		sharedPref = this.context.getSharedPreferences(prefFile , Context.MODE_PRIVATE);
	}

	/**
	 * Any failure yields the empty string instead of an exception; requestToken uses the result
	 * only as a token to invalidate.
	 */
	private String quietGetGoogleToken(Context context, String mEmail,
			String mScope)  {
		LogUtil.inform("Get token quietly.");
		String token = "";
		try {
			token = GoogleAuthUtil.getToken(context, mEmail, mScope);
		} catch (Exception e) {
			LogUtil.inform("Need further operations to get token.");
		}
		return token;
	}

	/**
	 * Requests a token for the saved account and the given scope. When the
	 * user still has to grant permission, the intent for it is kept and null
	 * is returned.
	 */
	public String requestToken(boolean forceRenew, String scope) {
		String token = null;

		if (mEmail.equals("")) {
			LogUtil.error("can not request token, no email account.");
		} else {
			try {
				LogUtil.informS("get a token for scope " + scope);
				// Invalidation runs when renewal is forced or the scope matches the last
				// successful one, so repeating a request gets a new token rather than the cached
				// one. Example: a first call for scope S without renewal skips this block because
				// mScope is empty, and a second call for S invalidates the token from the first.
				if (forceRenew || scope.equals(mScope)) {
					// With no cached token, a quiet fetch first gets the current one so there is
					// something to invalidate.
					if (forceRenew && mToken.equals("")) {
						mToken = quietGetGoogleToken(this.context, mEmail, scope);
					}
					LogUtil.informS("invalidate token");
					GoogleAuthUtil.invalidateToken(this.context, mToken);
					mToken = "";
				}
				mToken = GoogleAuthUtil.getToken(this.context, mEmail, scope);
				mScope = scope; // if no error.. then scope is right.
				LogUtil.informS("Succeded to get token");
				token = mToken;
				// Success clears any pending permission intent, so hasIntent turns false.
				tokenIntent = null;
			} catch (UserRecoverableAuthException e) {
				// Intent for user permission
				LogUtil.inform("User has not yet authorized this application");
				tokenIntent = e.getIntent();
				LogUtil.debugS("Intent: " + tokenIntent);
			} catch (GoogleAuthException e) {
				LogUtil.inform("User has refuse authorization, try with another account");
				// Clearing the email makes GDriveActivity show the account picker on its next
				// step.
				resetEmail();
			} catch (IOException e) {
				// Nothing is cleared here, so the activity sees no email change and no intent and
				// reports failure.
				LogUtil.error("IOException while getting token: " + e);
			}
		}
		return token;
	}

	public boolean hasIntent() {
		return (tokenIntent != null);
	}
	
	public boolean hasToken() {
		return !(mToken.equals(""));
	}

	public boolean hasEmail() {
		return !(mEmail.equals(""));
	}

	public String getToken() {
		return mToken;
	}

	public void loadEmail() {
		mEmail = sharedPref.getString(accountKey, "");
	}

	public String getEmail() {
		return mEmail;
	}

	public void saveEmail(String email) {
		mEmail = email;
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(accountKey, mEmail);
		// commit writes synchronously, so the email is stored before this method returns.
		editor.commit();
	}

	public void resetEmail() {
		saveEmail("");
	}

	// Not supported: always reports that no single account could be set.
	public boolean setEmailIfOnlyOneGoogleAccount() {
		return false;
	}

	public Intent getAuthRequestIntent() {
		if (tokenIntent == null)
			LogUtil.error("can not return token intent (null)");
		return tokenIntent;
	}

}
