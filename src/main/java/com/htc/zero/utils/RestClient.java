/*
 * Sends GET and POST requests over HttpURLConnection, merging the stored client headers with
 * per-call headers, and reads the response body as UTF-8 text. Both public methods go through
 * execute, which opens a fresh connection per attempt and retries after an IOException. The header
 * table from setHeaders is shared by every later call on the instance.
 */
package com.htc.zero.utils;

import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.exceptions.GatewayException;
import com.htc.zero.exceptions.GeneralRestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * HTTP client of the app server. A status other than 2xx throws GeneralRestException with the
 * status and body; a connection that keeps failing throws GatewayException.
 */
public class RestClient {
    private static final String TAG = "RestClient";
    /**
     * Used for both the connect and the read timeout, so a stalled attempt ends after 30 seconds
     * at either stage.
     */
    private static final int TIMEOUT_MS = 30000;

    private Hashtable<String, String> mHeaders = new Hashtable<String, String>();

    public void setHeaders(Hashtable<String, String> headers) {
        // A null argument becomes an empty table, so execute can iterate it without a null check.
        mHeaders = headers != null ? headers : new Hashtable<String, String>();
    }

    public String getWithRetry(String url, String authToken, int retry)
            throws GeneralRestException, GatewayException {
        Hashtable<String, String> data = new Hashtable<String, String>();
        // A null or empty token sends no AuthKey header at all.
        if (!TextUtils.isEmpty(authToken)) {
            data.put("AuthKey", authToken);
        }
        return execute("GET", url, null, data, retry);
    }

    /**
     * POSTs the body; data goes along as request headers (AuthKey and the client headers).
     */
    public String postWithRetry(String url, String body, Hashtable<String, String> data, int retry)
            throws GeneralRestException, GatewayException {
        return execute("POST", url, body, data, retry);
    }

    private String execute(String method, String url, String body, Hashtable<String, String> data, int retry)
            throws GeneralRestException, GatewayException {
        IOException last = null;
        // retry counts extra attempts: retry 2 gives attempts 0, 1 and 2; a negative value skips
        // the loop and throws GatewayException with a null cause.
        for (int attempt = 0; attempt <= retry; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (data != null) {
                    // Per-call headers are set after the client headers, so a repeated key
                    // replaces the stored value.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    return read(conn.getInputStream());
                }
                // An error response without an error stream gives an empty body here.
                throw new GeneralRestException(method + " " + url, read(conn.getErrorStream()), code);
            } catch (IOException e) {
                last = e;
                Log.w(TAG, method + " " + url + " attempt " + attempt + ": " + e);
            } finally {
                // Runs on success, error status and IOException alike, so each attempt releases
                // its connection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        throw new GatewayException(method + " " + url, last);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Copies 4 KB chunks until read signals end of stream.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
