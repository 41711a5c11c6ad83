// Stand-in for Google Play services: PlusClient (Google+ sign-in); Play services are not available here, so connect() reports SERVICE_MISSING.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient implements GooglePlayServicesClient {
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private final String mAccountName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static class Builder {
        private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
        private String mAccountName;

        /**
         * The context and the connection callbacks are dropped, so onConnected is never called;
         * only the failure listener hears back.
         */
        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mFailedListener = failedListener;
        }

        /**
         * The scopes are ignored here, while the library requests them when it connects.
         */
        public Builder setScopes(String... scopes) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mFailedListener, mAccountName);
        }
    }

    PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener, String accountName) {
        mFailedListener = failedListener;
        mAccountName = accountName;
    }

    @Override
    public void connect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFailedListener != null) {
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
                }
            }
        });
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    public String getAccountName() {
        return mAccountName;
    }

    /** Null: no one is signed in. */
    public Person getCurrentPerson() {
        return null;
    }

    public void clearDefaultAccount() {
    }
}
