/*
 * Re-authenticates the account through QQ. After the Tencent SDK signs the user in, two requests
 * run side by side: one fetches the QQ nickname, and one exchanges the QQ access token for a
 * virtual-account token. Whichever answer arrives second starts the re-sign-in workflow, so
 * mNickName and mVirtualAccountToken act as a two-slot join shared with the result handler class.
 * The nickname callback checks for a stored token and the token handler checks for a stored
 * nickname; each stores its own value when the other is still missing.
 */
package com.htc.cs.identity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.R;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.qq.GetQQNickNameCallbacks;
import com.htc.cs.identity.qq.QQUtils;
import com.htc.cs.identity.qq.SimpleQQAuthCallbacks;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.identity.workflow.ReSignInWithVirtualAccountWorkflow;
import com.htc.cs.identity.workflow.SignInVirtualAccountWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.ReSignInSuccessHandler;
import com.htc.cs.identity.workflowhandler.ReSignInWithSocialAccountErrorHandler;
import com.tencent.tauth.Tencent;

public class ReSignInWithQQActivity extends AccountAuthenticatorActivity implements com.htc.cs.identity.qq.QQNickNameListener,
        com.htc.cs.identity.qq.QQSignInListener {

	/**
	 * Null until the sign-in result handler stores a token that arrived before the nickname. It is
	 * package-private so that handler can write it.
	 */
	VirtualAccountToken mVirtualAccountToken;
	
	/**
	 * Set when the nickname arrives; the token result handler reads it to decide whether to start
	 * re-sign-in itself.
	 */
	String mNickName;
	private Tencent mTencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mTencent = Tencent.createInstance(QQUtils.getAppId(this), getApplicationContext());
        // Without a valid session, sign in again. The QQ sign-in UI will be shown.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", new SimpleQQAuthCallbacks(this, this));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Passes the result on to the Tencent SDK, which needs it to finish a login started in
        // onCreate.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onQQSignInSuccess(String openId, String accessToken) {
		GetQQNickNameCallbacks listener;
		
		listener = new GetQQNickNameCallbacks(this, this);
		
		// The nickname lookup and the virtual-account sign-in start together and finish in any
		// order; neither waits for the other.
		mTencent.requestAsync("user/get_simple_userinfo", null, "GET", listener, null);
		signInVirtualAccount(accessToken);
	}

	@Override
	public void onGetQQNickNameSuccess(String nickName) {
		mNickName = nickName;
		if(mVirtualAccountToken != null) {
			resignInWithVirtualAccount(mNickName, mVirtualAccountToken.getUid(), mVirtualAccountToken.getAccessToken());
		}
	}
    
    /**
     * Exchanges the QQ access token for a virtual-account token in an ADD_ACCOUNT request, tagged
     * with the source service from the launching intent. It runs on the thread pool behind a
     * please-wait dialog.
     */
    private void signInVirtualAccount(String accessToken) {
        VirtualAccountResource.RequestType requestType;
        SignInVirtualAccountWorkflow workflow;
        AsyncWorkflowTask.Builder<VirtualAccountToken> builder;
        
        requestType = VirtualAccountResource.RequestType.ADD_ACCOUNT;
        workflow = new SignInVirtualAccountWorkflow(this, accessToken, requestType,
                VirtualAccountResource.AccountType.QQ, com.htc.cs.identity.bi.SourceServiceHelper.getSourceService(getIntent()));
        
        builder = new AsyncWorkflowTask.Builder<VirtualAccountToken>(this, workflow);
        builder.setProgressDialogMessage(R.string.dialog_msg_please_wait);
        builder.addUnexpectedExpHandler(new GeneralErrorHandler(true));
        builder.addResultHandler(new ReSignInWithQQActivity$SignInVirtualAccountResultHandler(this));
        builder.build().executeOnThreadPool();
    }
    
    final void resignInWithVirtualAccount(String name, String virtualAccountUid, String virtualAccountAccessToken) {
        ReSignInWithVirtualAccountWorkflow workflow;
        AsyncWorkflowTask.Builder<String> builder;
        ReSignInWithSocialAccountErrorHandler errHandler;
        
        errHandler = new ReSignInWithSocialAccountErrorHandler(this);
        
        workflow = new ReSignInWithVirtualAccountWorkflow(this,
                virtualAccountUid, virtualAccountAccessToken, com.htc.cs.identity.bi.SourceServiceHelper.getSourceService(getIntent()));
        
        builder = new AsyncWorkflowTask.Builder<String>(this, workflow);
        builder.setProgressDialogMessage(R.string.dialog_msg_please_wait);
        builder.addResultHandler(new ReSignInSuccessHandler(this));
        builder.addModelExpHandler(errHandler);
        builder.addUnexpectedExpHandler(errHandler);
        builder.addUnexpectedExpHandler(new GeneralErrorHandler(true));
        // Unlike the token exchange, re-sign-in runs on the shared sign-in executor. The
        // social-account error handler receives both model and unexpected exceptions and is
        // registered ahead of the general handler.
        builder.build().executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }
}
