/*
 * Receives the Weibo screen name from GetScreenNameWorkflow. If the virtual-account token is
 * already stored, it starts the final sign-in with the token's uid and access token and the Weibo
 * credentials. Otherwise it stores the name in the activity so
 * SignInWithSinaVirtualAccountResultHandler can complete the join. It returns true either way.
 */
package com.htc.cs.activity;

import android.app.Activity;

import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.logging.Logger;

class SignInWithSinaGetScreenNameResultHandler implements ResultHandler<String> {

    final SignInWithSinaActivity signInActivity;
    private Logger mLogger;

    SignInWithSinaGetScreenNameResultHandler(SignInWithSinaActivity signInActivity) {
        this.signInActivity = signInActivity;
        mLogger = Logger.getLogger(this);
    }

    @Override
    public boolean onResult(Activity activity, String result) {
        mLogger.debugS(result);

        if (signInActivity.mVirtualAccountToken != null) {
            signInActivity.signInWithVirtualAccount(result,
                    signInActivity.mVirtualAccountToken.getUid(),
                    signInActivity.mVirtualAccountToken.getAccessToken(),
                    signInActivity.mWeiboUid, signInActivity.mWeiboToken);
        } else {
            // Read later by the virtual-account handler; on the branch above the activity's
            // mScreenName is left unset.
            signInActivity.mScreenName = result;
        }

        return true;
    }

}
