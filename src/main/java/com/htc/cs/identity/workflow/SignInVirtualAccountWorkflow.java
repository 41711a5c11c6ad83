/*
 * Exchanges a social access token for a virtual account token. execute uses the virtual account
 * service base URI from the identity config and sends the access token, request type and account
 * type to that service. The response is wrapped in a VirtualAccountToken. A token-authentication
 * failure becomes VirtualAccountSocialTokenAuthFailedException; other service errors and transport
 * failures map to the generic unexpected exceptions.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.exception.VirtualAccountServiceException;
import com.htc.cs.identity.exception.VirtualAccountServiceException.ErrorCode;
import com.htc.cs.identity.exception.VirtualAccountSocialTokenAuthFailedException;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.restservice.VirtualAccountResource.AccountType;
import com.htc.cs.identity.restservice.VirtualAccountResource.RequestType;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class SignInVirtualAccountWorkflow implements Workflow<VirtualAccountToken> {
	
    private AccountType mAccntType;
    private String mAccessToken;
    private RequestType mRequestType;
    private String mSourceService;
    private Context mContext;
    
    private Logger mLogger = Logger.getLogger(this);

	/**
	 * context, accessToken, requestType and accntType are checked here, so execute uses them
	 * without further checks; sourceService is not checked.
	 */
	public SignInVirtualAccountWorkflow(Context context, String accessToken, RequestType requestType, AccountType accntType, String sourceService) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");

		if (TextUtils.isEmpty(accessToken))
			throw new IllegalArgumentException("'accessToken' is null or empty.");

		if (requestType == null)
			throw new IllegalArgumentException("'requestType' is null.");
		
		if (accntType == null)
			throw new IllegalArgumentException("'accntType' is null.");

		mContext = context;
		mAccessToken = accessToken;
		mRequestType = requestType;
		mAccntType = accntType;
		mSourceService = sourceService;
    }
	
    @Override
    public VirtualAccountToken execute() throws UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException, VirtualAccountSocialTokenAuthFailedException {
    	// No stored server URI is read here; the virtual account service address comes only from
    	// the config.
    	String baseUri = IdentityConfigModel.get(mContext).getConfig().vasBaseUri;
		VirtualAccountResource accountResource = new VirtualAccountResource(mContext, baseUri, mSourceService);
		try {
    		return new VirtualAccountToken(accountResource.requestToken(mAccessToken, mRequestType, mAccntType));
    	} catch (VirtualAccountServiceException e) {
    		// The service status code is compared with the numeric value of TOKEN_AUTH_FAILED. A
    		// match is logged at debug level and thrown without the service exception as its
    		// cause.
    		if (e.getStatusCode() == ErrorCode.TOKEN_AUTH_FAILED.getValue()) {
    			mLogger.debug(e);
    			throw new VirtualAccountSocialTokenAuthFailedException();
    		} else {
    			throw new UnexpectedHttpException(e.getMessage(), e);
    		}
    	} catch (InterruptedException e) {
			throw new UnexpectedExecutionException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			// Both the no-network and the connection failure cases map to the same network
			// exception.
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
    	} catch (IOException e) {
    		throw new UnexpectedIOException(e.getMessage(), e);
    	} catch (HttpException e) {
    		throw new UnexpectedHttpException(e.getMessage(), e);
		}
    }
}
