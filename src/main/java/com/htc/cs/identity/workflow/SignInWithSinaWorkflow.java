/*
 * Extends the virtual account sign-in by recording Sina credentials on the device account after
 * the base login succeeds. The constructor checks both Sina values after the base constructor has
 * checked the shared ones. execute runs the base sign-in first, then writes the Sina uid, token
 * and the "weibo" sub type through the account's UserDataHelper.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.userdata.UserDataHelper;

public class SignInWithSinaWorkflow extends SignInWithVirtualAccountWorkflow {
	private String mSinaUid;
	private String mSinaToken;
	
	public SignInWithSinaWorkflow(Context context, boolean oneTimeAccount, String uid, String name, String token, String sinaUid, String sinaToken, String sourceService) {
		super(context, oneTimeAccount, uid, name, token, sourceService);
		
		// The base constructor runs first, so an empty uid, name or token fails there before these
		// checks.
		if (TextUtils.isEmpty(sinaUid)) {
			throw new IllegalArgumentException("'sinaUid' is null or empty.");
		}
		
		if (TextUtils.isEmpty(sinaToken)) {
			throw new IllegalArgumentException("'sinaToken' is null or empty.");
		}
		
		mSinaUid = sinaUid;
		mSinaToken = sinaToken;
	}
	
	@Override
	public Bundle execute() throws UnexpectedExecutionException,
			UnexpectedNetworkException, UnexpectedHttpException,
			UnexpectedIOException, UnexpectedAccountException {
		// Must come first, because the user data is written to the account the base sign-in adds;
		// with oneTimeAccount set no account is added, so this step then depends on one already
		// existing.
		Bundle result = super.execute();
		
		try {
			UserDataHelper userDataHelper = new AccountHelper(mContext).getUserDataHelper();
			userDataHelper.setSinaUid(mSinaUid);
			userDataHelper.setSinaToken(mSinaToken);
			userDataHelper.setVirtualAccountSubType("weibo");
		} catch (HtcAccountNotExistsException e) {
			// A missing HTC account after sign-in is reported as UnexpectedAccountException.
			throw new UnexpectedAccountException(e.getMessage(), e);
		}
		// The base result is returned unchanged; the Sina data is stored only on the account.
		return result;
	}
}
