/*
 * Fetches the device event policy and pushes device events to the DeviceEvents service, each call
 * returning the integer the server sends back. One HttpClient with SimpleErrorStreamReader and the
 * standard HTC REST request properties serves both calls, as does one shared integer reader. Both
 * wait up to 10 seconds for the result, and the constructor must succeed first.
 */
package com.htc.cs.identity.restservice;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.StringUtils;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HtcRestRequestPropertiesBuilder;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JsonOutputStreamWriter;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.SimpleErrorStreamReader;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class BILogResource {

    private String mServerUri;

    private HttpClient mHttpClient;

    /**
     * One reader shared by both calls; it parses the reply body as an int.
     */
    private BILogResource$IntegerInputStreamReader mIntegerReader;

    public BILogResource(Context context, String serverUri) {
        mIntegerReader = new BILogResource$IntegerInputStreamReader(this);
        // Rejects a null context or an empty URI with IllegalArgumentException; the base URI then
        // gets a trailing slash so service paths append cleanly.
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (TextUtils.isEmpty(serverUri)) {
            throw new IllegalArgumentException("'serverUri' is null or empty.");
        }

        mServerUri = StringUtils.addTrailingSlash(serverUri);
        mHttpClient = new HttpClient(context, new SimpleErrorStreamReader(), new HtcRestRequestPropertiesBuilder(context).build());
    }

    public int getDeviceEventPolicy() throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        StringBuilder builder = new StringBuilder(mServerUri).append("Services/Accounts.svc/DeviceEvents/GetPolicy/");
        URL url = new URL(builder.toString());
        // GET with no body; the parsed Integer is unboxed to the int return value.
        return mHttpClient.get(url, mIntegerReader, null, null).getResult(10, TimeUnit.SECONDS);
    }

    public int pushDeviceEvent(BIJsonClasses$DeviceEvent deviceEvent) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException,
            InterruptedException {

        StringBuilder builder = new StringBuilder(mServerUri).append("Services/Accounts.svc/DeviceEvents/Push/");

        URL url = new URL(builder.toString());
        // The event, including its EventData vector, is serialized as the JSON POST body, and the
        // reply integer is returned unchanged.
        return mHttpClient.post(url, new JsonOutputStreamWriter(deviceEvent), mIntegerReader, null, null).getResult(10, TimeUnit.SECONDS);
    }
}
