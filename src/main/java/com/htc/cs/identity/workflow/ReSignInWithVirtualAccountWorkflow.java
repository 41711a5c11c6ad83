/*
 * Renews the device auth token for a virtual account from a UID and virtual token given at
 * construction. execute takes the server URI from stored user data, or the configured default when
 * none is stored, then calls the account service's social login. If the service says the account
 * belongs to another data center, the new address is saved to user data and the login is retried
 * there once. The auth token is then stored as the default and returned, and failures map to this
 * workflow's exception types.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.DeviceToken;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.exception.VirtualAccountTokenExpiredException;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.identity.restservice.RestServiceException;
import com.htc.cs.identity.restservice.ServiceErrorCode;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.cs.identity.virtualaccount.VirtualAccountAuthenticatorHelper;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class ReSignInWithVirtualAccountWorkflow implements Workflow<String> {

    private String mUid;
    private String mSourceService;
    private String mVirtualToken;
    private Context mContext;
    
    private Logger mLogger = Logger.getLogger(this);

	/**
	 * context must be non-null and uid and token non-empty; sourceService is passed through
	 * unchecked and may be null.
	 */
	public ReSignInWithVirtualAccountWorkflow(Context context, String uid, String token, String sourceService) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");

		if (TextUtils.isEmpty(uid))
			throw new IllegalArgumentException("'uid' is null or empty.");

		if (TextUtils.isEmpty(token))
			throw new IllegalArgumentException("'token' is null or empty.");

		mContext = context;
		mUid = uid;
		mVirtualToken = token;
		mSourceService = sourceService;
    }

	@Override
    public String execute() throws UnexpectedAccountException, UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException, VirtualAccountTokenExpiredException {
		// One of the two branches below assigns this. The fallback covers only missing user data;
		// a missing account aborts the workflow.
		String baseUri = null;

		VirtualAccountAuthenticatorHelper helper = new VirtualAccountAuthenticatorHelper(mContext);
		try {
			UserDataHelper userDataHelper = helper.getUserDataHelper();

			baseUri = userDataHelper.getServerUri();
		} catch (MissingUserDataException e) {
			// No stored server URI yet; use the configured default.
			baseUri = IdentityConfigModel.get(mContext).getConfig().baseUri;
		} catch (HtcAccountNotExistsException e) {
			throw new UnexpectedAccountException(e.getMessage(), e);
		}

		AccountResource accountResource = new AccountResource(mContext, baseUri, mSourceService);
    	try {
    		DeviceToken deviceToken;
    		try {
    			deviceToken = new DeviceToken(accountResource.loginSocial(mUid, mVirtualToken));
    		} catch (RestServiceException.WrongDataCenterException e) {
    			String address = e.getDataCenterAddress();
    			mLogger.debugS("Server URI has been changed to ", address);
    			UserDataHelper userDataHelper = helper.getUserDataHelper();
    			userDataHelper.setServerUri(address);
    			
    			AccountResource accountResource2 = new AccountResource(mContext, address, mSourceService);
    			deviceToken = new DeviceToken(accountResource2.loginSocial(mUid, mVirtualToken));
    		}

    		helper.updateDefaultAuthToken(deviceToken.getAuthToken());
    		return deviceToken.getAuthToken();
    	} catch (RestServiceException e) {
    		ServiceErrorCode errorCode = e.getErrorCode();
    		// An expired token and invalid credentials both mean the virtual token is no longer
    		// accepted, so both become VirtualAccountTokenExpiredException; other codes become
    		// unexpected HTTP errors.
    		if ((errorCode == ServiceErrorCode.TokenExpired) || (errorCode == ServiceErrorCode.InvalidCredentials))
    			throw new VirtualAccountTokenExpiredException(e.getMessage(), e);
    		else
    			throw new UnexpectedHttpException(e.getMessage(), e);

    	} catch (HttpException e) {
    		throw new UnexpectedHttpException(e.getMessage(), e);
    	} catch (IOException e) {
    		throw new UnexpectedIOException(e.getMessage(), e);
    	} catch (ConnectionException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (HtcAccountNotExistsException e) {
			throw new UnexpectedAccountException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new UnexpectedExecutionException(e.getMessage(), e);
    	}
    }
}
