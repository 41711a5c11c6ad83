package com.htc.trimslow.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Task events of VideoEditorService (the service's AIDL listener, in its generated form; the
 * service and the editors share one process, so the binder is always the local Stub).
 */
public interface IVideoEditorServiceListener extends IInterface {
    void onProgress(String filePath, int progress) throws RemoteException;

    void onComplete(String srcFilePath, String dstFilePath, Uri outUri) throws RemoteException;

    void onError(String filePath, ErrorCode errorCode, String errorMsg) throws RemoteException;

    void onCanceled(String filePath) throws RemoteException;

    abstract class Stub extends Binder implements IVideoEditorServiceListener {
        private static final String DESCRIPTOR = "com.htc.trimslow.service.IVideoEditorServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoEditorServiceListener asInterface(IBinder obj) {
            return obj == null ? null : (IVideoEditorServiceListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
