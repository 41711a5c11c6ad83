/*
 * Base class for handlers that renew virtual-account credentials. It holds the context, a helper
 * for account user data, and a logger. `renewHtcAccountToken` reads the cached uid and
 * virtual-account token from user data and runs the re-sign-in workflow, which returns a fresh
 * token string. `renewVirtualAccountTokenWithSocialAccount` runs the sign-in workflow with
 * `GET_AUTHTOKEN` and writes the returned access token back into user data. Both methods map
 * failures the same way: a network failure is logged and becomes `NetworkErrorException`, an HTTP
 * failure becomes internal error code 1, and any other unexpected failure becomes code 4.
 */
package com.htc.cs.identity.virtualaccount;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.identity.IdentityAuthenticatorHandler;
import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.exception.VirtualAccountSocialTokenAuthFailedException;
import com.htc.cs.identity.exception.VirtualAccountTokenExpiredException;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.workflow.ReSignInWithVirtualAccountWorkflow;
import com.htc.cs.identity.workflow.SignInVirtualAccountWorkflow;
import com.htc.cs.logging.Logger;

public abstract class AbstractVirtualAccountAuthenticationHandler implements IdentityAuthenticatorHandler
{
	protected Context mContext;
	protected VirtualAccountAuthenticatorHelper mAccntHelper;
	protected Logger mLogger;
	
	/**
	 * The logger is set before the null check, so it exists even when construction fails. The
	 * helper is built from the checked context.
	 */
	protected AbstractVirtualAccountAuthenticationHandler(Context context) {
		this.mLogger = Logger.getLogger(this);
		
		if (context == null) throw new IllegalArgumentException("'context' is null.");
		
		this.mContext = context;
		this.mAccntHelper = new VirtualAccountAuthenticatorHelper(this.mContext);
	}
	
	/**
	 * The two user-data lookups are treated differently. A missing uid is an
	 * `IllegalStateException`, because the account is expected to carry one. A missing token is
	 * reported as `VirtualAccountTokenExpiredException`, a checked failure the caller must handle.
	 */
	protected String renewHtcAccountToken(Bundle options) throws NetworkErrorException, IdentityAuthenticatorInternalException, VirtualAccountTokenExpiredException {
		this.mLogger.debug("Renewing HTC Account token with cached virtual account token...");
		
		String uid = null;
		
		try {
			uid = this.mAccntHelper.getUserDataHelper().getVirtualAccountUid();
		}
		catch (MissingUserDataException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		catch (HtcAccountNotExistsException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
			
		String tokenString = null;
		
		try {
			tokenString = this.mAccntHelper.getUserDataHelper().getVirtualAccountToken();
		}
		catch (MissingUserDataException e) {
			throw new VirtualAccountTokenExpiredException(e.getMessage(), e);
		}
		catch (HtcAccountNotExistsException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		
		try {
			// `options` must not be null. If the bundle has no `androidPackageName` key,
			// `Bundle.getString` passes null on to the workflow.
			ReSignInWithVirtualAccountWorkflow workflow = new ReSignInWithVirtualAccountWorkflow(this.mContext, uid, tokenString, options.getString("androidPackageName"));
			return workflow.execute();
		}
		catch (UnexpectedNetworkException e) {
			this.mLogger.error(e);
			throw new NetworkErrorException(e.getMessage(), e);
		}
		catch (UnexpectedHttpException e) {
			throw new IdentityAuthenticatorInternalException(1, e.getMessage(), e);
		}
		catch (UnexpectedException e) {
			throw new IdentityAuthenticatorInternalException(4, e.getMessage(), e);
		}
	}
	
	/**
	 * Nothing is returned. The only result is the new access token stored in user data, which a
	 * later `renewHtcAccountToken` call reads as its cached token.
	 */
	protected void renewVirtualAccountTokenWithSocialAccount(Bundle options, String uid, VirtualAccountResource.AccountType accountType) throws NetworkErrorException, IdentityAuthenticatorInternalException, VirtualAccountSocialTokenAuthFailedException {
		try {
			SignInVirtualAccountWorkflow workflow = new SignInVirtualAccountWorkflow(this.mContext, uid, VirtualAccountResource.RequestType.GET_AUTHTOKEN, accountType, options.getString("androidPackageName"));
			VirtualAccountToken virtualAccountToken = workflow.execute();
			this.mAccntHelper.getUserDataHelper().setVirtualAccountToken(virtualAccountToken.getAccessToken());
		}
		catch (UnexpectedNetworkException e) {
			this.mLogger.error(e);
			throw new NetworkErrorException(e.getMessage(), e);
		}
		catch (UnexpectedHttpException e) {
			throw new IdentityAuthenticatorInternalException(1, e.getMessage(), e);
		}
		catch (UnexpectedException e) {
			throw new IdentityAuthenticatorInternalException(4, e.getMessage(), e);
		}
		catch (HtcAccountNotExistsException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
