/*
 * Base activity for authenticator UI that returns exactly one reply to the waiting account
 * request. The response object arrives in the launch intent, or is carried over from the previous
 * instance when the activity is recreated. finish sends the Bundle set with
 * setAccountAuthenticatorResult, or a default error if none was set. onDestroy calls finish unless
 * the activity is only relaunching, so a destroyed screen never leaves the caller waiting.
 */
package com.htc.lib1.cs.account;

import android.os.Bundle;

import com.htc.lib1.cs.app.SelfLogActivity;

public abstract class HtcAccountAuthenticatorActivity extends SelfLogActivity {
	
	private HtcAccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    private Bundle mResultBundle = null;
    /**
     * Default error reported by finish when no result Bundle was set.
     */
    private int mErrorCode = 4;
    private String mErrorMessage = "canceled";
    private boolean mActivityRelaunching;
    
    public HtcAccountAuthenticatorActivity() { }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // If not restore from state.
        if (null == bundle) {
        	mAccountAuthenticatorResponse = getIntent().getParcelableExtra("accountAuthenticatorResponse");
        } else {
        	// After a configuration change, the response object comes from the object returned by
        	// onRetainNonConfigurationInstance.
        	mAccountAuthenticatorResponse = (HtcAccountAuthenticatorResponse)getLastNonConfigurationInstance();
        }

        if (mAccountAuthenticatorResponse != null) {
            // Tells the caller the request is still in progress.
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }
    
    protected HtcAccountAuthenticatorResponse getAuthenticatorResponse() {
        return mAccountAuthenticatorResponse;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
            	mLogger.debugS("onResult(): ", mResultBundle);
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
            	mLogger.warning("onError(): ", mErrorCode, ": ", mErrorMessage);
                mAccountAuthenticatorResponse.onError(mErrorCode, mErrorMessage);
            }
            // Clearing the field means a second finish call, for example from onDestroy, sends no
            // further reply.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	mLogger.verbose("The activity is relaunching...");
        // Marks a configuration relaunch so onDestroy does not reply while the request is handed
        // to the new instance.
        mActivityRelaunching = true;
        return mAccountAuthenticatorResponse;
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (!mActivityRelaunching) {
			this.finish();
		}
	}
}
