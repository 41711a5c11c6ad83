package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.task.ResponseHandler;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.utils.settings.ZeroSettings;

public class ClientIdGateway {

    private static final String TAG = "[" + AppValues.TAG + "][" + ClientIdGateway.class.getSimpleName() + "]";

    /**
     * <pre>
     * <code>    mStorageName       mStorageType </code>
     * <code>    Google Drive        GD          </code>
     * <code>       Dropbox          DP          </code>
     * </pre>
     */
    public enum StorageType {

        /**
         * getValue returns the two-letter code, so DROPBOX gives "DP"; callers get this code
         * rather than the enum name.
         */
        GDRIVE("GD"), DROPBOX("DP");

        private String mStorageName = null;

        private StorageType(String str) {
            mStorageName = str;
        }

        public String getValue() {
            return mStorageName;
        }
    }

    /**
     * Asks the server for the OAuth client id of the storage ("<serverUri>File/StorageCid/<value>/");
     * the answer body is the id. isServerClient asks for the id that server auth codes are issued to.
     */
    public void getClientId(Context context, StorageType type, boolean isServerClient,
            final ClientIdListener listener) {
        final String url = ZeroSettings.getInstance(context).getServerUri() + "File/StorageCid/"
                + type.getValue() + "/?server=" + isServerClient;
        new ZeroRequestAysncTask.Builder(context, url, null, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    listener.onFail();
                } else {
                    listener.onSuccess(response.trim());
                }
            }

            @Override
            public void onError(int errorCode, String response) {
                Log.e(TAG, "[getClientId] " + errorCode + " - " + response);
                listener.onFail();
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                listener.onServerMessage(serverCode, serverMessage);
            }
        }).setMethod(0).build().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
