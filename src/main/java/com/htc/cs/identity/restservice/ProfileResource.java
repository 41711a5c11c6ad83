/*
 * Reads and updates settings of the signed-in account through the Profile service. The constructor
 * requires a non-empty auth token and sends it as the AuthKey header on every request, together
 * with the source-service headers. Each method then makes one blocking call with a ten-second
 * limit on the result. getSendEmailAboutProducts and setSendEmailAboutProducts share one endpoint,
 * using GET to read the flag and POST to change it.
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
import com.htc.cs.comm.httpclient.StringOutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The signed-in user's profile: e-mail verification grace period and newsletter subscription.
 */
public class ProfileResource {

    private String mServerUri;
    private HttpClient mHttpClient;

    public ProfileResource(Context context, String serverUri, String authToken, String sourceService) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (TextUtils.isEmpty(serverUri)) throw new IllegalArgumentException("'serverUri' is null or empty.");
        if (TextUtils.isEmpty(authToken)) throw new IllegalArgumentException("'authToken' is null or empty.");
        mServerUri = StringUtils.addTrailingSlash(serverUri);
        Map<String, String> properties = new SourceServiceRequestPropertiesBuilder(context, sourceService).build();
        // The token goes into the builder's map before the client is created, because the client
        // is given the map at construction.
        properties.put("AuthKey", authToken);
        mHttpClient = new HttpClient(context, new IdentityErrorStreamReader(), properties);
    }

    public IdentityJsonClasses$WGracePeriodStatus getGracePeriodStatus() throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        URL url = new URL(mServerUri + "Services/Profile.svc/GracePeriodStatus/");
        return mHttpClient.get(url, new JsonInputStreamReader<IdentityJsonClasses$WGracePeriodStatus>() {}, null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    public boolean getSendEmailAboutProducts() throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        URL url = new URL(mServerUri + "Services/Profile.svc/SendEmailAboutProducts/");
        Boolean result = mHttpClient.get(url, new JsonInputStreamReader<Boolean>() {}, null, null).getResult(10, TimeUnit.SECONDS);
        // A missing or null body counts as not subscribed instead of failing on unboxing.
        return result != null && result;
    }

    public void setSendEmailAboutProducts(boolean subscribe) throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        URL url = new URL(mServerUri + "Services/Profile.svc/SendEmailAboutProducts/");
        String body;
        try {
            // The body is a single-field object, for example {"SendEmailAboutProducts":true}. put
            // with a constant key is not expected to fail, so a JSONException is rethrown
            // unchecked rather than declared.
            body = new JSONObject().put("SendEmailAboutProducts", subscribe).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // The response is decoded as a plain Object and discarded; the call still waits on the
        // result so that HTTP and service errors surface as exceptions.
        mHttpClient.post(url, new StringOutputStreamWriter(body), new JsonInputStreamReader<Object>() {}, null, null)
                .getResult(10, TimeUnit.SECONDS);
    }
}
