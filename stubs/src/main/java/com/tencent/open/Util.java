// Stand-in for the Tencent Open SDK: Util (obfuscated names): a() the device IP, a(Bundle) a URL query, c(String) the parameters of a redirect URL.
package com.tencent.open;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Util {

    public static String a() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "";
    }

    public static String a(Bundle params) {
        Uri.Builder builder = new Uri.Builder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) builder.appendQueryParameter(key, String.valueOf(value));
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    public static JSONObject c(String url) {
        JSONObject json = new JSONObject();
        String text = url.replace('#', '?');
        Uri uri = Uri.parse(text);
        try {
            for (String name : uri.getQueryParameterNames()) {
                json.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            // names are strings
        }
        return json;
    }
}
