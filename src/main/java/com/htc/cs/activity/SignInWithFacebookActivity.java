/*
 * Opens a Facebook session for sign-in and forwards each lifecycle event to a UiLifecycleHelper so
 * the Facebook SDK can follow it. On a fresh start onCreate calls signInFacebook. That method
 * either rejects an installed but disabled Facebook client with a toast and finishes, or opens the
 * active session with SignInWithFacebookSessionStatusCallback, which carries the flow on to the
 * sign-in workflow. A canceled result records an OPERATION_CANCELED entry through BIProviderHelper
 * and finishes.
 */
package com.htc.cs.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.htc.cs.R;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.identity.facebook.FacebookAuthenticatorHelper;

/**
 * SignInWithFacebook activity. Open an active Facebook session, then sign in and finish self.
 */
public class SignInWithFacebookActivity extends WizardActivity {

    /**
     * Created in onCreate with no status callback. Every lifecycle override below forwards to it
     * after the superclass call.
     */
    private UiLifecycleHelper mUiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.label_htc_account);
        hideFooter(true);

        mUiHelper = new UiLifecycleHelper(this, null);
        mUiHelper.onCreate(savedInstanceState);

        // Skipped when saved state exists, so a recreated activity does not start a second login.
        if (savedInstanceState == null) {
            // Start to sign in Facebook
            signInFacebook();
        }
    }

    private void signInFacebook() {
        FacebookAuthenticatorHelper fbHelper = new FacebookAuthenticatorHelper(this);
        // Only an installed client that is disabled stops sign-in here. When the client is not
        // installed at all, the flow falls through to openActiveSession.
        if (fbHelper.isFacebookClientInstalled() && !fbHelper.isFacebookClientEnabled()) {
            // Show warning message and finish activity
            ToastUtils.showText(this, R.string.toast_txt_error_access_social_networks_failed);
            finish();
        } else {
            Session session = Session.getActiveSession();
            // A cached session with no matching Facebook account on the device is closed and its
            // token cleared, so the new session does not reuse stale token information.
            if (!fbHelper.facebookAccountExists() && session != null) {
                mLogger.debug("Close old session.");
                session.closeAndClearTokenInformation();
            }

            // Open an active Facebook session
            Session.openActiveSession(this, true, new SignInWithFacebookSessionStatusCallback(this,
                    this));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mUiHelper.onActivityResult(requestCode, resultCode, data);

        // Checked for any request code, so any canceled result counts as abandoning Facebook
        // sign-in.
        if (resultCode == RESULT_CANCELED) {
            BIProviderHelper.insert(this, "OPERATION_CANCELED",
                    "Operation", "Facebook");
            finish();
        }
    }
}
