/*
 * Main-thread Handler that, on MESSAGE_SIGN_IN, gives the fragment's current activity the
 * PlusClient passed in at construction. It checks the connection and the listener type again when
 * the message runs, since the message is handled after it is sent.
 */
package com.htc.cs.identity.googleplus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.plus.PlusClient;

class PlusClientFragmentHandler extends Handler {

    private PlusClientFragment mFragment;
    private PlusClient mPlusClient;

    public static final int MESSAGE_SIGN_IN = 1;

    public PlusClientFragmentHandler(PlusClientFragment fragment, PlusClient plusClient){
        super(Looper.getMainLooper());
        mFragment = fragment;
        mPlusClient = plusClient;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case MESSAGE_SIGN_IN:
            Activity activity = mFragment.getActivity();
            if (mPlusClient.isConnected() && activity instanceof OnSignedInListener) {
                ((OnSignedInListener) activity).onSignedIn(mPlusClient);
            }
            break;

        default:
            break;
        }
    }

}
