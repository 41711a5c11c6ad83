/*
 * Signs in with a QQ account through two concurrent branches that meet in
 * signInWithVirtualAccount. After Tencent login, onQQSignInSuccess stores the QQ uid and token. It
 * then requests the nickname asynchronously and starts SignInVirtualAccountWorkflow on the thread
 * pool. Whichever answer arrives second finds the other's field already set and starts
 * SignInWithQQWorkflow on the sign-in executor. The package-visible fields are that shared state,
 * read and written by SignInWithQQVirtualAccountResultHandler.
 */
package com.htc.cs.activity;

import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.R;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.bi.BIExtras;
import com.htc.cs.identity.qq.GetQQNickNameCallbacks;
import com.htc.cs.identity.qq.GetQQNickNameListener;
import com.htc.cs.identity.qq.QQSignInListener;
import com.htc.cs.identity.qq.QQUtils;
import com.htc.cs.identity.qq.SimpleQQAuthCallbacks;
import com.htc.cs.identity.restservice.VirtualAccountResource.AccountType;
import com.htc.cs.identity.restservice.VirtualAccountResource.RequestType;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.identity.workflow.SignInVirtualAccountWorkflow;
import com.htc.cs.identity.workflow.SignInWithQQWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.SignInSuccessHandler;
import com.tencent.tauth.Tencent;

/**
 * Sign in with QQ. Finish activity when sign in successful.
 */
public class SignInWithQQActivity extends WizardActivity implements QQSignInListener, GetQQNickNameListener {

    private Tencent mTencent;
    /**
     * Set in onQQSignInSuccess before either branch starts, so both completion paths can read it.
     */
    String mQQUid;
    String mQQToken;
    /**
     * Null until the nickname request succeeds. The virtual-account handler checks it to decide
     * between signing in now and storing its token.
     */
    String mNickName;
    /**
     * Null until the virtual-account workflow returns. onGetQQNickNameSuccess checks it the same
     * way.
     */
    VirtualAccountToken mVirtualAccountToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.label_htc_account);
        hideFooter(true);
        // The Tencent instance is keyed by the app id from QQUtils and uses the application
        // context.
        mTencent = Tencent.createInstance(QQUtils.getAppId(this), getApplicationContext());
        // Login starts only when no valid session exists. Otherwise this method starts nothing,
        // and no sign-in callback is triggered from here.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", new SimpleQQAuthCallbacks(this, this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to Tencent so the SDK can complete the login started in onCreate.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onQQSignInSuccess(String qqUid, String qqToken) {
        mQQUid = qqUid;
        mQQToken = qqToken;

        // The nickname request and the virtual-account workflow run at the same time; neither
        // waits for the other.
        mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new GetQQNickNameCallbacks(
                this, this), null);

        signInVirtualAccount(mQQToken);
    }

    @Override
    public void onGetQQNickNameSuccess(String nickName) {
        mNickName = nickName;
        // If the token is still null, the nickname is only stored. Example: the nickname arrives
        // first, so mNickName is set and nothing else happens; when the virtual-account result
        // arrives later, its handler sees mNickName is non-null and starts sign-in.
        if (mVirtualAccountToken != null) {
            signInWithVirtualAccount(mNickName, mVirtualAccountToken.getUid(),
                    mVirtualAccountToken.getAccessToken(), mQQUid, mQQToken);
        }
    }

    private void signInVirtualAccount(String aToken) {

        AsyncWorkflowTask<VirtualAccountToken> virtualAccountTask = new AsyncWorkflowTask.Builder<VirtualAccountToken>(
                this, new SignInVirtualAccountWorkflow(this, aToken, RequestType.ADD_ACCOUNT,
                        AccountType.QQ, BIExtras.fromIntent(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait).addUnexpectedExpHandler(new GeneralErrorHandler(
                                true)).addResultHandler(new SignInWithQQVirtualAccountResultHandler(this))
                .build();
        // Thread pool rather than the sign-in executor, so this can overlap the nickname request.
        virtualAccountTask.executeOnThreadPool();
    }

    /**
     * Joins the virtual account's uid and access token with the nickname and the QQ uid and token.
     * It runs on the shared sign-in executor with SignInSuccessHandler.
     */
    final void signInWithVirtualAccount(String nickName, String uid, String accessToken, String qqUid, String qqToken) {
        AsyncWorkflowTask<?> signInTask = new AsyncWorkflowTask.Builder<>(
                this, new SignInWithQQWorkflow(this, false, uid, nickName,
                        accessToken, qqUid, qqToken, BIExtras.fromIntent(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait).addUnexpectedExpHandler(new GeneralErrorHandler(
                                true)).addResultHandler(new SignInSuccessHandler())
                .build();
        signInTask.executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }
}
