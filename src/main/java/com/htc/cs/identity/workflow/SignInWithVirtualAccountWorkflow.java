/*
 * Signs in with a social uid and token against the base URI from IdentityConfigModel, and returns
 * a Bundle for the account manager. execute calls loginSocial; on WrongDataCenterException it
 * overrides the configured base URI with the data center address and retries once, so later config
 * reads see the new server. Unless the workflow is one-time, the account is stored via
 * VirtualAccountAuthenticatorHelper. Subclasses call execute first and then attach
 * provider-specific data.
 */
package com.htc.cs.identity.workflow;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.DeviceToken;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.property.IdentityProperties;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.identity.restservice.RestServiceException.WrongDataCenterException;

import java.io.IOException;

import org.apache.commons.validator.routines.EmailValidator;

public class SignInWithVirtualAccountWorkflow implements Workflow<Bundle> {
	/**
	 * Protected so subclasses can reach the account's user data after sign-in.
	 */
	protected Context mContext;
	private String mUid;
	private String mName;
	private String mToken;
	private boolean mOneTimeAccount;
	private String mSourceService;

    /**
     * uid, name and token must all be non-empty; sourceService may be null.
     */
    public SignInWithVirtualAccountWorkflow(Context context, boolean oneTimeAccount, String uid, String name, String token, String sourceService) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		
		if (TextUtils.isEmpty(uid)) {
			throw new IllegalArgumentException("'uid' is null or empty.");
		}
		
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("'name' is null or empty.");
		}
		
		if (TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException("'token' is null or empty.");
		}
		mContext = context;
		mUid = uid;
		mName = name;
		mToken = token;
		mSourceService = sourceService;
		mOneTimeAccount = oneTimeAccount;
	}
	
	@Override
	public Bundle execute() throws UnexpectedIOException, UnexpectedExecutionException,
			UnexpectedHttpException, UnexpectedNetworkException, UnexpectedAccountException {
		// Read fresh on every execute, so a base URI overridden by an earlier redirect is used
		// directly.
		String serverUri = IdentityConfigModel.get(mContext).getConfig().baseUri;
		AccountResource accountResource = new AccountResource(mContext, serverUri, mSourceService);
		try {
			DeviceToken deviceToken;
			
			try {
				deviceToken = new DeviceToken(accountResource.loginSocial(mUid, mToken));
			} catch (WrongDataCenterException e) {
				try {
					serverUri = e.getDataCenterAddress();
					// The override is written before the retry, so the config already points at
					// the new server even if the retry fails.
					IdentityConfigModel.get(mContext).overrideBaseUri(serverUri);
					accountResource = new AccountResource(mContext, serverUri, mSourceService);
					deviceToken = new DeviceToken(accountResource.loginSocial(mUid, mToken));
				} catch (IllegalArgumentException ex) {
					throw new IOException(ex.getMessage(), ex);
				}
			} catch (IllegalArgumentException e) {
				throw new IOException(e.getMessage(), e);
			}
			
			if (!mOneTimeAccount) {
				com.htc.cs.identity.virtualaccount.VirtualAccountAuthenticatorHelper virtualAccountHelper = new com.htc.cs.identity.virtualaccount.VirtualAccountAuthenticatorHelper(mContext);
				// The country code comes from the server's DeviceToken rather than a region
				// lookup. The base URI is re-read from config, which after a redirect holds the
				// overridden address.
				virtualAccountHelper.addAccount(mName, mUid, mToken, deviceToken.getAuthToken(), deviceToken.getAccountId(),
						deviceToken.isEmailVerified(),
						deviceToken.getCountryCode(), IdentityConfigModel.get(mContext).getConfig().baseUri,
						":setup".equals(SourceServiceHelper.getSuffix(mSourceService)));
			}
			
			Bundle result = new Bundle();
			// FIRST_LOGIN is set only when the name is a valid email address; for other names the
			// key is missing from the Bundle.
			if(EmailValidator.getInstance().isValid(mName)){
				result.putBoolean("com.htc.cs.identity.FIRST_LOGIN",
						deviceToken.isFirstLogin() || IdentityProperties.get(mContext).pretendFirstLogin());
			}
			result.putString(AccountManager.KEY_ACCOUNT_NAME, mName);
			result.putString(AccountManager.KEY_AUTHTOKEN, deviceToken.getAuthToken());
			// Marks the result as a virtual account, unlike the Google workflow's sub type.
			result.putString("accountSubType", "com.htc.cn.virtual");
			return result;
		} catch (HttpException e) {
			throw new UnexpectedHttpException(e.getMessage(), e);
		} catch (IOException e) {
			throw new UnexpectedIOException(e.getMessage(), e);
		} catch (ConnectionException e) {
			// Here ConnectionException maps to UnexpectedNetworkException, whereas the Google
			// workflow maps it to UnexpectedIOException.
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new UnexpectedExecutionException(e.getMessage(), e);
		}
	}
}
