/*
 * Looks up the screen name for a Sina Weibo user id through the public users/show endpoint. The
 * constructor checks its inputs, then builds one JSON-configured HttpClient and keeps the access
 * token; getScreenName reuses both on every call. It sends a GET with the token and uid as query
 * parameters, parses the JSON body into WBasicSinaProfile, and returns only the screen_name.
 */
package com.htc.cs.identity.restservice;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JsonInputStreamReader;
import com.htc.cs.comm.httpclient.JsonRestRequestPropertiesBuilder;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.SimpleErrorStreamReader;
import com.htc.cs.identity.restservice.IdentityJsonClasses.WBasicSinaProfile;
import com.htc.cs.logging.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class SinaWeiboResource {
    private Logger mLogger = Logger.getLogger(this);
    private HttpClient mHttpClient;
    private String mAccessToken;

    /**
     * Null context or an empty or null token throws IllegalArgumentException before the client is
     * created, so no instance ever holds an empty token.
     */
    public SinaWeiboResource(Context context, String accessToken) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("'accessToken' is null.");
        }

        mAccessToken = accessToken;
        mHttpClient = new HttpClient(context, new SimpleErrorStreamReader(),
                new JsonRestRequestPropertiesBuilder().build());
    }

    public String getScreenName(String uid) throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("'uid' is null or empty.");
        }
        
        mLogger.verboseS(uid);
        
        // Both values are concatenated into the query string unencoded, in the form
        // ...show.json?access_token=<token>&uid=<uid>.
        URL url = new URL("https://api.weibo.com/2/users/show.json?access_token=" + mAccessToken + "&uid=" + uid);

        // The anonymous JsonInputStreamReader subclass keeps WBasicSinaProfile as its generic type
        // for parsing, and getResult is given a 10-second limit for the request.
        WBasicSinaProfile result = mHttpClient.get(url, new JsonInputStreamReader<WBasicSinaProfile>() {}, null,
                null).getResult(10, TimeUnit.SECONDS);

        return result.screen_name;
    }
}
