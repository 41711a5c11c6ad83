/*
 * Talks to the identity service's configuration endpoints and builds links to its legal pages. The
 * constructor fixes a base URI and an HttpClient carrying the standard request headers.
 * getRegions, getRegionsV2 and getGeoIpCountry each make one blocking GET under that base and
 * decode the JSON body into the matching class. The three legal-URL methods only compose strings
 * through legalUrl and make no request. Nothing is cached, so each call goes to the network again.
 */
package com.htc.cs.identity.restservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.cs.comm.StringUtils;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HtcRestRequestPropertiesBuilder;
import com.htc.cs.comm.httpclient.HttpClient;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JsonInputStreamReader;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Configuration of the identity service: regions, data centers, legal documents, GeoIP country.
 */
public class ConfigurationResource {

    private String mServerUri;
    private HttpClient mHttpClient;

    public ConfigurationResource(Context context, String serverUri) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (TextUtils.isEmpty(serverUri)) throw new IllegalArgumentException("'serverUri' is null or empty.");
        // Every path below is appended with no slash of its own, so the base must end in one.
        mServerUri = StringUtils.addTrailingSlash(serverUri);
        mHttpClient = new HttpClient(context, new IdentityErrorStreamReader(), new HtcRestRequestPropertiesBuilder(context).build());
    }

    public SearchResults<IdentityJsonClasses$WRegion> getRegions() throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        URL url = new URL(mServerUri + "Services/Configuration.svc/Regions/");
        // The anonymous JsonInputStreamReader subclass keeps the generic type argument visible to
        // the decoder at runtime; getResult is given a ten-second limit, and the declared
        // exceptions come from either the request or that wait.
        return mHttpClient.get(url, new JsonInputStreamReader<SearchResults<IdentityJsonClasses$WRegion>>() {}, null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    public IdentityJsonClasses$WRegionsResult getRegionsV2() throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        URL url = new URL(mServerUri + "Services/Configuration.svc/RegionsV2/");
        return mHttpClient.get(url, new JsonInputStreamReader<IdentityJsonClasses$WRegionsResult>() {}, null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    public IdentityJsonClasses.WGeoIpCountry getGeoIpCountry() throws ConnectionException, HttpException,
            NetworkNotAvailableException, IOException, InterruptedException {
        URL url = new URL(mServerUri + "Services/Configuration.svc/GeoIpCountry/");
        return mHttpClient.get(url, new JsonInputStreamReader<IdentityJsonClasses.WGeoIpCountry>() {}, null, null)
                .getResult(10, TimeUnit.SECONDS);
    }

    public String getPrivacyPolicyUrl(String countryCode, String languageCode) {
        return legalUrl("PrivacyPolicy", countryCode, languageCode);
    }

    public String getPendingLegalDocsUrl(String countryCode, String languageCode) {
        return legalUrl("TermsOfUse", countryCode, languageCode);
    }

    public String getFacebookPermissionUrl(String languageCode) {
        return legalUrl("FacebookPermission", null, languageCode);
    }

    /**
     * Empty or null codes are left out of the query rather than sent blank: document PrivacyPolicy
     * with country TW and an empty language gives base + Legal/PrivacyPolicy/?country=TW. The
     * Facebook variant never carries a country. Uri.Builder encodes the parameter values.
     */
    private String legalUrl(String document, String countryCode, String languageCode) {
        Uri.Builder builder = Uri.parse(mServerUri + "Legal/" + document + "/").buildUpon();
        if (!TextUtils.isEmpty(countryCode)) builder.appendQueryParameter("country", countryCode);
        if (!TextUtils.isEmpty(languageCode)) builder.appendQueryParameter("language", languageCode);
        return builder.build().toString();
    }
}
