/*
 * Takes the token from the QQ virtual-account sign-in workflow and joins it with the QQ nickname
 * request that runs at the same time. If the activity already holds a nickname, re-sign-in starts
 * at once. Otherwise the token is stored on the activity, and onGetQQNickNameSuccess starts
 * re-sign-in when the nickname arrives.
 */
package com.htc.cs.identity.activity;

import android.app.Activity;

import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.logging.Logger;

class ReSignInWithQQActivity$SignInVirtualAccountResultHandler
        implements
        com.htc.cs.comm.workflow.ResultHandler<VirtualAccountToken> {

    final ReSignInWithQQActivity mActivity;
    private Logger mLogger;

    ReSignInWithQQActivity$SignInVirtualAccountResultHandler(ReSignInWithQQActivity activity) {
        mActivity = activity;
        mLogger = Logger.getLogger(this);
    }

    @Override
    public boolean onResult(Activity activity, VirtualAccountToken parameter) {
        mLogger.verbose();
        if(mActivity.mNickName != null) {
            mActivity.resignInWithVirtualAccount(mActivity.mNickName, parameter.getUid(), parameter.getAccessToken());
        } else {
            mActivity.mVirtualAccountToken = parameter;
        }
        return true;
    }
}
