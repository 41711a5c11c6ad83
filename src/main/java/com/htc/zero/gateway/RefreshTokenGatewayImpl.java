/*
 * Talks to the server's File/StorageTok/<type>/ endpoint for the storage types that
 * StorageTypeMapping resolves. checkRefreshToken sends a request without payload and, on certain
 * error codes, falls back to fetching a new client id through ClientIdGateway. setRefreshToken
 * sends the client id and auth code as JSON. Unmapped storage types succeed at once without a
 * network call, and results reach the caller's listener from the ApiListener callbacks.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.task.ApiListener;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.settings.ZeroSettings;

public class RefreshTokenGatewayImpl extends RefreshTokenGateway {

    static final String TAG = "[" + AppValues.TAG + "][" + RefreshTokenGateway.class.getSimpleName() + "]";

    Context mContext;

    RefreshTokenGatewayImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Reports onSuccess(true, "") when the call succeeds or the type is unmapped, and
     * onSuccess(false, clientId) when the error code leads to a new client id. It reports onFail
     * otherwise.
     */
    @Override
    public void checkRefreshToken(UploadMonitor.StorageType uploadStorageType, CheckTokenListener ctl) {

        Log.d(TAG, "" + uploadStorageType.ordinal());
        // The ordinal indexes StorageTypeMapping, e.g. ordinal 1 resolves to GDRIVE and ordinal 0
        // to null.
        final ClientIdGateway.StorageType storageType = StorageTypeMapping[uploadStorageType.ordinal()];
        if (storageType == null) {
            ctl.onSuccess(true, "");
            return;
        }

        // The URL ends with the mapped type's value; setRefreshToken builds the same URL.
        final String url = ZeroSettings.getInstance(mContext).getServerUri() + "File/StorageTok/" + storageType.getValue() + "/";
        final ApiListener listener = new ApiListener() {

            @Override
            public void onServerMessage(int messageCode, String message) {
                if (ctl != null) {
                    ctl.onServerMessage(messageCode, message);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "[onError]::" + errorCode + " - " + message);

                // A message that is not valid JSON leaves errorResponse null and falls through to
                // onFail.
                RefreshTokenErrorResponse errorResponse = null;
                try {
                    errorResponse = new Gson().fromJson(message, RefreshTokenErrorResponse.class);
                } catch (Exception e) {
                    Log.e(TAG, "[onError]:: Parse error string failed.");
                }

                if (errorResponse == null || errorResponse.code == null) {
                } else {
                    Log.e(TAG, "[onError]:: Response error code = " + errorResponse.code);
                    // Only codes 80001 and 99999 take the client-id path; any other code breaks
                    // out to onFail.
                    switch (errorResponse.code) {
                        case 80001:
                        case 99999:
                            // Request a fresh client id and report it back to the caller
                            final ClientIdListener listener = new ClientIdListener() {
                                @Override
                                public void onServerMessage(int messageCode, String message) {
                                    ctl.onServerMessage(messageCode, message);
                                }

                                @Override
                                public void onSuccess(String clientId) {
                                    ctl.onSuccess(false, clientId);
                                }

                                @Override
                                public void onFail() {
                                    ctl.onFail();
                                }
                            };
                            // The return skips the onFail below; on this path the caller hears
                            // back only through the ClientIdListener.
                            final ClientIdGateway gateway = new ClientIdGateway();
                            gateway.getClientId(mContext, storageType, true, listener);
                            return;
                        default:
                            break;
                    }
                }
                ctl.onFail();
            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "[onSuccess]::" + message);
                ctl.onSuccess(true, "");
            }
        };
        // A null payload is passed for this request; the task runs on the thread-pool executor
        // rather than the serial default.
        final ZeroRequestAysncTask task = new ZeroRequestAysncTask.Builder(mContext, url, null, listener).setMethod(0).build();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Stores the client id and auth code for the mapped storage type. Unmapped types report
     * onSuccess without a request, and any request error maps straight to onFail without parsing
     * the message.
     */
    @Override
    public void setRefreshToken(UploadMonitor.StorageType uploadStorageType, String client_id, String authcode, SetTokenListener stl) {

        final ClientIdGateway.StorageType storageType = StorageTypeMapping[uploadStorageType.ordinal()];
        if (storageType == null) {
            stl.onSuccess();
            return;
        }

        final String url = ZeroSettings.getInstance(mContext).getServerUri() + "File/StorageTok/" + storageType.getValue() + "/";
        // Gson serializes this as {"storage":{"name":<type
        // value>,"client_id":...,"authcode":...}}.
        final String payload = new Gson().toJson(new SetTokenRequest(storageType, client_id, authcode));

        final ApiListener listener = new ApiListener() {

            @Override
            public void onServerMessage(int messageCode, String message) {
                if (stl != null) {
                    stl.onServerMessage(messageCode, message);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "[onError]::" + errorCode + " - " + message);
                stl.onFail();
            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "[onSuccess]::" + message);
                stl.onSuccess();
            }
        };
        final ZeroRequestAysncTask task = new ZeroRequestAysncTask.Builder(mContext, url, payload, listener).setMethod(0).build();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
