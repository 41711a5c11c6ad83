/*
 * Signs a user in to the account service with the Google identity already connected through the
 * PlusClient, and returns the outcome as a Bundle. execute first collects the Google account name,
 * person id and an auth token, turning any Google failure into UnexpectedGoogleException. It then
 * picks a region from RegionsHelper's suggested country code and calls loginGoogle on that
 * region's server, retrying once on the data center address carried by a WrongDataCenterException.
 * Unless the workflow is one-time, the account is then stored through GoogleAuthenticatorHelper,
 * and transport or interruption failures are mapped to the workflow's own exception types.
 */
package com.htc.cs.identity.workflow;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.DeviceToken;
import com.htc.cs.identity.Region;
import com.htc.cs.identity.RegionsHelper;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.exception.GetRegionsFailedException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedGoogleException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.googleplus.GoogleAuthenticatorHelper;
import com.htc.cs.identity.property.IdentityProperties;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.identity.restservice.RestServiceException.WrongDataCenterException;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class SignInWithGoogleWorkflow implements Workflow<Bundle> {
	private Context mContext;
	/**
	 * When true, the server sign-in still runs and the Bundle is returned, but no account is added
	 * on the device.
	 */
	private boolean mOneTimeAccount;
	private PlusClient mPlusClient;
	/**
	 * May be null; it goes to AccountResource, and its suffix decides the setup flag passed when
	 * the account is added.
	 */
	private String mSourceService;
	
	private Logger mLogger = Logger.getLogger(this);
	
	/**
	 * context and plusClient must be non-null, while sourceService is not checked.
	 */
	public SignInWithGoogleWorkflow(Context context, boolean oneTimeAccount, PlusClient plusClient, String sourceService) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		
		if (plusClient == null) {
			throw new IllegalArgumentException("'plusClient' is null.");
		}
		
		mContext = context;
		mOneTimeAccount = oneTimeAccount;
		mPlusClient = plusClient;
		mSourceService = sourceService;
	}
	
	@Override
	public Bundle execute() throws UnexpectedIOException, UnexpectedExecutionException,
			UnexpectedNetworkException, UnexpectedHttpException, UnexpectedGoogleException, GetRegionsFailedException {
		// Declared outside the try so the finally block can log whatever was obtained, even when a
		// later step throws.
		String accountName = null;
		String userId = null;
		String token = null;
		GoogleAuthenticatorHelper googleAuthenticatorHelper = new GoogleAuthenticatorHelper(mContext);
		try {
			accountName = mPlusClient.getAccountName();
			Person person = mPlusClient.getCurrentPerson();
			if (person != null) {
				userId = person.getId();
			} else {
				throw new UnexpectedGoogleException("'getCurrentPerson()' returns null object.");
			}
			// The token is requested only after a person id was found; a null or empty token ends
			// the workflow.
			token = googleAuthenticatorHelper.getGoogleAuthToken(accountName);
			if (TextUtils.isEmpty(token)) {
				throw new UnexpectedGoogleException("'getGoogleAuthToken()' returns null or empty string.");
			}
		} catch (UserRecoverableAuthException e) {
			// UserRecoverableAuthException is a subclass of GoogleAuthException, so it has to be
			// caught before the general catch below; both are wrapped the same way.
			throw new UnexpectedGoogleException(e.getMessage(), e);
		} catch (GoogleAuthException e) {
			throw new UnexpectedGoogleException(e.getMessage(), e);
		} catch (IOException e) {
			throw new UnexpectedGoogleException(e.getMessage(), e);
		} finally {
			mLogger.debugS("account name: ", accountName);
			mLogger.debugS("user id: ", userId);
			// Only whether a token was obtained is logged, never its value.
			mLogger.debugS("token: ", token == null ? null : "<hidden>");
		}
		
		try {
			String countryCode;
			Region region;
			// Make sure the regions list is loaded before it is queried.
			RegionsHelper.get(mContext).getRegions();
			countryCode = RegionsHelper.get(mContext).getSuggestedCountryCode();
			region = RegionsHelper.get(mContext).findRegionByCountryCode(countryCode, true);
			mLogger.debugS("Country code: ", countryCode, ", Suggested region: ", region);
			// The error message names the fallback country code from IdentityProperties, not the
			// suggested code that was looked up.
			if (region == null) {
				throw new GetRegionsFailedException("The default country '" + IdentityProperties.get(mContext).getFallbackCountryCode() + "' "
						+ "is not in the regions list.");
			}
			String serverUri = region.getServerUri();
			mLogger.debugS("Server URI from regions table: ", serverUri);
			AccountResource accountResource = new AccountResource(mContext, serverUri, mSourceService);
			DeviceToken deviceToken;
			try {
				// An IllegalArgumentException from the login or from building the DeviceToken
				// becomes an IOException, so the outer handler reports it as
				// UnexpectedIOException.
				deviceToken = new DeviceToken(accountResource.loginGoogle(userId, token, countryCode, region.getId(), DeviceProfileHelper.get(mContext).getHandsetDeviceId()));
			} catch (WrongDataCenterException e) {
				// Only one retry is made, and a second WrongDataCenterException is not caught in
				// this block. serverUri is reassigned so the stored account records the server
				// that actually answered.
				serverUri = e.getDataCenterAddress();
				accountResource = new AccountResource(mContext, serverUri, mSourceService);
				try {
					deviceToken = new DeviceToken(accountResource.loginGoogle(userId, token, countryCode, region.getId(), DeviceProfileHelper.get(mContext).getHandsetDeviceId()));
				} catch (IllegalArgumentException ex) {
					throw new IOException(ex.getMessage(), ex);
				}
			} catch (IllegalArgumentException e) {
				throw new IOException(e.getMessage(), e);
			}

			if (!mOneTimeAccount) {
				// The last argument is true only when SourceServiceHelper.getSuffix(mSourceService) returns ":setup".
				googleAuthenticatorHelper.addAccount(
						accountName, userId, deviceToken.getAuthToken(), deviceToken.getAccountId(),
						deviceToken.isEmailVerified(),
						countryCode,
						region.getId(), serverUri, ":setup".equals(SourceServiceHelper.getSuffix(mSourceService)));
			}


			Bundle result = new Bundle();
			// True when the server reports a first login or the pretendFirstLogin property is set.
			result.putBoolean("com.htc.cs.identity.FIRST_LOGIN",
					deviceToken.isFirstLogin() || IdentityProperties.get(mContext).pretendFirstLogin());
			result.putBoolean("com.htc.cs.identity.NEWSLETTER_DEFAULT_ON", region.isNewsletterDefaultOn());
			result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
			result.putString(AccountManager.KEY_AUTHTOKEN, deviceToken.getAuthToken());
			// Marks the result as Google-backed, unlike the virtual account workflow's sub type.
			result.putString("accountSubType", "com.google");
			return result;
		} catch (HttpException e) {
			throw new UnexpectedHttpException(e.getMessage(), e);
		} catch (IOException e) {
			throw new UnexpectedIOException(e.getMessage(), e);
		} catch (ConnectionException e) {
			// Here ConnectionException maps to UnexpectedIOException, whereas the virtual account
			// workflow maps it to UnexpectedNetworkException.
			throw new UnexpectedIOException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new UnexpectedExecutionException(e.getMessage(), e);
		}
	}
}
