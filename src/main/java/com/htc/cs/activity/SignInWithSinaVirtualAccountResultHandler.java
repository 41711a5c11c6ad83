/*
 * Receives the virtual-account token in the Sina flow. If the screen name is already stored, it
 * starts the final sign-in with that name, the token's uid and access token, and the Weibo
 * credentials. Otherwise it keeps the token on the activity so
 * SignInWithSinaGetScreenNameResultHandler can finish the join. It returns true either way.
 */
package com.htc.cs.activity;

import android.app.Activity;

import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.logging.Logger;

class SignInWithSinaVirtualAccountResultHandler implements ResultHandler<VirtualAccountToken> {

    final SignInWithSinaActivity signInActivity;
    private Logger mLogger;

    SignInWithSinaVirtualAccountResultHandler(
            SignInWithSinaActivity signInActivity) {
        this.signInActivity = signInActivity;
        mLogger = Logger.getLogger(this);
    }

    @Override
    public boolean onResult(Activity activity, VirtualAccountToken result) {
        mLogger.verbose();
        if (signInActivity.mScreenName != null) {
            signInActivity.signInWithVirtualAccount(signInActivity.mScreenName,
                    result.getUid(), result.getAccessToken(), signInActivity.mWeiboUid,
                    signInActivity.mWeiboToken);
        } else {
            // Read later by the screen-name handler, which checks it for null.
            signInActivity.mVirtualAccountToken = result;
        }
        return true;
    }

}
