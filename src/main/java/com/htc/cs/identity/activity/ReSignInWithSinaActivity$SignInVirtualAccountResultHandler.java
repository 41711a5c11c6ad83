/*
 * Receives the virtual-account token from the Sina sign-in workflow. If the screen name has
 * already arrived, it starts re-sign-in with that name plus the token's uid and access token.
 * Otherwise it stores the token in mVirtualAccountToken, where the screen-name handler picks it
 * up.
 */
package com.htc.cs.identity.activity;

import android.app.Activity;

import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.logging.Logger;

class ReSignInWithSinaActivity$SignInVirtualAccountResultHandler
        implements
        com.htc.cs.comm.workflow.ResultHandler<VirtualAccountToken> {

    final ReSignInWithSinaActivity mActivity;
    private Logger mLogger;

    ReSignInWithSinaActivity$SignInVirtualAccountResultHandler(ReSignInWithSinaActivity activity) {
        mActivity = activity;
        mLogger = Logger.getLogger(this);
    }

    @Override
    public boolean onResult(Activity activity, VirtualAccountToken parameter) {
        mLogger.verbose();
        if(mActivity.mScreenName != null) {
            mActivity.resignInWithVirtualAccount(mActivity.mScreenName, parameter.getUid(), parameter.getAccessToken());
        } else {
            mActivity.mVirtualAccountToken = parameter;
        }
        return true;
    }
}
