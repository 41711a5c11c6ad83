/*
 * Requests a virtual account token from a configurable server. The constructor checks its inputs,
 * normalizes the base URI and fills in a missing source service name. requestToken builds the
 * request_token URL from that base, puts the caller's access token, request type, account type and
 * source service into request properties, and parses the JSON reply into WVirtualAccountToken. The
 * context, base URI, client and source service set in the constructor are shared by every
 * requestToken call.
 */
package com.htc.cs.identity.restservice;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.StringUtils;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JsonInputStreamReader;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.SimpleErrorStreamReader;
import com.htc.cs.identity.VirtualAccountRequestPropertiesBuilder;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.restservice.IdentityJsonClasses.WVirtualAccountToken;
import com.htc.cs.logging.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class VirtualAccountResource {
    private Logger mLogger = Logger.getLogger(this);
    private Context mContext;
    private String mServerUri;
    private HttpClient mHttpClient;
    private String mSourceSerivce;

    public VirtualAccountResource(Context context, String serverUri, String sourceService) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        if (TextUtils.isEmpty(serverUri)) {
            throw new IllegalArgumentException("'serverUri' is null or empty.");
        }

        // An empty source service does not fail; it is replaced via SourceServiceHelper with
        // ":unknown" as the suffix, and only debug builds log a warning with all thread stack
        // traces.
        if (TextUtils.isEmpty(sourceService)) {
            // Fall back to a default source service name derived from the context.
            sourceService = SourceServiceHelper.getSourceService(context, ":unknown");
            
            if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                mLogger.warning("'sourceService' is null or empty.");
                mLogger.warning(Thread.getAllStackTraces());
            }
        }

        mContext = context;
        // addTrailingSlash is applied so that requestToken can append its relative path straight
        // onto the base URI.
        mServerUri = StringUtils.addTrailingSlash(serverUri);
        mHttpClient = new HttpClient(context, new VirtualAccountErrorStreamReader());
        mSourceSerivce = sourceService;
    }

    /**
     * All three arguments are required; a missing one throws IllegalArgumentException before any
     * network work.
     */
    public WVirtualAccountToken requestToken(String accessToken, RequestType requestType,
            AccountType accntType) throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("'accessToken' is null or empty.");
        }

        if (requestType == null) {
            throw new IllegalArgumentException("'requestType' is null.");
        }

        if (accntType == null) {
            throw new IllegalArgumentException("'accntType' is null.");
        }

        StringBuilder uriBuilder = new StringBuilder(mServerUri);
        uriBuilder.append("VirtualAccount/servlet/request_token");
        URL url = new URL(uriBuilder.toString());
        // The explicit SimpleErrorStreamReader handles errors for this call, and the properties
        // builder sends the request and account types to the server as their getValue codes.
        return mHttpClient.<WVirtualAccountToken>get(url,
                new JsonInputStreamReader<WVirtualAccountToken>() {}, new SimpleErrorStreamReader(),
                new VirtualAccountRequestPropertiesBuilder(mContext, accessToken, requestType,
                        accntType, mSourceSerivce).build(), null, null).getResult(10,
                TimeUnit.SECONDS);
    }

    /**
     * getValue gives the numeric code for each type, e.g. ADD_ACCOUNT gives 1 and GET_AUTHTOKEN
     * gives 0.
     */
    public enum RequestType {
        ADD_ACCOUNT(1),
        GET_AUTHTOKEN(0),
        ;


        private int mValue;

        private RequestType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * getValue gives the string code for each type, e.g. SINA gives "weibo".
     */
    public enum AccountType {
        SINA("weibo"), QQ("qq");

        private String mValue;

        private AccountType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
