package com.htc.cs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the IdentityAuthenticator: the system AccountManager binds here (action
 * android.accounts.AccountAuthenticator) for accounts of type "com.htc.cs".
 */
public class IdentityAuthenticatorService extends Service {

    private IdentityAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new IdentityAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
