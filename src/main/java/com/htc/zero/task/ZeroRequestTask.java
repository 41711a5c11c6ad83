/*
 * Sends one REST call through RestClient and turns its outcome into a Response value, so callers
 * branch on a status code instead of catching the two REST exceptions. Builder gathers the
 * context, endpoint and body, with the method defaulting to 1, and build() passes them to the
 * package-private constructor. getResponse() then tries to fetch the account token, takes the POST
 * path for method 0 or the GET path otherwise, and maps success, REST errors and gateway failures
 * onto status codes.
 */
package com.htc.zero.task;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.exceptions.GatewayException;
import com.htc.zero.exceptions.GeneralRestException;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.RestClient;

import java.util.Hashtable;

/**
 * The blocking form of ZeroRequestAysncTask: getResponse() runs the call on the calling
 * thread (callers use a worker thread) and returns its status and body. Method 1 is GET,
 * 0 is POST. The account token goes along when one can be had.
 */
public class ZeroRequestTask {
    private static final String TAG = "[" + AppValues.TAG + "][ZeroRequestTask]";

    private final Context mContext;
    private final String mApi;
    private final String mRequestBody;
    /**
     * Only 0 selects POST; any other value, such as 1 or 2, goes down the GET path.
     */
    private final int mMethod;

    ZeroRequestTask(Context context, String api, String requestBody, int method) {
        mContext = context;
        mApi = api;
        mRequestBody = requestBody;
        mMethod = method;
    }

    public Response getResponse() {
        RestClient client = new RestClient();
        Hashtable<String, String> headers = new Hashtable<String, String>();
        // The header reads like Zoe (<manufacturer>; <model>; Android <release>), filled from the
        // device's Build fields.
        headers.put("User-Agent", String.format("Zoe (%s; %s; Android %s)", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE));
        client.setHeaders(headers);
        String token = null;
        try {
            // A failed token lookup is only logged: token stays null and the request still goes
            // out without it.
            token = new AccountHelper(mContext).getHtcAuthToken(false, null);
        } catch (Exception e) {
            Log.d(TAG, "no auth token: " + e);
        }
        try {
            String result;
            if (mMethod == 0) {
                Hashtable<String, String> data = new Hashtable<String, String>();
                // The key is left out for a null or empty token; Hashtable would also reject a
                // null value.
                if (!TextUtils.isEmpty(token)) {
                    data.put("AuthKey", token);
                }
                result = client.postWithRetry(mApi, mRequestBody, data, 2);
            } else {
                result = client.getWithRetry(mApi, token, 2);
            }
            // Any return without an exception is recorded as status 200.
            return new Response(mApi, 200, result);
        } catch (GeneralRestException e) {
            return new Response(mApi, e.getResponseCode(), e.getErrorMessage());
        } catch (GatewayException e) {
            Log.w(TAG, "request failed: " + mApi, e);
            // A gateway failure becomes status -1 with a null body, so readers of getResponse()
            // must allow for null.
            return new Response(mApi, -1, null);
        }
    }

    /**
     * Status code and body of one request.
     */
    public static class Response {
        private final String mRequest;
        private final int mStatusCode;
        private final String mResponse;

        public Response(String request, int statusCode, String response) {
            mRequest = request;
            mStatusCode = statusCode;
            mResponse = response;
        }

        public String getRequest() {
            return mRequest;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public String getResponse() {
            return mResponse;
        }
    }

    public static class Builder {
        private final Context mContext;
        private final String mApi;
        private final String mRequestBody;
        private int mMethod = 1;

        public Builder(Context context, String api, String requestBody) {
            mContext = context;
            mApi = api;
            mRequestBody = requestBody;
        }

        public Builder setMethod(int method) {
            mMethod = method;
            return this;
        }

        public ZeroRequestTask build() {
            return new ZeroRequestTask(mContext, mApi, mRequestBody, mMethod);
        }
    }
}
