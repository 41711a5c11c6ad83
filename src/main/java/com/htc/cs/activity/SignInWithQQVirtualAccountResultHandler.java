/*
 * Receives the virtual-account token in the QQ flow. If the nickname has already arrived, it
 * starts the final sign-in at once with the new token and the QQ credentials. Otherwise it stores
 * the token in the activity so onGetQQNickNameSuccess can complete the join. It returns true in
 * both cases.
 */
package com.htc.cs.activity;

import android.app.Activity;

import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.logging.Logger;

class SignInWithQQVirtualAccountResultHandler implements ResultHandler<VirtualAccountToken> {

    final SignInWithQQActivity signInActivity;
    private Logger mLogger;

    SignInWithQQVirtualAccountResultHandler(SignInWithQQActivity signInActivity) {
        this.signInActivity = signInActivity;
        mLogger = Logger.getLogger(this);
    }

    @Override
    public boolean onResult(Activity activity, VirtualAccountToken result) {
        mLogger.verbose();
        if (signInActivity.mNickName != null) {
            signInActivity.signInWithVirtualAccount(signInActivity.mNickName,
                    result.getUid(), result.getAccessToken(), signInActivity.mQQUid,
                    signInActivity.mQQToken);
        } else {
            // Stored only on this branch; when sign-in starts above, the activity's token field
            // stays unset.
            signInActivity.mVirtualAccountToken = result;
        }
        return true;
    }

}
