/*
 * Registers, updates and deletes this client's JPush registration at the PNS server over REST. The
 * constructor builds one HttpClient with the standard request properties, an optional AuthKey
 * property and PnsErrorStreamReader for error bodies. Each call method fills a JSON body, appends
 * a path to the server URI and blocks on getResult with a 10-second bound. The register and update
 * calls share fill() for the provider, app key, alias and version fields.
 */
package com.htc.cs.pns;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.htc.cs.comm.StringUtils;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HtcRestRequestPropertiesBuilder;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JsonInputStreamReader;
import com.htc.cs.comm.httpclient.JsonOutputStreamWriter;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.StringInputStreamReader;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * This client at the PNS server: register, update and delete it.
 */
public class ClientResource {

    private Context mContext;
    private String mServerUri;
    private HttpClient mHttpClient;

    public ClientResource(Context context, String serverUri, String accessToken) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (TextUtils.isEmpty(serverUri)) throw new IllegalArgumentException("'serverUri' is null or empty.");
        mContext = context;
        mServerUri = StringUtils.addTrailingSlash(serverUri);
        Map<String, String> properties = new HtcRestRequestPropertiesBuilder(context).build();
        // A null token leaves AuthKey out of every request; any other value, even an empty one, is
        // sent.
        if (accessToken != null) properties.put("AuthKey", accessToken);
        mHttpClient = new HttpClient(context, new PnsErrorStreamReader(), properties);
    }

    /**
     * Returns the server's parsed register response, from which RegistrationCredentials takes
     * reg_id and reg_key.
     */
    public PnsJsonClasses$WRegisterResponse addJPushClient(UUID clientSn, String modelId, String cid, String senseVersion,
            String romVersion, String clientVersion, String appKey, String alias) throws ConnectionException,
            HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        PnsJsonClasses$WRegister register = new PnsJsonClasses$WRegister();
        register.client_sn = clientSn;
        register.android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        register.manufacturer = Build.MANUFACTURER;
        register.model_id = modelId;
        register.cid = cid;
        // fill() takes a WUpdateRegister, so WRegister must be assignable to it; the device fields
        // above are set first and the shared fields are added here.
        fill(register, senseVersion, romVersion, clientVersion, appKey, alias);
        URL url = new URL(mServerUri + "clients/");
        // The empty braces make an anonymous subclass, which keeps WRegisterResponse as the
        // generic type argument of its superclass at runtime.
        return mHttpClient.post(url, new JsonOutputStreamWriter(register),
                new JsonInputStreamReader<PnsJsonClasses$WRegisterResponse>() {}, null, null).getResult(10, TimeUnit.SECONDS);
    }

    public void updateJPushClient(String clientId, String clientKey, String senseVersion, String romVersion,
            String clientVersion, String appKey, String alias) throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        PnsJsonClasses$WUpdateRegister update = new PnsJsonClasses$WUpdateRegister();
        update.client_id = clientId;
        update.reg_key = clientKey;
        fill(update, senseVersion, romVersion, clientVersion, appKey, alias);
        URL url = new URL(mServerUri + "clients/" + clientId);
        // The body is read as a plain string and discarded; an error surfaces only through the
        // thrown exceptions.
        mHttpClient.put(url, new JsonOutputStreamWriter(update), new StringInputStreamReader(), null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    public void deleteClient(String clientId, String clientKey) throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        PnsJsonClasses$WUpdateRegister delete = new PnsJsonClasses$WUpdateRegister();
        delete.client_id = clientId;
        delete.reg_key = clientKey;
        // Only id and key are sent, so fill() is not called and the provider and version fields
        // stay unset.
        URL url = new URL(mServerUri + "clients/" + clientId + "/delete");
        mHttpClient.post(url, new JsonOutputStreamWriter(delete), new StringInputStreamReader(), null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    private static void fill(PnsJsonClasses$WUpdateRegister register, String senseVersion, String romVersion,
            String clientVersion, String appKey, String alias) {
        // The provider is always JPush and os is always "android", whichever provider the caller
        // uses.
        register.push_provider = PushProvider.JPUSH.toString();
        register.jpush_app_key = appKey;
        register.jpush_alias = alias;
        register.client_version = clientVersion;
        register.os = "android";
        register.android_version = Build.VERSION.RELEASE;
        register.sense_version = senseVersion;
        register.rom_version = romVersion;
    }
}
