/*
 * Signs the user in to Google with the Plus login scope and reports the outcome to the caller as
 * RESULT_OK or RESULT_CANCELED before finishing. onCreate connects the GoogleApiClient when a
 * network is available. The connection callbacks, onActivityResult and the no-network case all end
 * in handleResult, which sets the result, disconnects and finishes. A failed connection that has a
 * resolution is kept in mConnectionResult and launched through resolveSignInError with request
 * code 0. One without a resolution shows the Play services error dialog.
 */
package com.htc.videohighlights;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.htc.lib1.theme.NavBarColorUtil;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.widget.NetworkMonitorBaseActivity;

public class GoogleLoginActivity extends NetworkMonitorBaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    static final String TAG = GoogleLoginActivity.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavBarColorUtil.setNavBarBkg(getWindow());

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
        // Without a network the activity cancels at once and never connects.
        if (isNetworkConnected()) {
            Log.d(TAG, "start try connet");
            mGoogleApiClient.connect();
        } else {
            Log.e(TAG, "isNetworkConnected false!");
            handleResult(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy disconnect");
        // disconnect api if it is connected
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Depends on mConnectionResult having been set by onConnectionFailed; if it has no resolution,
     * nothing happens here.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                MainLoading.dismiss();
                // Request code 0 is the one onActivityResult checks for.
                mConnectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, connecting again leads to another
                // onConnected or onConnectionFailed callback.
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed, mSignInClicked: "+mSignInClicked);
        if (!result.hasResolution()) {
            Log.d(TAG, "show google error dialog: "+result.getErrorCode());
           // getErrorDialog returns null when it has no dialog for this error code, so the
           // activity cancels straight away.
           Dialog error = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),this,0);
           if (error == null) {
               handleResult(false);
               return;
           }
           error.setOnDismissListener(new Dialog.OnDismissListener(){
               @Override
               public void onDismiss(DialogInterface dialog) {
                   Log.d(TAG, "google error dialog dismiss");
                   handleResult(false);
               }

           });
           error.show();

        } else {
            mConnectionResult = result;
            // mSignInClicked is set the first time and never cleared here, so a resolution is
            // started at most once per activity instance; later failures are only stored.
            if (!mSignInClicked) {
                Log.d(TAG, "call signInWithGplus");
                signInWithGplus();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == 0) {
            if (responseCode != RESULT_OK) {
                handleResult(false);
            } else {
                handleResult(true);
            }
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "User is connected");
        handleResult(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
        Log.d(TAG, "User is Suspended");
    }

    private void signInWithGplus() {
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    public void handleResult(boolean result) {
        Log.d(TAG, "result: "+result);
        // The result is set before finish so the caller receives it.
        if (!result)
            setResult(RESULT_CANCELED);
        else
            setResult(RESULT_OK);
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        this.finish();
    }

}
