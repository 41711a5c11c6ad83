/*
 * Re-authenticates an existing account through Sina Weibo single sign-on. onCreate builds the
 * Weibo auth objects, then either finishes at once when no account exists or starts authorization;
 * the SSO result comes back through onActivityResult. On success, two workflows run in parallel:
 * one reads the Weibo screen name and one exchanges the access token for a virtual-account token.
 * Their result handlers share mScreenName and mVirtualAccountToken, so whichever completes second
 * launches the re-sign-in workflow.
 */
package com.htc.cs.identity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.R;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.sinaweibo.SimpleSinaWeiboAuthCallbacks;
import com.htc.cs.identity.sinaweibo.WeiboUtils;
import com.htc.cs.identity.virtualaccount.VirtualAccountToken;
import com.htc.cs.identity.workflow.GetScreenNameWorkflow;
import com.htc.cs.identity.workflow.ReSignInWithVirtualAccountWorkflow;
import com.htc.cs.identity.workflow.SignInVirtualAccountWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.ReSignInSuccessHandler;
import com.htc.cs.identity.workflowhandler.ReSignInWithSocialAccountErrorHandler;
import com.htc.cs.logging.Logger;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class ReSignInWithSinaActivity extends AccountAuthenticatorActivity
implements com.htc.cs.identity.sinaweibo.SinaWeiboSignInListener {

	/**
	 * Null until the token arrives before the screen name. Both result handler classes read or
	 * write it, so it is package-private.
	 */
	VirtualAccountToken mVirtualAccountToken;
	
	/**
	 * Stored only when the screen name arrives before the token; once it is set, the token handler
	 * uses it to start re-sign-in.
	 */
	String mScreenName;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private SimpleSinaWeiboAuthCallbacks mCallback;
	private Logger mLogger;
	
	public ReSignInWithSinaActivity() {
		// The logger is created in the constructor, so it already exists when onCreate needs to
		// report a missing account.
		mLogger = Logger.getLogger(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		com.htc.cs.identity.virtualaccount.VirtualAccountAuthenticatorHelper helper;
		
		helper = new com.htc.cs.identity.virtualaccount.VirtualAccountAuthenticatorHelper(this);
		
		// The SDK object carries the app key, the redirect URL and a comma-separated list of
		// requested permission scopes.
		mWeiboAuth = new WeiboAuth(this, WeiboUtils.getWeiboAppKey(this),
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mCallback = new SimpleSinaWeiboAuthCallbacks(this, this);
        
        // Without an existing account there is nothing to re-sign into, so the activity closes and
        // no authorization starts.
        if(!helper.accountExists()) {
        	mLogger.error("No account exists.");
        	finish();
        } else {
        	mSsoHandler.authorize(mCallback);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler needs the activity result to finish the authorization that onCreate
        // started.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

	@Override
	public void onSinaWeiboSignInSuccess(String uid, String accessToken) {
		// Both requests use the same access token and finish independently; the result handlers
		// decide which one triggers re-sign-in.
		getSinaWeiboScreenName(uid, accessToken);
		signInVirtualAccount(accessToken);
	}

    private void getSinaWeiboScreenName(String uid, String accessToken) {
        GetScreenNameWorkflow workflow;
        AsyncWorkflowTask.Builder<String> builder;

        // Looks up the screen name for the given Weibo uid on the thread pool; the result goes to
        // GetScreenNameResultHandler.
        workflow = new GetScreenNameWorkflow(this, accessToken, uid);

        builder = new AsyncWorkflowTask.Builder<String>(this, workflow);
        builder.setProgressDialogMessage(R.string.dialog_msg_please_wait);

        builder.addUnexpectedExpHandler(new GeneralErrorHandler(true));

        builder.addResultHandler(new ReSignInWithSinaActivity$GetScreenNameResultHandler(this));
        builder.build().executeOnThreadPool();
    }
	
    private void signInVirtualAccount(String accessToken) {
        VirtualAccountResource.RequestType requestType;
        SignInVirtualAccountWorkflow workflow;
        AsyncWorkflowTask.Builder<VirtualAccountToken> builder;
        
        // Uses ADD_ACCOUNT with account type SINA; the source service comes from the intent that
        // launched this activity.
        requestType = VirtualAccountResource.RequestType.ADD_ACCOUNT;
        workflow = new SignInVirtualAccountWorkflow(this, accessToken, requestType,
                VirtualAccountResource.AccountType.SINA, com.htc.cs.identity.bi.SourceServiceHelper.getSourceService(getIntent()));
        
        builder = new AsyncWorkflowTask.Builder<VirtualAccountToken>(this, workflow);
        builder.setProgressDialogMessage(R.string.dialog_msg_please_wait);
        builder.addUnexpectedExpHandler(new GeneralErrorHandler(true));
        builder.addResultHandler(new ReSignInWithSinaActivity$SignInVirtualAccountResultHandler(this));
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
        // Re-sign-in runs on the shared sign-in executor rather than the thread pool. The
        // social-account error handler takes both model and unexpected exceptions and is
        // registered before the general handler.
        builder.build().executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }
	

}
