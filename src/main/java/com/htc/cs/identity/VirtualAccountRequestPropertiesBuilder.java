/*
 * Assembles, once, the request properties for a virtual account call: source service, account and
 * request type, access token, device identifiers and OS build details. The constructor validates
 * its inputs and fills a case-insensitive map, and build returns that map.
 */
package com.htc.cs.identity;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.logging.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.Map;
import java.util.TreeMap;

public class VirtualAccountRequestPropertiesBuilder {
    private Logger mLogger = Logger.getLogger(this);

    private Map<String, String> mRequestProperties;

    /**
     * Throws IllegalArgumentException for a null context, request type or account type, or an
     * empty token; only sourceService may be missing.
     */
    public VirtualAccountRequestPropertiesBuilder(Context context, String idpAccessToken, VirtualAccountResource.RequestType requestType, VirtualAccountResource.AccountType accntType, String sourceService) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (TextUtils.isEmpty(idpAccessToken)) {
            throw new IllegalArgumentException("'accessToken' is null or empty.");
        }
        if (requestType == null) {
            throw new IllegalArgumentException("'requestType' is null.");
        }
        if (accntType == null) {
            throw new IllegalArgumentException("'accntType' is null.");
        }
        // An empty source is replaced with one from SourceServiceHelper, given ":unknown"; when
        // the debug flag is set, a warning and all threads' stack traces are also logged.
        if (TextUtils.isEmpty(sourceService)) {
            // Fall back to a source derived from the context
            sourceService = SourceServiceHelper.getSourceService(context, ":unknown");

            if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                mLogger.warning("'sourceService' is null or empty.");
                mLogger.warning(Thread.getAllStackTraces());
            }
        }
        // With CASE_INSENSITIVE_ORDER, keys such as "Source" and "source" share one entry, and
        // iteration follows alphabetical key order.
        mRequestProperties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        mRequestProperties.put("source", sourceService);
        mRequestProperties.put("type", accntType.getValue());
        // The request type's value is converted with String.valueOf, while the account type's
        // value is stored as it is returned.
        mRequestProperties.put("login", String.valueOf(requestType.getValue()));
        mRequestProperties.put("access_token", idpAccessToken);
        mRequestProperties.put("imei", DeviceProfileHelper.get(context).getIMEI());
        mRequestProperties.put("imsi", DeviceProfileHelper.get(context).getIMSI());
        mRequestProperties.put("macAddr", DeviceProfileHelper.get(context).getMacAddress());
        // Build fields describe the running device: model name, Android release string and SDK
        // level as decimal text.
        mRequestProperties.put("model", android.os.Build.MODEL);
        mRequestProperties.put("release", android.os.Build.VERSION.RELEASE);
        mRequestProperties.put("sdk", String.valueOf(android.os.Build.VERSION.SDK_INT));
    }

    /**
     * Returns the internal map itself, so every call gives the same object and any change a caller
     * makes shows up in later calls.
     */
    public Map<String, String> build() {
        return mRequestProperties;
    }

}
