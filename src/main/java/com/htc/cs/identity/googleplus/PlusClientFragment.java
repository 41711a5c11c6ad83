/*
 * Runs a PlusClient sign-in for its host activity in a retained fragment without UI, and hands the
 * connected client to the activity's OnSignedInListener. getPlusClientFragment finds or adds the
 * fragment under a fixed tag, and onCreate builds and connects the client. Connection callbacks
 * then either notify the listener or resolve the failure, through an error dialog or a resolution
 * activity started with the caller's request code. The host must forward onActivityResult to
 * handleOnActivityResult so that a successful resolution reconnects. Callbacks that arrive while
 * the fragment is not resumed are kept in flags and replayed in onResume.
 */
package com.htc.cs.identity.googleplus;

import android.accounts.Account;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.htc.cs.R;
import com.htc.cs.comm.account.SystemAuthenticatorHelper;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.comm.app.ProgressDialogFragment;
import com.htc.cs.logging.Logger;

public final class PlusClientFragment extends Fragment implements ConnectionCallbacks,
        OnConnectionFailedListener {
    private Logger mLogger = Logger.getLogger(this);

    /**
     * Stored after a successful connection, so mLastConnectionResult is non-null in both outcomes.
     */
    private static final ConnectionResult CONNECTION_RESULT_SUCCESS = new ConnectionResult(
            ConnectionResult.SUCCESS, null);

    /**
     * An existing fragment under the tag is reused as is, so a later call with another requestCode
     * or account does not change it. A foreign fragment under the same tag is removed in the same
     * transaction. commit is asynchronous, so a newly returned fragment may not have run onCreate
     * yet.
     */
    public static PlusClientFragment getPlusClientFragment(Activity activity, int requestCode,
            Account preferredGoogleAccount) {

        if (!(activity instanceof OnSignedInListener)) {
            throw new IllegalArgumentException(
                    "The activity must implement OnSignedInListener to receive callbacks.");
        }

        // Activities return no result for a negative request code, so handleOnActivityResult could
        // never match it.
        if (requestCode < 0) {
            throw new IllegalArgumentException("A non-negative request code is required.");
        }

        Logger.getLogger(PlusClientFragment.class).verbose("requestCode=",
                requestCode);

        FragmentManager fragmentManager = activity.getFragmentManager();
        PlusClientFragment plusClientFragment = null;
        Fragment fragment = fragmentManager.findFragmentByTag("plusClientFragment");

        if (fragment instanceof PlusClientFragment) {
            plusClientFragment = (PlusClientFragment) fragment;
        } else {
            FragmentTransaction ftx = fragmentManager.beginTransaction();
            if (fragment != null) {
                ftx.remove(fragment);
            }

            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            if (preferredGoogleAccount != null) {
                arguments.putString("accountName", preferredGoogleAccount.name);
            }

            plusClientFragment = new PlusClientFragment();
            plusClientFragment.setArguments(arguments);
            ftx.add(plusClientFragment, "plusClientFragment");

            ftx.commit();
        }

        return plusClientFragment;
    }

    private PlusClient mPlusClient;
    private Handler mHandler;
    /**
     * Set only by the retries in startResolution and handleOnActivityResult, and cleared by any
     * connection callback; the first connect in onCreate leaves it false.
     */
    private boolean mIsConnecting;
    private int mRequestCode;
    private ConnectionResult mLastConnectionResult;
    private boolean mShouldNotifySignIn;
    private boolean mShouldResolveLastResult;
    /**
     * Starts true so the first successful connection triggers exactly one clear-and-reconnect; any
     * failure clears it so the next success is reported directly.
     */
    private boolean mNeedClearDefaultAccount = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogger.verbose();

        // Retaining the instance keeps the client and flags across activity recreation, so
        // onCreate and the first connect run once.
        setRetainInstance(true);

        mPlusClient = buildPlusClient();

        // Arguments are always set by getPlusClientFragment.
        mRequestCode = getArguments().getInt("requestCode");

        mHandler = new PlusClientFragmentHandler(this, mPlusClient);

        // Short pause before connecting the client.
        SystemClock.sleep(500);

        mPlusClient.connect();
    }

    /**
     * The scope sets match GoogleAuthenticatorHelper.getGoogleAuthToken, with the wider set for a
     * system authenticator. An account name from the arguments pins the client to that account;
     * without one the client uses its default account choice.
     */
    private PlusClient buildPlusClient() {
        PlusClient.Builder plusClientBuilder = new PlusClient.Builder(getActivity()
                .getApplicationContext(), this, this);

        SystemAuthenticatorHelper systemAuthenticatorHelper = SystemAuthenticatorHelper
                .get(getActivity());
        if (systemAuthenticatorHelper.isSystemAuthenticator()) {
            plusClientBuilder.setScopes("https://www.googleapis.com/auth/plus.me",
                    "https://www.googleapis.com/auth/userinfo.profile",
                    "https://www.googleapis.com/auth/userinfo.email",
                    "https://www.googleapis.com/auth/plus.stream.read",
                    "https://www.googleapis.com/auth/plus.stream.write",
                    "https://www.googleapis.com/auth/plus.circles.read",
                    "https://www.googleapis.com/auth/drive.appdata");
        } else {
            plusClientBuilder.setScopes("https://www.googleapis.com/auth/plus.me",
                    "https://www.googleapis.com/auth/userinfo.profile",
                    "https://www.googleapis.com/auth/userinfo.email");
        }

        String accountName = getArguments().getString("accountName");
        if (!TextUtils.isEmpty(accountName)) {
            mLogger.debugS("Caller requests to use specific Google account: ", accountName);
            plusClientBuilder.setAccountName(accountName);
        }

        return plusClientBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mLogger.verbose();

        // Disconnects both an established connection and a pending retry.
        if (mIsConnecting || mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mLogger.verbose();

        // Brings back the progress dialog for a retry still in flight, since the dialog belongs to
        // the activity.
        if (mIsConnecting) {
            showProgressDialog();
        }

        if (mShouldNotifySignIn) {
            notifySignIn();
        }

        // Resolves a connection failure that arrived while the fragment was not resumed.
        if (mShouldResolveLastResult) {
            mShouldResolveLastResult = false;
            // Resolves only if a result is waiting and no retry has started meanwhile.
            if (mLastConnectionResult != null && !mIsConnecting) {
                resolveLastResult();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mLogger.verbose();

        // A retained fragment can get callbacks while detached between activities; with no
        // activity there is nothing to notify or show.
        if (!isAdded()) {
            mLogger.warning("The fragment is not accosicated to any activity. Skip the operation.");
            return;
        }

        /*
         * On the first connection, clear the default account and reconnect
         * with a fresh client.
         */
        if (mNeedClearDefaultAccount) {

            mNeedClearDefaultAccount = false;

            mPlusClient.clearDefaultAccount();
            mPlusClient.disconnect();
            mPlusClient = buildPlusClient();
            mPlusClient.connect();

        } else {

            mLastConnectionResult = CONNECTION_RESULT_SUCCESS;
            mIsConnecting = false;

            // A paused activity cannot act on the client, so notification waits for onResume.
            if (isResumed()) {
                notifySignIn();
            } else {
                mLogger.debug("Acitivty might not be visible. Delay sign-in notification.");
                mShouldNotifySignIn = true;
            }

        }
    }

    private void notifySignIn() {
        mLogger.verbose();

        // Clearing the flag first keeps onResume from notifying twice.
        mShouldNotifySignIn = false;
        hideProgressDialog();

        Activity activity = getActivity();
        if (activity instanceof OnSignedInListener) {
            ((OnSignedInListener) activity).onSignedIn(mPlusClient);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mLogger.verbose(result);

        if (!isAdded()) {
            mLogger.warning("The fragment is not accosicated to any activity. Skip the operation.");
            return;
        }

        // After any failure, the next successful connection, for example after a resolution, is
        // reported without another account reset.
        mNeedClearDefaultAccount = false;

        mLastConnectionResult = result;
        mIsConnecting = false;

        // Failure handling may show dialogs or start activities, so it runs now only when resumed;
        // otherwise onResume replays it.
        if (isResumed()) {
            mShouldResolveLastResult = false;
            resolveLastResult();
        } else {
            mShouldResolveLastResult = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLogger.verbose();

        // After recreation the retained client may already be connected, and no new onConnected
        // will come; the posted message hands the client to the new activity once the current
        // main-thread work ends.
        if (mPlusClient.isConnected()) {
            mHandler.sendEmptyMessage(PlusClientFragmentHandler.MESSAGE_SIGN_IN);
        }
    }

    @Override
    public void onDisconnected() {
        mIsConnecting = false;
    }

    private void resolveLastResult() {
        mLogger.verbose();

        // User-recoverable errors get a Google Play services dialog tied to the request code.
        // Other results start their resolution if they have one; with neither, nothing further
        // happens.
        if (GooglePlayServicesUtil
                .isUserRecoverableError(mLastConnectionResult.getErrorCode())) {

            mLogger.debug("Prompt user to resolve errors with requestCode = ", mRequestCode);
            showErrorDialog(PlusClientErrorDialogFragment.create(
                    mLastConnectionResult.getErrorCode(), mRequestCode));

        } else if (mLastConnectionResult.hasResolution()) {
            startResolution();
        }
    }

    /**
     * Canceling the error dialog ends the sign-in by finishing the host activity.
     */
    final void onDialogCanceled(String errorDialogFragmentTag) {
        mLogger.verbose(errorDialogFragmentTag);

        hideProgressDialog();
        getActivity().finish();
    }

    final void onDialogDismissed(String errorDialogFragmentTag) {
        mLogger.verbose(errorDialogFragmentTag);
    }

    private void showProgressDialog() {
        mLogger.verbose();

        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
        DialogFragmentUtils.showProgressDialog(getActivity(), getActivity()
                .getString(R.string.dialog_msg_please_wait),
                dialogFragment);
    }

    protected void hideProgressDialog() {
        mLogger.verbose();
        DialogFragmentUtils.dismissProgressDialog(getActivity());
    }

    private void showErrorDialog(DialogFragment dialog) {
        mLogger.verbose();

        // Any earlier error dialog under the shared tag is dismissed first, so at most one shows.
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment oldDialog = (DialogFragment) fragmentManager
                .findFragmentByTag("plusClientFragmentErrorDialog");

        if (oldDialog != null) {
            oldDialog.dismiss();
        }

        hideProgressDialog();
        dialog.show(fragmentManager, "plusClientFragmentErrorDialog");
    }

    private void startResolution() {
        mLogger.verbose();

        try {
            mLogger.debug("startResolutionForResult with requestCode = ", mRequestCode);

            mLastConnectionResult.startResolutionForResult(getActivity(),
                    mRequestCode);
        } catch (IntentSender.SendIntentException e) {
            // The resolution could not be started; retry the connection.
            mLogger.error(e);

            // Clearing the result keeps onResume from resolving the stale failure during the
            // retry.
            mLastConnectionResult = null;
            showProgressDialog();

            mPlusClient.connect();
            mIsConnecting = true;
        }
    }

    /**
     * Returns true for a matching request code whatever the result. Only RESULT_OK reconnects; for
     * example, RESULT_CANCELED from the account picker is reported as handled, but the fragment
     * stays idle with its last failure kept.
     */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        mLogger.verboseS("mRequestCode = ", mRequestCode, ", requestCode = ", requestCode,
                ", resultCode = ", resultCode, ", data = ", data);

        if (requestCode == mRequestCode) {
            // Reconnect only when the resolution succeeded.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mLastConnectionResult = null;
                    mPlusClient.connect();
                    mIsConnecting = true;
                    break;
            }
            isHandled = true;
        }

        return isHandled;
    }
}
