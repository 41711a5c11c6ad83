/*
 * Wraps the account service's social login and e-mail verification calls as blocking methods over
 * one shared HttpClient. Each call adds a fixed service path to the base URI, sends a JSON POST
 * body, and decodes the JSON reply into a device token or a UUID, waiting at most 10 seconds for
 * the result. The public Facebook and Google logins first build an account holding one virtual
 * device, then hand it to a private overload that does the POST. The constructor must succeed
 * first, since every request uses the base URI and client it sets.
 */
package com.htc.cs.identity.restservice;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.StringUtils;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JsonInputStreamReader;
import com.htc.cs.comm.httpclient.JsonOutputStreamWriter;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.StringOutputStreamWriter;
import com.htc.cs.logging.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the account REST service: social logins and e-mail verification.
 */
public class AccountResource {

    private Logger mLogger = Logger.getLogger(this);

    /**
     * Base URI with StringUtils.addTrailingSlash applied, so each relative path such as
     * Services/Accounts.svc/... is appended directly after it; set once in the constructor.
     */
    private String mServerUri;

    /**
     * Single client for every call; error bodies go through IdentityErrorStreamReader, and its
     * request properties are built from the source service name.
     */
    private HttpClient mHttpClient;

    public AccountResource(Context context, String serverUri, String sourceService) {
        // A null context or an empty server URI fails fast with IllegalArgumentException before
        // any field is set.
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (TextUtils.isEmpty(serverUri)) {
            throw new IllegalArgumentException("'serverUri' is null or empty.");
        }
        // A null or empty source service is not an error: a value from SourceServiceHelper for
        // this context is used instead, and debug builds also log a warning plus every thread's
        // stack trace to show where the call came from.
        if (TextUtils.isEmpty(sourceService)) {
            sourceService = com.htc.cs.identity.bi.SourceServiceHelper.getSourceService(context, ":unknown");
            if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                mLogger.warning("'sourceService' is null or empty.");
                mLogger.warning(Thread.getAllStackTraces());
            }
        }

        mServerUri = StringUtils.addTrailingSlash(serverUri);
        mHttpClient = new HttpClient(context, new IdentityErrorStreamReader(), new SourceServiceRequestPropertiesBuilder(context, sourceService).build());
    }

    public IdentityJsonClasses$WDeviceToken loginSocial(String uid, String accessToken) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException,
            InterruptedException {
        mLogger.verbose();
        try {
            StringBuilder builder = new StringBuilder(mServerUri).append("Services/Accounts.svc/Accounts/LoginSocial/");

            URL url = new URL(builder.toString());
            // The body holds Uid, AccessToken and the default locale string, e.g. en_US; org.json
            // drops a key whose value is null, so a null uid or token is simply absent.
            String jsonString = new JSONObject().put("Uid", uid).put("AccessToken", accessToken).put("LanguageCode", Locale.getDefault().toString()).toString();
            // The {} creates an anonymous subclass whose generic superclass names WDeviceToken as
            // the reply type; the call then blocks for up to 10 seconds.
            return mHttpClient.post(url, new StringOutputStreamWriter(jsonString), new JsonInputStreamReader<IdentityJsonClasses$WDeviceToken>() {}, null, null).getResult(
                    10, TimeUnit.SECONDS);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the declared
            // exceptions to network and interruption failures.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public IdentityJsonClasses$WDeviceToken loginFacebook(String uid, String accessToken, String countryCode, UUID regionId, UUID handsetDeviceId) throws ConnectionException,
            HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        // Only the handset id and country code come from the caller; every phone-operation state
        // starts as Unknown and resync as in sync.
        IdentityJsonClasses$WVirtualDevice device = new IdentityJsonClasses$WVirtualDevice();
        device.HandsetDeviceId = handsetDeviceId;
        device.ForceRingState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.RemoteDataWipeState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.LockedHandsetState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.MessageForwardStateEmail = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.MessageForwardStatePhone = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.CallForwardingState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.CountryCode = countryCode;
        device.ResyncState = IdentityJsonClasses$WVirtualDevice$WResyncStateType.ResyncStateInSync;

        // The account carries the region, the default locale string and a new list whose only
        // entry is the device above.
        IdentityJsonClasses$WAccountV2 account = new IdentityJsonClasses$WAccountV2();
        account.RegionId = regionId;
        account.LanguageCode = Locale.getDefault().toString();
        account.VirtualDevices = new ArrayList<IdentityJsonClasses$WVirtualDevice>();
        account.VirtualDevices.add(device);

        IdentityJsonClasses$WFacebookAccount facebookAccount = new IdentityJsonClasses$WFacebookAccount();
        facebookAccount.uid = uid;
        facebookAccount.accessToken = accessToken;
        facebookAccount.account = account;

        // Delegates to the private overload, which does the actual POST.
        return loginFacebook(facebookAccount);
    }

    private IdentityJsonClasses$WDeviceToken loginFacebook(IdentityJsonClasses$WFacebookAccount authorizedFbUser) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException,
            InterruptedException {
        mLogger.verbose();

        // Same POST-and-wait pattern as loginSocial, except that JsonOutputStreamWriter serializes
        // the whole account object as the body.
        StringBuilder builder = new StringBuilder(mServerUri).append("Services/Accounts.svc/Accounts/LoginWithFacebook/");

        URL url = new URL(builder.toString());
        return mHttpClient.post(url, new JsonOutputStreamWriter(authorizedFbUser), new JsonInputStreamReader<IdentityJsonClasses$WDeviceToken>() {}, null, null).getResult(
                10, TimeUnit.SECONDS);
    }

    public IdentityJsonClasses$WDeviceToken loginGoogle(String uid, String accessToken, String countryCode, UUID regionId, UUID handsetDeviceId) throws ConnectionException,
            HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        // Builds the same device and account as loginFacebook; only the wrapper type and endpoint
        // differ, so changing defaults in one flow leaves the other as it was.
        IdentityJsonClasses$WVirtualDevice device = new IdentityJsonClasses$WVirtualDevice();
        device.HandsetDeviceId = handsetDeviceId;
        device.ForceRingState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.RemoteDataWipeState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.LockedHandsetState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.MessageForwardStateEmail = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.MessageForwardStatePhone = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.CallForwardingState = IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus.Unknown;
        device.CountryCode = countryCode;
        device.ResyncState = IdentityJsonClasses$WVirtualDevice$WResyncStateType.ResyncStateInSync;

        IdentityJsonClasses$WAccountV2 account = new IdentityJsonClasses$WAccountV2();
        account.RegionId = regionId;
        account.LanguageCode = Locale.getDefault().toString();
        account.VirtualDevices = new ArrayList<IdentityJsonClasses$WVirtualDevice>();
        account.VirtualDevices.add(device);

        IdentityJsonClasses$WGoogleAccount googleAccount = new IdentityJsonClasses$WGoogleAccount();
        googleAccount.uid = uid;
        googleAccount.accessToken = accessToken;
        googleAccount.account = account;

        return loginGoogle(googleAccount);
    }

    private IdentityJsonClasses$WDeviceToken loginGoogle(IdentityJsonClasses$WGoogleAccount authorizedGoogleUser) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException,
            InterruptedException {
        mLogger.verbose();

        // Google endpoint; the reply is decoded as a device token within 10 seconds.
        StringBuilder builder = new StringBuilder(mServerUri).append("Services/Accounts.svc/Accounts/LoginWithGoogle/");

        URL url = new URL(builder.toString());
        return mHttpClient.post(url, new JsonOutputStreamWriter(authorizedGoogleUser), new JsonInputStreamReader<IdentityJsonClasses$WDeviceToken>() {}, null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    public UUID verifyEmailAddress(UUID verificationId) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        // Null is rejected before any URL is built or request sent.
        if (verificationId == null) {
            throw new IllegalArgumentException("'verificationId' is null.");
        }

        StringBuilder builder = new StringBuilder(mServerUri).append("Services/Accounts.svc/Accounts/VerifyEmailAddress/");

        URL url = new URL(builder.toString());
        try {
            String jsonString = new JSONObject().put("VerificationId", verificationId).toString();
            // The reply body is decoded straight into a UUID, again waiting up to 10 seconds.
            return mHttpClient.post(url, new StringOutputStreamWriter(jsonString), new JsonInputStreamReader<UUID>() {}, null, null).getResult(
                    10, TimeUnit.SECONDS);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
