/*
 * Binder glue for the core service's getConfig call. Stub is the service side: asInterface returns
 * the local object when the binder lives in this process and a Proxy otherwise, and onTransact
 * unpacks the parcel and calls getConfig. Proxy is the client side: it packs the response binder,
 * the app id and an optional Bundle, and sends them as a one-way transaction. The call therefore
 * returns at once, and the answer comes back through the response object.
 */
package com.htc.cs.dm.config.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.cs.util.service.IServiceResponse;

/**
 * Binder interface of the device-management core service (the AIDL interface
 * "com.htc.cs.dm.config.service.IConfigManager": oneway getConfig(IServiceResponse, String, Bundle)).
 */
public interface IConfigManager extends IInterface {

    void getConfig(IServiceResponse response, String appId, Bundle options) throws RemoteException;

    abstract class Stub extends Binder implements IConfigManager {
        static final String DESCRIPTOR = "com.htc.cs.dm.config.service.IConfigManager";
        /**
         * The only transaction code handled besides the framework's INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConfigManager) return (IConfigManager) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getConfig) {
                data.enforceInterface(DESCRIPTOR);
                IServiceResponse response = IServiceResponse.Stub.asInterface(data.readStrongBinder());
                String appId = data.readString();
                // Reads fields in the order Proxy writes them: binder, then app id, then a 0/1
                // flag that says whether a Bundle follows.
                getConfig(response, appId, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            }
            // Answers the framework's descriptor query; getConfig writes no reply because it is
            // one-way.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConfigManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getConfig(IServiceResponse response, String appId, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null response is sent as a null binder, and asInterface on the service
                    // side then yields null.
                    data.writeStrongBinder(response != null ? response.asBinder() : null);
                    data.writeString(appId);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with no reply parcel: the caller does not wait, and no exception
                    // thrown by the service comes back.
                    mRemote.transact(TRANSACTION_getConfig, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled on every path, including a RemoteException from
                    // transact.
                    data.recycle();
                }
            }
        }
    }
}
