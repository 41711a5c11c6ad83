/*
 * Signs in with Facebook credentials, optionally adds the resulting account to the device, and
 * returns a Bundle describing the sign-in. execute picks a suggested country code, finds its
 * region and logs in to that region's server; if the service redirects to another data center, the
 * login is repeated there once. Unless the sign-in is one-time, the account is added through the
 * Facebook helper with the token, account ID, email-verified flag, country, region, the server URI
 * actually used and the Facebook UID. The Bundle carries first-login and newsletter flags, the
 * account name, the auth token and the account subtype.
 */
package com.htc.cs.identity.workflow;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.DeviceToken;
import com.htc.cs.identity.FacebookCredentials;
import com.htc.cs.identity.Region;
import com.htc.cs.identity.RegionsHelper;
import com.htc.cs.identity.exception.GetRegionsFailedException;
import com.htc.cs.identity.exception.InvalidFacebookTokenException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.facebook.FacebookAuthenticatorHelper;
import com.htc.cs.identity.property.IdentityProperties;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.identity.restservice.RestServiceException;
import com.htc.cs.identity.restservice.RestServiceException.WrongDataCenterException;
import com.htc.cs.identity.restservice.ServiceErrorCode;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class SignInWithFacebookWorkflow implements Workflow<Bundle> {
    
    private Context mContext;
    private FacebookCredentials mCredentials;
    /**
     * When true, execute still logs in and returns the Bundle but adds no account to the device.
     */
    private boolean mOneTimeAccount;
    private String mSourceService;
        
    private Logger mLogger = Logger.getLogger(this);
    
    /**
     * context and credentials must be non-null; sourceService is not checked.
     */
    public SignInWithFacebookWorkflow(Context context, boolean oneTimeAccount, FacebookCredentials credentials, String sourceService) {
        if (context == null)
            throw new IllegalArgumentException("'context' is null.");
        
        if (credentials == null)
            throw new IllegalArgumentException("'credentials' is null.");
        
        mContext = context;
        mOneTimeAccount = oneTimeAccount;
        mCredentials = credentials;
        mSourceService = sourceService;
    }
    
    @Override
    public Bundle execute() throws GetRegionsFailedException, InvalidFacebookTokenException, UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException {
        try {
            FacebookAuthenticatorHelper helper = new FacebookAuthenticatorHelper(mContext);
            
            // The returned list is not used; only the country-code and region lookups that follow
            // read the region data.
            RegionsHelper.get(mContext).getRegions();
            String countryCode = RegionsHelper.get(mContext).getSuggestedCountryCode();
            Region region = RegionsHelper.get(mContext).findRegionByCountryCode(countryCode, true);
            mLogger.debugS("Country code: ", countryCode, ", Suggested region: ", region);
            
            // A null region means the suggested country has no entry, and the message names the
            // fallback country code from IdentityProperties.
            if (region == null)
                throw new GetRegionsFailedException("The default country '" + IdentityProperties.get(mContext).getFallbackCountryCode() + "' is not in the regions list.");
            
            String baseUri = region.getServerUri();
            mLogger.debugS("Server URI from regions table: ", baseUri);

            AccountResource accountResource = new AccountResource(mContext, baseUri, mSourceService);

            DeviceToken deviceToken;

            try {
                deviceToken = new DeviceToken(accountResource.loginFacebook(mCredentials.getUid(), mCredentials.getAccessToken(), countryCode, region.getId(), DeviceProfileHelper.get(mContext).getHandsetDeviceId()));
            } catch (WrongDataCenterException e) {
                // The account lives in another data center; retry the login there.
                baseUri = e.getDataCenterAddress();

                // baseUri was reassigned above, so addAccount records the data center that
                // accepted the login rather than the region's server URI.
                AccountResource accountResource2 = new AccountResource(mContext, baseUri, mSourceService);
                try {
                    deviceToken = new DeviceToken(accountResource2.loginFacebook(mCredentials.getUid(), mCredentials.getAccessToken(), countryCode, region.getId(), DeviceProfileHelper.get(mContext).getHandsetDeviceId()));
                } catch (IllegalArgumentException e2) {
                    throw new IOException(e2.getMessage(), e2);
                }
            } catch (IllegalArgumentException e) {
                throw new IOException(e.getMessage(), e);
            }

            // The account data is stored only after a successful login, so a failed sign-in never
            // adds an account.
            if (!mOneTimeAccount) {
                helper.addAccount(mCredentials.getName(), deviceToken.getAuthToken(), deviceToken.getAccountId(), deviceToken.isEmailVerified(), countryCode, region.getId(), baseUri, mCredentials.getUid());
            }
            
            // The flag is set when either the server reports a first login or the
            // pretendFirstLogin property forces it on.
            boolean isFirstLogin = deviceToken.isFirstLogin() || IdentityProperties.get(mContext).pretendFirstLogin();

            Bundle result = new Bundle();
            result.putBoolean("com.htc.cs.identity.FIRST_LOGIN", isFirstLogin);
            result.putBoolean("com.htc.cs.identity.NEWSLETTER_DEFAULT_ON", region.isNewsletterDefaultOn());
            result.putString(AccountManager.KEY_ACCOUNT_NAME, mCredentials.getName());
            result.putString(AccountManager.KEY_AUTHTOKEN, deviceToken.getAuthToken());
            // The subtype string marks the returned account as a Facebook login.
            result.putString("accountSubType", "com.facebook.auth.login");

            return result;

        } catch (RestServiceException e) {
            if (e.getErrorCode() == ServiceErrorCode.InvalidFacebookToken) {
                throw new InvalidFacebookTokenException(e);
            } else {
                throw new UnexpectedHttpException(e.getMessage(), e);
            }
        } catch (HttpException e) {
            throw new UnexpectedHttpException(e.getMessage(), e);
        } catch (IOException e) {
            throw new UnexpectedIOException(e.getMessage(), e);
        } catch (ConnectionException e) {
            // Here a connection failure is reported as an I/O error; only
            // NetworkNotAvailableException becomes UnexpectedNetworkException.
            throw new UnexpectedIOException(e.getMessage(), e);
        } catch (NetworkNotAvailableException e) {
            throw new UnexpectedNetworkException(e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new UnexpectedExecutionException(e.getMessage(), e);
        }
    }
}
