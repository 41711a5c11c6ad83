package com.htc.zero.gateway;

import com.htc.zero.app.AppValues;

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
}
