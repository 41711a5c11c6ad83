/*
 * Supplies the account authenticator with this app's activity helper, and builds the intent that
 * opens the add-account flow inside this package, carrying the caller's options.
 */
package com.htc.cs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.identity.AddAccountActivityHelper;
import com.htc.cs.identity.activity.AbstractAddAccountAuthenticatorActivity;
import com.htc.cs.identity.bi.SourceServiceHelper;

public class AddAccountAuthenticatorActivity extends AbstractAddAccountAuthenticatorActivity {
	@Override
	public AddAccountActivityHelper getActivityHelper() {
		return AddAccountActivityHelper.get(this, GepIdentityPlatformSpecificResources.get()); 
	}
	
	@Override
	protected Intent getAddAccountIntent(final Bundle options) {
		mLogger.verboseS("options = ", options);
		Intent intent = new Intent("com.htc.cs.identity.ADD_ACCOUNT");
		// Pins the action to this app's own package.
		intent.setPackage(getPackageName());
		
		if (options.getBoolean("com.htc.cs.identity.CLEAR_CACHE")) {
			mActivityHelper.clearCache();
		}
		
		mSourceService = SourceServiceHelper.getSourceService(options);
		// Without a source service in the options the method returns null; otherwise every option
		// is copied into the intent for AddAccountActivity to read.
		if (TextUtils.isEmpty(mSourceService)) {
			mLogger.error("Not able to get caller package name.");
			intent = null;
		} else {
			intent.putExtras(options);
		}
		return intent;
	}
}
