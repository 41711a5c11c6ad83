/*
 * Carries a remote service's answer back across Binder. The receiving side extends Stub:
 * onTransact unmarshals each transaction and calls onResult or onError. The calling side gets a
 * Proxy from asInterface, which marshals those calls into one-way transactions. Both sides must
 * agree on the descriptor, the transaction codes and the parcel layout.
 */
package com.htc.cs.util.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which a remote service answers a call (the AIDL interface
 * "com.htc.cs.util.service.IServiceResponse": oneway onResult(Bundle), onError(int, Bundle)).
 */
public interface IServiceResponse extends IInterface {

    void onResult(Bundle bundle) throws RemoteException;

    void onError(int opCode, Bundle errorData) throws RemoteException;

    abstract class Stub extends Binder implements IServiceResponse {
        static final String DESCRIPTOR = "com.htc.cs.util.service.IServiceResponse";
        /**
         * Transaction codes must match on both ends; onResult is the first call code and onError
         * the next.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceResponse asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the object is called directly, with no parceling.
            if (local instanceof IServiceResponse) return (IServiceResponse) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case TRANSACTION_onResult:
                data.enforceInterface(DESCRIPTOR);
                // The leading int is writeBundle's marker: 0 means a null Bundle was sent.
                onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            case TRANSACTION_onError:
                data.enforceInterface(DESCRIPTOR);
                // Reads follow Proxy.onError's write order: token, opCode, marker, then bundle.
                int opCode = data.readInt();
                onError(opCode, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            case INTERFACE_TRANSACTION:
                // Answers the framework's descriptor query.
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceResponse {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(data, bundle);
                    // FLAG_ONEWAY with a null reply returns without waiting, so nothing the remote
                    // implementation throws comes back here.
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returning the parcel in finally releases it even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onError(int opCode, Bundle errorData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(opCode);
                    writeBundle(data, errorData);
                    mRemote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Writes 1 and then the bundle, or 0 alone for null; onTransact reads the marker to tell
         * the two apart.
         */
        static void writeBundle(Parcel data, Bundle bundle) {
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }
    }
}
