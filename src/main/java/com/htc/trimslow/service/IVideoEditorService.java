package com.htc.trimslow.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Binder interface of VideoEditorService (the AIDL interface, in its generated form; the service
 * and the editors share one process, so the binder is always the local Stub).
 */
public interface IVideoEditorService extends IInterface {
    void addTask(Messenger messenger, Bundle bundle) throws RemoteException;

    void cancelTask(Messenger messenger, Bundle bundle) throws RemoteException;

    void asyGetCurrentTask(Messenger messenger) throws RemoteException;

    void registerTaskListener(IVideoEditorServiceListener listener) throws RemoteException;

    void unregisterTaskListener(IVideoEditorServiceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IVideoEditorService {
        private static final String DESCRIPTOR = "com.htc.trimslow.service.IVideoEditorService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoEditorService asInterface(IBinder obj) {
            return obj == null ? null : (IVideoEditorService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
