/*
 * Receives the Sina Weibo screen name from its workflow and joins it with the virtual-account
 * token fetched in parallel. If a token is already stored, it starts re-sign-in directly and
 * passes the name without storing it. Otherwise it saves the name in mScreenName for the token
 * handler to use.
 */
package com.htc.cs.identity.activity;

import android.app.Activity;

import com.htc.cs.logging.Logger;

class ReSignInWithSinaActivity$GetScreenNameResultHandler
        implements
        com.htc.cs.comm.workflow.ResultHandler<String> {

    final ReSignInWithSinaActivity mActivity;
    private Logger mLogger;

    ReSignInWithSinaActivity$GetScreenNameResultHandler(ReSignInWithSinaActivity activity) {
        mActivity = activity;
        mLogger = Logger.getLogger(this);
    }

    @Override
    public boolean onResult(Activity activity, String parameter) {
        mLogger.debugS(parameter);
        if(mActivity.mVirtualAccountToken != null) {
            mActivity.resignInWithVirtualAccount(parameter, mActivity.mVirtualAccountToken.getUid(), mActivity.mVirtualAccountToken.getAccessToken());
        } else {
            mActivity.mScreenName = parameter;
        }
        return true;
    }
}
