/*
 * Renews the device auth token for a stored Google sign-in and returns it. execute asks the Google
 * helper for a Google auth token for the stored account name. It reads the Google UID, server URI,
 * country code and region ID from user data, then logs in to the account service with them. The
 * new auth token is saved as the default and returned. If the service rejects the Google token,
 * the cached token is invalidated and execute runs once more from the start, guarded by
 * mGoogleTokenRenewed.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.DeviceToken;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.ReSignInRequiredException;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedGoogleException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.googleplus.GoogleAuthenticatorHelper;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.identity.restservice.RestServiceException;
import com.htc.cs.identity.restservice.ServiceErrorCode;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.cs.logging.Logger;

import java.io.IOException;
import java.util.UUID;

public class ReSignInWithGoogleWorkflow implements Workflow<String> {

    private Context mContext;
    private String mSourceService;
    /**
     * True only while the single renewal retry is running; the finally block resets it so each new
     * top-level execute call gets its own retry.
     */
    private boolean mGoogleTokenRenewed;

    private Logger mLogger = Logger.getLogger(this);

    public ReSignInWithGoogleWorkflow(Context context, String sourceService) {
    	if (context == null)
    		throw new IllegalArgumentException("'context' == null.");

    	mContext = context;
    	mSourceService = sourceService;
    }

    @Override
    public String execute() throws ReSignInRequiredException, UnexpectedAccountException, UnexpectedExecutionException, UnexpectedGoogleException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException {
    	GoogleAuthenticatorHelper helper = new GoogleAuthenticatorHelper(mContext);

    	// Declared outside the try so the RestServiceException handler can invalidate exactly the
    	// token that was rejected.
    	String googleToken = null;

    	try {
	    	String accountName = helper.getName();

	    	try {

	    		googleToken = helper.getGoogleAuthToken(accountName);

			} catch (UserRecoverableAuthException e) {
				// A user-recoverable Google failure carries an Intent the caller can launch to let
				// the user resolve it, so that Intent is passed on inside
				// ReSignInRequiredException.
				throw new ReSignInRequiredException(e.getIntent(), e);

			} catch (GoogleAuthException e) {
				// Any other Google auth failure becomes an unexpected Google error and is not
				// retried.
				throw new UnexpectedGoogleException(e.getMessage(), e);
			}

	    	UserDataHelper userDataHelper = helper.getUserDataHelper();
	        String googleId = userDataHelper.getGoogleUid();
			String baseUri = userDataHelper.getServerUri();
			String countryCode = userDataHelper.getCountryCode();
			UUID regionId = userDataHelper.getRegionId();
	        UUID handsetDeviceId = DeviceProfileHelper.get(mContext).getHandsetDeviceId();

	    	AccountResource accountResource = new AccountResource(mContext, baseUri, mSourceService);
	    	DeviceToken deviceToken = new DeviceToken(accountResource.loginGoogle(googleId, googleToken, countryCode, regionId, handsetDeviceId));
	    	helper.updateDefaultAuthToken(deviceToken.getAuthToken());
	    	return deviceToken.getAuthToken();

    	} catch (MissingUserDataException e) {
    		// Missing stored user data is surfaced as an unchecked exception rather than a
    		// declared one.
    		throw new RuntimeException(e.getMessage(), e);

    	} catch (RestServiceException e) {
    		// Example: the first call gets InvalidGoogleToken with the flag false, so the token is
    		// invalidated and execute recurses with the flag true. If the second login is rejected
    		// the same way, the flag is true and the error becomes UnexpectedHttpException. Any
    		// other error code fails at once.
    		if (e.getErrorCode() == ServiceErrorCode.InvalidGoogleToken && !mGoogleTokenRenewed) {
    			// Drop the rejected token from the cache and sign in again with a fresh one.
    			mLogger.informative("Google access token seems expired. Try to renew it.");
    			helper.invalidateGoogleToken(googleToken);
    			// The whole workflow runs again once, so a new Google token is fetched. A second
    			// rejection is reported as an unexpected HTTP error.
    			mGoogleTokenRenewed = true;
    			try {
    				return execute();
    			} finally {
    				mGoogleTokenRenewed = false;
    			}
    		}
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

    	} catch (InterruptedException e) {
    		throw new UnexpectedExecutionException(e.getMessage(), e);

		} catch (HtcAccountNotExistsException e) {
			throw new UnexpectedAccountException(e.getMessage(), e);
		}
    }
}
