/*
 * Parcelable wrapper around the remote response callback, used to send authenticator results or
 * errors back to the requester. Only the callback's binder crosses a parcel, and it is rebuilt
 * into an interface proxy on the other side. Each reply method forwards to the callback and turns
 * RemoteException into IllegalStateException.
 */
package com.htc.lib1.cs.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.htc.lib1.cs.logging.CommLoggerFactory;
import com.htc.lib1.cs.logging.HtcLogger;

public class HtcAccountAuthenticatorResponse implements Parcelable {

    private HtcLogger mLogger = new CommLoggerFactory(this).create();
    private IHtcAccountAuthenticatorResponse mAccountAuthenticatorResponse;

    /**
     * Rebuilds the callback from the strong binder written by writeToParcel.
     */
    public HtcAccountAuthenticatorResponse(Parcel parcel) {
        mAccountAuthenticatorResponse = IHtcAccountAuthenticatorResponse$Stub.asInterface(
                parcel.readStrongBinder());
    }

    public HtcAccountAuthenticatorResponse(IHtcAccountAuthenticatorResponse response) {
        mAccountAuthenticatorResponse = response;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the binder, so the unparcelled copy still calls back to the same remote
        // object.
        parcel.writeStrongBinder(mAccountAuthenticatorResponse.asBinder());
    }

    public static final Creator<HtcAccountAuthenticatorResponse> CREATOR =
            new Creator<HtcAccountAuthenticatorResponse>() {
        public HtcAccountAuthenticatorResponse createFromParcel(Parcel source) {
            return new HtcAccountAuthenticatorResponse(source);
        }

        public HtcAccountAuthenticatorResponse[] newArray(int size) {
            return new HtcAccountAuthenticatorResponse[size];
        }
    };

    public void onResult(Bundle result) {
        try {
            mAccountAuthenticatorResponse.onResult(result);
        } catch (RemoteException e) {
            // Rethrowing as an unchecked exception means callers, such as the reply threads in
            // AbstractHtcAccountAuthenticator, need no RemoteException handling.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void onRequestContinued() {
    	mLogger.verbose();
        try {
            mAccountAuthenticatorResponse.onRequestContinued();
        } catch (RemoteException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void onError(int errorCode, String errorMessage) {
    	mLogger.warning("errorCode=", errorCode, ", errorMessage=", errorMessage);
        try {
            mAccountAuthenticatorResponse.onError(errorCode, errorMessage);
        } catch (RemoteException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
