/*
 * Signs in with a Sina Weibo account by joining two concurrent tasks. SSO authorization through
 * SsoHandler reports to onSinaWeiboSignInSuccess, which stores the uid and token. It then starts
 * GetScreenNameWorkflow and SignInVirtualAccountWorkflow on the thread pool. Each task's result
 * handler checks whether the other's value is already stored on the activity. The second to finish
 * calls signInWithVirtualAccount, which runs SignInWithSinaWorkflow on the sign-in executor.
 */
package com.htc.cs.activity;

import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.R;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.bi.BIExtras;
import com.htc.cs.identity.restservice.VirtualAccountResource.AccountType;
import com.htc.cs.identity.restservice.VirtualAccountResource.RequestType;
import com.htc.cs.identity.sinaweibo.SimpleSinaWeiboAuthCallbacks;
import com.htc.cs.identity.sinaweibo.SinaWeiboSignInListener;
import com.htc.cs.identity.sinaweibo.WeiboUtils;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.identity.workflow.GetScreenNameWorkflow;
import com.htc.cs.identity.workflow.SignInVirtualAccountWorkflow;
import com.htc.cs.identity.workflow.SignInWithSinaWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.SignInSuccessHandler;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Sign in with Sina. Finish activity when sign in successful.
 */
public class SignInWithSinaActivity extends WizardActivity implements SinaWeiboSignInListener {

    /**
     * Built from the app key in WeiboUtils, a redirect address and a comma-separated scope list;
     * mSsoHandler wraps it.
     */
    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    /**
     * Created on every onCreate, even on recreation, though authorize runs only on a fresh start.
     */
    private SimpleSinaWeiboAuthCallbacks mCallback;
    /**
     * These package-visible fields are the join state read and written by the two result handlers.
     */
    String mWeiboUid;
    String mWeiboToken;
    String mScreenName;
    VirtualAccountToken mVirtualAccountToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.label_htc_account);
        hideFooter(true);
        mWeiboAuth = new WeiboAuth(this, WeiboUtils.getWeiboAppKey(this),
                "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,"
                        + "direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mCallback = new SimpleSinaWeiboAuthCallbacks(this, this);
        // Skipped when saved state exists, so a recreated activity does not start a second
        // authorization.
        if (savedInstanceState == null) {
            mSsoHandler.authorize(mCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SSO handler so the authorization started in onCreate can finish
        // through mCallback.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onSinaWeiboSignInSuccess(String uid, String token) {
        mWeiboUid = uid;
        mWeiboToken = token;

        // Both tasks start back to back and run concurrently, and the order they finish in decides
        // which handler starts sign-in. Example: the screen name arrives first and is stored in
        // mScreenName; the virtual-account handler then finds it non-null and signs in.
        getSinaWeiboScreenName(mWeiboUid, mWeiboToken);
        signInVirtualAccount(mWeiboToken);
    }

    private void getSinaWeiboScreenName(String uid, String token) {

        // GetScreenNameWorkflow takes the token before the uid, the reverse of this method's
        // parameters.
        AsyncWorkflowTask<String> getScreenNameTask = new AsyncWorkflowTask.Builder<String>(this,
                new GetScreenNameWorkflow(this, token, uid))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait).addUnexpectedExpHandler(new GeneralErrorHandler(
                                true)).addResultHandler(new SignInWithSinaGetScreenNameResultHandler(this))
                .build();
        getScreenNameTask.executeOnThreadPool();

    }

    private void signInVirtualAccount(String aToken) {

        AsyncWorkflowTask<VirtualAccountToken> virtualAccountTask = new AsyncWorkflowTask.Builder<VirtualAccountToken>(
                this, new SignInVirtualAccountWorkflow(this, aToken, RequestType.ADD_ACCOUNT,
                        AccountType.SINA, BIExtras.fromIntent(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait).addUnexpectedExpHandler(new GeneralErrorHandler(
                                true)).addResultHandler(new SignInWithSinaVirtualAccountResultHandler(this))
                .build();
        // Thread pool, so it overlaps the screen-name lookup; only the final sign-in uses the
        // shared executor.
        virtualAccountTask.executeOnThreadPool();
    }

    /**
     * Joins the virtual account's uid and access token with the screen name and the Weibo uid and
     * token. The false flag is passed to the workflow unchanged.
     */
    final void signInWithVirtualAccount(String screenName, String uid, String accessToken,
            String weiboUid, String weiboToken) {
        AsyncWorkflowTask<?> signInTask = new AsyncWorkflowTask.Builder<>(
                this, new SignInWithSinaWorkflow(this, false, uid, screenName,
                        accessToken, weiboUid, weiboToken, BIExtras.fromIntent(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait).addUnexpectedExpHandler(new GeneralErrorHandler(
                                true)).addResultHandler(new SignInSuccessHandler())
                .build();
        signInTask.executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }
}
