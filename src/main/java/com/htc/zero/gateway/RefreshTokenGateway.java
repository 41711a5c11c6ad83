/*
 * Process-wide entry point for checking and storing storage refresh tokens. getInstance lazily
 * creates one RefreshTokenGatewayImpl. Subclasses map upload storage types to client-id storage
 * types through StorageTypeMapping.
 */
package com.htc.zero.gateway;

import android.content.Context;

import com.htc.zero.upload.UploadMonitor;

public abstract class RefreshTokenGateway {

    /**
     * Indexed by UploadMonitor.StorageType ordinal; only ordinal 1 maps to GDRIVE, and a null
     * entry makes the implementation report success without any request.
     */
    protected ClientIdGateway.StorageType[] StorageTypeMapping = {
        null, ClientIdGateway.StorageType.GDRIVE, null, null, null
    };


    private static RefreshTokenGateway sInstance;
    /**
     * Synchronized so concurrent first calls create only one instance, which holds the application
     * context.
     */
    public static synchronized RefreshTokenGateway getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RefreshTokenGatewayImpl(context.getApplicationContext());
        }
        return sInstance;
    }


    public abstract void checkRefreshToken(final UploadMonitor.StorageType storageType, final CheckTokenListener listener);

    public abstract void setRefreshToken(final UploadMonitor.StorageType storageType,
            final String client_id, final String authcode,
            final SetTokenListener listener);

}
