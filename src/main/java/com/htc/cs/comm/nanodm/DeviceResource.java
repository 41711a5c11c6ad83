/*
 * Builds REST calls to a device endpoint. The base URI comes from the dm.baseuri setting or a
 * built-in default, and each URL names the device serial number plus a comma-separated namespace
 * list in the query. putProfile sends the profile as JSON with PUT, while getConfig uses GET. Both
 * return the response body parsed as a JSONObject, and the shared client is given
 * SimpleErrorStreamReader to handle error bodies.
 */
package com.htc.cs.comm.nanodm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.htc.cs.comm.SettingsReader;
import com.htc.cs.comm.StringUtils;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HtcRestRequestPropertiesBuilder;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JSONObjectInputStreamReader;
import com.htc.cs.comm.httpclient.JsonOutputStreamWriter;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.SimpleErrorStreamReader;
import com.htc.cs.logging.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

class DeviceResource {
    private Logger mLogger = Logger.getLogger(this);
    private JSONObjectInputStreamReader mJSONObjectReader = new JSONObjectInputStreamReader();
    private String mServerUri;
    private HttpClient mHttpClient;

    public DeviceResource(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        String value = SettingsReader.getString(context, "dm.baseuri");
        // A missing or empty setting falls back to the built-in base URI.
        this.mServerUri = StringUtils.normalizeUri(TextUtils.isEmpty(value) ? "https://device-config.example/" : value);
        this.mHttpClient = new HttpClient(context, new SimpleErrorStreamReader(), new HtcRestRequestPropertiesBuilder(context).build());
    }

    public JSONObject putProfile(DeviceProfile profile, String... namespaces) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        if (profile == null) {
            throw new IllegalArgumentException("'profile' is null.");
        }
        // Both calls reject a null or empty namespace list before any URL is built.
        if (namespaces == null || namespaces.length == 0) {
            throw new IllegalArgumentException("'namespaces' is null or empty.");
        }
        this.mLogger.verboseS("putProfile: profile = ", profile, ", namespaces = ", Arrays.toString(namespaces));
        // The namespaces become a comma list with all whitespace removed: {"com.a", "shared"}
        // gives "[com.a, shared]" and then "com.a,shared". Spaces inside a name are stripped as
        // well.
        StringBuilder urlBuilder = new StringBuilder(this.mServerUri).append("devices/").append(Build.SERIAL).append("/profile").append("?names=").append(Arrays.toString(namespaces).replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", ""));
        URL url = new URL(urlBuilder.toString());
        // The cast relies on mJSONObjectReader being the reader that produces the result.
        return (JSONObject) this.mHttpClient.put(url, new JsonOutputStreamWriter(profile), this.mJSONObjectReader, null, null).getResult();
    }

    public JSONObject getConfig(String... namespaces) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        if (namespaces == null || namespaces.length == 0) {
            throw new IllegalArgumentException("'namespaces' is null or empty.");
        }
        this.mLogger.verboseS("getConfig: namespaces = ", Arrays.toString(namespaces));
        StringBuilder urlBuilder = new StringBuilder(this.mServerUri).append("devices/").append(Build.SERIAL).append("/config").append("?names=").append(Arrays.toString(namespaces).replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", ""));
        URL url = new URL(urlBuilder.toString());
        return (JSONObject) this.mHttpClient.get(url, this.mJSONObjectReader, null, null).getResult();
    }
}
