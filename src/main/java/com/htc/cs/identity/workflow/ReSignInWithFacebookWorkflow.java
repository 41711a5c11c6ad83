/*
 * Renews the device auth token for a stored Facebook sign-in and returns it. execute reads the
 * server URI, country code and region ID from the Facebook helper's user data, plus the handset
 * device ID. It then calls the account service's Facebook login with the credentials' UID and
 * access token. The resulting auth token is written back as the account's default auth token and
 * then returned. Every checked failure is translated into this workflow's own exception types.
 */
package com.htc.cs.identity.workflow;

import android.accounts.Account;
import android.content.Context;

import com.facebook.Session;
import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.DeviceToken;
import com.htc.cs.identity.FacebookCredentials;
import com.htc.cs.identity.exception.InvalidFacebookTokenException;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.facebook.FacebookAuthenticatorHelper;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.identity.restservice.RestServiceException;
import com.htc.cs.identity.restservice.ServiceErrorCode;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.cs.logging.Logger;

import java.io.IOException;
import java.util.UUID;

public class ReSignInWithFacebookWorkflow implements Workflow<String> {
    /**
     * mCredentials may be null after construction; the first execute call then fills it in.
     */
    private Context mContext;
    private String mSourceService;
    private FacebookCredentials mCredentials;
    
    private Logger mLogger = Logger.getLogger(this);
    
    public ReSignInWithFacebookWorkflow(Context context, FacebookCredentials credentials, String sourceService) {
        mContext = context;
        mSourceService = sourceService;
        mCredentials = credentials;
    }
    
    /**
     * Leaves credentials null, so execute must build them from the stored Facebook account and the
     * active Facebook session.
     */
    public ReSignInWithFacebookWorkflow(Context context, String sourceService) {
        this(context, null, sourceService);
    }
    
    @Override
    public String execute() throws InvalidFacebookTokenException, UnexpectedAccountException, UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException {
        try {
            FacebookAuthenticatorHelper helper = new FacebookAuthenticatorHelper(mContext);
            UserDataHelper userDataHelper = helper.getUserDataHelper();
            String baseUri = userDataHelper.getServerUri();
            String countryCode = userDataHelper.getCountryCode();
            UUID regionId = userDataHelper.getRegionId();
            UUID handsetDeviceId = DeviceProfileHelper.get(mContext).getHandsetDeviceId();
            
            // Without explicit credentials, build them from the stored account and the active Facebook session.
            Account account = helper.getFacebookAccount();
            // Once built, the credentials stay in the field, so later execute calls on this
            // instance reuse the same access token without reading the session again.
            if (mCredentials == null) {
                if (account == null) {
                    throw new UnexpectedAccountException("Facebook account does not exist.", null);
                }
                // A missing session is reported as an invalid token, so the caller handles it the
                // same way as a token the server rejected.
                Session session = Session.getActiveSession();
                if (session == null) {
                    throw new InvalidFacebookTokenException();
                } else {
                    String token = session.getAccessToken();
                    String name = account.name;
                    String uid = userDataHelper.getFacebookUid();
                    mLogger.verbose("name = ", name, ", uid = ", uid);
                    mLogger.debug("Get token immediately.");
                    // The account name comes from the device account, the UID from stored user
                    // data and the token from the session.
                    mCredentials = new FacebookCredentials(account.name, uid, token);
                }
            }
            
            AccountResource accountResource = new AccountResource(mContext, baseUri, mSourceService);
            // The login response is wrapped in a DeviceToken, and its auth token is both stored as
            // the default and returned, so the two always match.
            DeviceToken deviceToken = new DeviceToken(accountResource.loginFacebook(mCredentials.getUid(), mCredentials.getAccessToken(), countryCode, regionId, handsetDeviceId));
            helper.updateDefaultAuthToken(deviceToken.getAuthToken());
            return deviceToken.getAuthToken();
        } catch (MissingUserDataException e) {
            // A missing server URI, country code, region ID or UID is turned into an unchecked
            // exception rather than a declared one.
            throw new RuntimeException(e.getMessage(), e);
        } catch (RestServiceException e) {
            // Only the InvalidFacebookToken error code gets its own exception, which lets the
            // caller ask for a new Facebook token; every other service error becomes an unexpected
            // HTTP error.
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
