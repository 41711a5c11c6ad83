/*
 * Shared plumbing of the storage API calls. open builds a connection to a path under the base URI,
 * with an optional bearer token. send writes the body and turns the status into response bytes or
 * an exception. postJson chains the two, with Gson encoding the request and decoding the answer.
 */
package com.htc.studio.software.upload.htcstorage.api;

import android.accounts.OperationCanceledException;

import com.google.gson.Gson;
import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.htcstorage.BaseUriHelper;
import com.htc.studio.software.upload.htcstorage.exceptions.AuthException;
import com.htc.studio.software.upload.htcstorage.exceptions.GeneralRestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call of the HTC storage API (under BaseUriHelper.getHtcShareBaseUri()): the body is sent as
 * JSON with the account token, 401 raises AuthException, any other non-2xx status raises
 * GeneralRestException with the server's error text (a Protocol.GeneralError JSON).
 */
abstract class ApiRequest {
    /**
     * One shared Gson instance serves the encoding and decoding of every request.
     */
    static final Gson GSON = new Gson();

    static HttpURLConnection open(String path, String method, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BaseUriHelper.getHtcShareBaseUri() + path).openConnection();
        conn.setRequestMethod(method);
        // A null token sends no Authorization header at all.
        if (token != null) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        return conn;
    }

    static byte[] send(HttpURLConnection conn, byte[] body, String contentType)
            throws IOException, AuthException, GeneralRestException {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Fixed-length streaming needs the exact byte count up front, so body must not be null.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        int code = conn.getResponseCode();
        LogUtil.debug(conn.getRequestMethod() + " " + conn.getURL() + " -> " + code);
        // 401 is tested before the general range, so a rejected token is told apart from other
        // errors.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new AuthException("token rejected");
        }
        // Any status outside 200 to 299, such as 404 or 500, raises with the code and the error
        // body decoded as UTF-8. When there is no error stream, the error text is empty.
        if (code < 200 || code >= 300) {
            throw new GeneralRestException("storage API error", new String(readAll(conn.getErrorStream()), StandardCharsets.UTF_8), code);
        }
        return readAll(conn.getInputStream());
    }

    /** A request made from an interrupted (cancelled) upload thread is not sent. */
    static <T> T postJson(String path, String token, Object body, Class<T> responseType)
            throws IOException, AuthException, GeneralRestException, OperationCanceledException {
        // isInterrupted leaves the interrupt flag set, so the caller's thread still sees the
        // cancellation afterwards.
        if (Thread.currentThread().isInterrupted()) {
            throw new OperationCanceledException("request canceled");
        }
        byte[] response = send(open(path, "POST", token), GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
        return GSON.fromJson(new String(response, StandardCharsets.UTF_8), responseType);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can return null; in that case the result is an empty array.
        if (in != null) {
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns -1. Because the buffer is not empty, read does not
            // return 0 here.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
