package com.htc.zero.gateway;

import android.content.Context;
import android.os.Bundle;

import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.upload.compression.UploadMediaItemWrapper;

import java.util.List;

public abstract class FileGateway {

    private static FileGateway instance = null;
    private static FileGateway sGDriveInstance = null;

    /** The gateway of the app's own storage. */
    public static synchronized FileGateway getInstance(Context context) {
        if (instance == null) {
            instance = new FileGatewayImpl(context);
        }
        return instance;
    }

    /** The gateway of Google Drive storage. */
    public static synchronized FileGateway getGDriveInstance(Context context) {
        if (sGDriveInstance == null) {
            sGDriveInstance = new FileGatewayGDriveImpl(context);
        }
        return sGDriveInstance;
    }

    /** Result of a file lookup or creation: the items with their server ids, or a failure. */
    public interface Listener {
        void onSuccess(List<MediaItem> mediaItemList);

        void onFail(ErrorCode code, Bundle bundle);

        void onServerMessage(int errorCode, String errorMessage);
    }

    public abstract void getRemoteFileIdIfExist(List<MediaItem> itemList, Listener listener);

    public abstract void getRemoteFileId(List<UploadMediaItemWrapper> itemList, Bundle bundle,
            Listener listener);

    public enum ErrorCode {
        /**
         * CODE_SUCCESS sits alongside the errors, so one value type covers every outcome.
         */
        ERR_CODE_GOOGLE_SERVER_TOKEN, ERR_CODE_OPERATION_FAILED, CODE_SUCCESS,
    }
}
