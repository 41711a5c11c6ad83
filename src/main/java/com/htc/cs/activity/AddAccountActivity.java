/*
 * Runs the add-account wizard screen. onCreate works out which caller started the flow, and
 * cancels if it cannot tell or if an account already exists. onPostResume makes sure the identity
 * config is loaded, running an init workflow first if needed, before it calls setup once; it also
 * starts a separate silent region fetch. setup intersects the login providers that are enabled and
 * present on the device with those the request asks for, giving a bit mask. It then shows the
 * welcome fragment or opens one provider's sign-in activity directly. onActivityResult may pass
 * through a newsletter step before the flow finishes with a result or cancels.
 */
package com.htc.cs.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.htc.cs.GepIdentityPlatformSpecificAppComponents;
import com.htc.cs.R;
import com.htc.cs.comm.account.HtcAccountHelper;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.fragment.WelcomeFramgent;
import com.htc.cs.identity.AddAccountActivityHelper;
import com.htc.cs.identity.AddAccountFlowCallbacks;
import com.htc.cs.identity.Region;
import com.htc.cs.identity.RegionsHelper;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.dialog.NetworkUnavailableClickListener;
import com.htc.cs.identity.dialog.NetworkUnavailableDialog;
import com.htc.cs.identity.dm2.IdentityConfig;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.facebook.FacebookAuthenticatorHelper;
import com.htc.cs.identity.googleplus.GoogleAuthenticatorHelper;
import com.htc.cs.identity.newsletter.SetNewsletterService;
import com.htc.cs.identity.qq.QQUtils;
import com.htc.cs.identity.sinaweibo.WeiboUtils;
import com.htc.cs.identity.workflow.GetRegionsWorkflow;
import com.htc.cs.identity.workflow.InitializeConfigWorkflow;
import com.htc.cs.identity.workflowhandler.SilentGetRegionsHandler;

import java.util.List;

/**
 * Activity that offers to create or use an HTC Account. 
 * 
 */
public class AddAccountActivity extends WizardActivity {
	/**
	 * Login option bits after the intersection in updateLoginOptions: 2 Sina, 4 Facebook, 8
	 * Google, 16 QQ (the same values are used as request codes), and 1 for a "signIn" request;
	 * zero means there is nothing to offer.
	 */
	private int mLoginOptions;
	/**
	 * Set by setup so that onPostResume, which runs on every resume, does not rebuild the landing
	 * page once the config is already available.
	 */
	private boolean mInitialized;
	private String mRequestType;
	private GetRegionsWorkflow mGetRegionsWorkflow;
	/**
	 * Kept across resumes so a new task is built only when none exists or the last one finished,
	 * because an AsyncTask instance can be executed only once.
	 */
	private AsyncWorkflowTask<List<Region>> mGetRegionsTask;
	private AddAccountFlowCallbacks mFlowCallbacks;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before any early cancel below, because onAddAccountFlowCancel goes through these
		// callbacks.
		mFlowCallbacks = new AddAccountFlowCallbacks(this, mActivityHelper);
		setSubContentView(R.layout.common_activity_add_account);
		hideFooter(true);
		// Must run before the options are read, because for a deep-link start it writes a
		// requestType option bundle into the intent.
		if (ensureSourceSerivceAvailable()) {
			mLogger.debug("Caller: ", SourceServiceHelper.getSourceService(getIntent()));
			mRequestType = mActivityHelper.getStringAddAccountOption("requestType");
			HtcAccountHelper htcAccountHelper = new HtcAccountHelper(this);
			// An existing account stops the flow unless the caller asked for an accountLifeTime of
			// "oneTime".
			if (htcAccountHelper.accountExists() && !"oneTime".equals(mActivityHelper.getStringAddAccountOption("accountLifeTime"))) {
				ToastUtils.showText(this, R.string.toast_txt_error_account_already_signed_in);
				mLogger.error("An HTC account already exists in the system.");
				onAddAccountFlowCancel();
			}
		} else {
			mLogger.error("Unable to detect source package.");
			onAddAccountFlowCancel();
		}
	}

	/**
	 * Returns true when a source service is already set or can be derived. The calling package is
	 * tried first; it is only known when the activity was started for a result. Failing that, a
	 * data URI with host "add-account" and path "/login" becomes a sign-in request, and any
	 * non-empty email query parameter is carried as an extra. Any other start returns false.
	 */
	private boolean ensureSourceSerivceAvailable() {
		if (TextUtils.isEmpty(SourceServiceHelper.getSourceService(getIntent()))) {
			final String callingPackage = getCallingPackage();
			if (!TextUtils.isEmpty(callingPackage)) {
				SourceServiceHelper.setSourceService(getIntent(), callingPackage);
			} else {
				final Uri data = getIntent().getData();
				if (data != null && "add-account".equals(data.getHost()) && "/login".equals(data.getPath())) {
					final Bundle options = new Bundle();
					options.putString("requestType", "signIn");
					getIntent().putExtra("com.htc.cs.identity.ADD_ACCOUNT_OPTIONS", options);
					final String emailAddress = data.getQueryParameter("email");
					if (!TextUtils.isEmpty(emailAddress)) {
						getIntent().putExtra("com.htc.cs.identity.EMAIL_ADDRESS", emailAddress);
					}
					SourceServiceHelper.setSourceService(getIntent(), SourceServiceHelper.getResourceString(this, ":add-account-uri"));
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Without a config, the init workflow runs only when there is connectivity; otherwise a
		// warning dialog is shown with the retry listener below, and setup waits for that
		// workflow's result.
		if (!IdentityConfigModel.get(this).isAvailable()) {
			if (mActivityHelper.hasConnectivityOrShowWarningDialog(mOnInitNetUnavailableClickListener)) {
				new AsyncWorkflowTask.Builder<Void>(this, new InitializeConfigWorkflow(this, AddAccountActivityHelper.MINIMAL_DELAY_MILLIS_FOR_PRGRESS_DIALOG))
				.setProgressDialogMessage(R.string.dialog_msg_please_wait)
				.addResultHandler(new ResultHandler<Void>() {
					@Override
					public boolean onResult(Activity activity, Void result) {
						setup();
						return true;
					}
				})
				.build().executeOnThreadPool();
			}
		} else if (!mInitialized) {
			setup();
		}
		
		// Regions load in the background regardless of config state; both result and
		// unexpected-exception handlers are silent, so failures don't interrupt the user.
		if (!RegionsHelper.get(this).hasRegionsInitialized()) {
			if (mGetRegionsWorkflow == null) {
				mGetRegionsWorkflow = new GetRegionsWorkflow(this);
			}
			if (mGetRegionsTask == null || mGetRegionsTask.getStatus() == AsyncTask.Status.FINISHED) {
				mGetRegionsTask = new AsyncWorkflowTask.Builder<List<Region>>(this, mGetRegionsWorkflow)
				.enableDebugLogs(false)
				.addResultHandler(new SilentGetRegionsHandler())
				.addUnexpectedExpHandler(new SilentGetRegionsHandler())
				.build();
				
				mGetRegionsTask.executeOnThreadPool();
			} else if (mGetRegionsTask.getStatus() == AsyncTask.Status.PENDING) {
				// The task was created but not started yet.
				mGetRegionsTask.executeOnThreadPool();
			}
		}
	}
	
	private OnInitNetworkUnavailableClickListener mOnInitNetUnavailableClickListener = 
			new OnInitNetworkUnavailableClickListener(this);
	/**
	 * Handles the no-network dialog shown while loading the config. Only the negative button
	 * retries the init workflow, passing the activity-drawing delay for both delay arguments, and
	 * calls setup once it returns; other buttons do nothing here.
	 */
	static class OnInitNetworkUnavailableClickListener implements NetworkUnavailableClickListener {
		final AddAccountActivity activity;

		OnInitNetworkUnavailableClickListener(final AddAccountActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(final NetworkUnavailableDialog dialog, final int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				new AsyncWorkflowTask.Builder<Void>(this.activity, new InitializeConfigWorkflow(this.activity, 
						AddAccountActivityHelper.MINIMAL_DELAY_MILLIS_FOR_ACTIVITY_DRAWING, AddAccountActivityHelper.MINIMAL_DELAY_MILLIS_FOR_ACTIVITY_DRAWING))
				.addResultHandler(new ResultHandler<Void>() {
					@Override
					public boolean onResult(Activity activity, Void result) {
						OnInitNetworkUnavailableClickListener.this.activity.setup();
						return true;
					}
				})
				.build().executeOnThreadPool();
			}
		}
	}

	/**
	 * Final setup stage: To get available login options and decide opening landing page or starting a corresponding workflow directly.
	 */
	final void setup() {
		mLogger.verbose();
		// Marked first so a later resume won't call setup again, even when this call ends in a
		// cancel.
		mInitialized = true;
		
		updateLoginOptions();
		
		// The first branch that applies decides: no options cancels, a single option that may be
		// skipped opens that provider directly, and anything else shows the welcome fragment with
		// the whole mask.
		if (mLoginOptions == 0) {
			mLogger.error("No login options to show.");
			onAddAccountFlowCancel();
		} else if (!skipLandingPage()) {
			final WelcomeFramgent f = WelcomeFramgent.newInstance(mLoginOptions);
			final FragmentManager fm = getFragmentManager();
			fm.beginTransaction().add(R.id.layout_fragment_container, f).commit();
			hideFooter(true);
		} else {
			// Reached only with exactly one bit set, so at most one of these branches can match;
			// the check order is Google, Facebook, Sina, QQ.
			if (mActivityHelper.checkFlag(mLoginOptions, 8)) {
				signInGoogle();
			} else if (mActivityHelper.checkFlag(mLoginOptions, 4)) {
				signInFacebook();
			} else if (mActivityHelper.checkFlag(mLoginOptions, 2)) {
				signInSina();
			} else if (mActivityHelper.checkFlag(mLoginOptions, 16)) {
				signInQQ();
			}
		}
	}
	
	/**
	 * Determine if landing page should be skipped. Skip the page if there is only one available option and it is
	 * the HTC account option or tos was accepted.
	 */
	final boolean skipLandingPage() {
		// True only for a mask with a single bit that is either 1 or comes with the "tosAccepted"
		// option. Example: a mask of 4 with tosAccepted true skips the page and opens Facebook
		// sign-in; a mask of 4 without it shows the landing page.
		return hasOnlyOneLoginOption() && 
				(mActivityHelper.checkFlag(mLoginOptions, 1) || 
						mActivityHelper.getBooleanAddAccountOption("tosAccepted", false));
	}
	
	/**
	 * A trick to determine whether there is only one single bit set in the integer value.
	 */
	private boolean hasOnlyOneLoginOption() {
		// x & -x keeps only the lowest set bit, so it equals x only when one bit is set. Example:
		// 8 & -8 = 8 gives true, but 12 & -12 = 4 gives false. Zero also yields true, but setup
		// handles zero before calling this.
		return (mLoginOptions == (mLoginOptions & -mLoginOptions));
	}

	/**
	 * Get authentication options from both account service and options parameter and get the possible login options.
	 */
	private void updateLoginOptions() {
		mLogger.verbose();
		final int srvOrDevOptions = getAvailableLoginOptions();
		
		mLogger.verbose("Available options: ", mActivityHelper.parseLoginOptions(srvOrDevOptions));
		
		mLoginOptions = srvOrDevOptions;
		// All bits set, so a request type not matched below keeps every available option.
		int customValue = 0xFFFFFFFF;
		
		if ("custom".equals(mRequestType)) {
			// A "custom" request supplies its own mask and falls back to all available options
			// when none is given.
			customValue = mActivityHelper.getIntAddAccountOption("customLoginOptions", srvOrDevOptions);
		} else if ("signIn".equals(mRequestType)) {
			customValue = 1;
		} else if ("signInFacebook".equals(mRequestType)) {
			customValue = 4;
		} else if ("signInGoogle".equals(mRequestType)) {
			customValue = 8;
		}
		
		mLogger.verbose("Requested options: ", mActivityHelper.parseLoginOptions(customValue));
		
		// Requested and available options are intersected. Example: available 12 (Facebook and
		// Google) with "signInGoogle" gives 8 & 12 = 8; "signInFacebook" with only Google
		// available gives 4 & 8 = 0, and setup then cancels.
		mLoginOptions = (customValue & srvOrDevOptions);
		
		mLogger.verbose("Login options: ", mActivityHelper.parseLoginOptions(mLoginOptions));
	}
	
	/**
	 * Get available login options based on the config received from platform as well as those that are available on device. 
	 */
	private int getAvailableLoginOptions() {
		mLogger.verbose();
		int srvOrDevOptions = 0;
		// Reads the loaded config; setup is reached only once the config is available or the init
		// workflow has returned.
		final IdentityConfig idConfig = IdentityConfigModel.get(this).getConfig();
		final FacebookAuthenticatorHelper fbAuthHelper = new FacebookAuthenticatorHelper(this);
		final GoogleAuthenticatorHelper ggAuthHelper = new GoogleAuthenticatorHelper(this);
		mLogger.debug("Checking available login options...");
		
		// Each provider bit needs both the config flag and a device-side requirement: an app id or
		// key, or Google Play services installed.
		if (idConfig.gepEnableFacebookLogin && !TextUtils.isEmpty(fbAuthHelper.getFacebookAppId())) {
			srvOrDevOptions |= 4;
		}
		if (idConfig.hepEnableGoogleLogin && ggAuthHelper.isGooglePlayServicesInstalled()) {
			srvOrDevOptions |= 8;
		}
		if (idConfig.gepEnableQQLogin && !TextUtils.isEmpty(QQUtils.getAppId(this))) {
			srvOrDevOptions |= 16;
		}
		if (idConfig.gepEnableSinaLogin && !TextUtils.isEmpty(WeiboUtils.getWeiboAppKey(this))) {
			srvOrDevOptions |= 2;
		}
		return srvOrDevOptions;
	}
	
	public void onBtnSignInGoogleAccountClick(View view) {
		mLogger.verbose();
		// Records a BI event tagged with the provider, then follows the same path as a direct
		// start from setup.
		BIProviderHelper.insert(this, "SIGNIN_GOOGLE");
		signInGoogle();
	}
	
	public void onBtnSignInFacebookAccountClick(View view) {
		mLogger.verbose();
		BIProviderHelper.insert(this, "SIGNIN_FACEBOOK");
		signInFacebook();
	}
	
	public void onBtnSignInSinaAccountClick(View view) {
		mLogger.verbose();
		BIProviderHelper.insert(this, "SIGNIN_SINA");
		signInSina();
	}
	
	public void onBtnSignInQQAccountClick(View view) {
		mLogger.verbose();
		BIProviderHelper.insert(this, "SIGNIN_QQ");
		signInQQ();
	}
	
	/**
	 * Sign in with Google.
	 */
	private void signInGoogle() {
		// The option bit doubles as the request code, so onActivityResult can hand requestCode
		// straight to removeWorkingRequest. canSignInAccount may show a warning and return false,
		// which stops here.
		if (canSignInAccount(8)) {
			final Intent i = new Intent(this, SignInWithGoogleActivity.class);
			// All caller extras, including the source service and add-account options, are
			// forwarded to the provider activity.
			final Bundle b = getIntent().getExtras();
			if (b != null) {
				i.putExtras(b);
			}
			startActivityForResult(i, 8);
			mActivityHelper.addWorkingRequest(8);
		}
	}
	
	/**
	 * Sign in with Facebook.
	 */
	private void signInFacebook() {
		if (canSignInAccount(4)) {
			final Intent i = new Intent(this, SignInWithFacebookActivity.class);
			final Bundle b = getIntent().getExtras();
			if (b != null) {
				i.putExtras(b);
			}
			startActivityForResult(i, 4);
			mActivityHelper.addWorkingRequest(4);
		}
	}
	
	/**
	 * Sign in with SinaWeibo.
	 */
	private void signInSina() {
		if (canSignInAccount(2)) {
			final Intent i = new Intent(this, SignInWithSinaActivity.class);
			final Bundle b = getIntent().getExtras();
			if (b != null) {
				i.putExtras(b);
			}
			startActivityForResult(i, 2);
			mActivityHelper.addWorkingRequest(2);
		}
	}
	
	/**
	 * Sign in with QQ.
	 */
	private void signInQQ() {
		if (canSignInAccount(16)) {
			final Intent i = new Intent(this, SignInWithQQActivity.class);
			final Bundle b = getIntent().getExtras();
			if (b != null) {
				i.putExtras(b);
			}
			startActivityForResult(i, 16);
			mActivityHelper.addWorkingRequest(16);
		}
	}
	
	private OnDirectSignInNetworkUnavailableClickListener mOnDirectSignInNetworkUnavailableClickListener = 
			new OnDirectSignInNetworkUnavailableClickListener(this);
	/**
	 * Handles the no-network dialog on a direct sign-in. When the landing page was skipped, there
	 * is no page to return to, so the flow is cancelled; otherwise nothing happens and the welcome
	 * fragment stays.
	 */
	static class OnDirectSignInNetworkUnavailableClickListener implements NetworkUnavailableClickListener {
		final AddAccountActivity activity;

		OnDirectSignInNetworkUnavailableClickListener(final AddAccountActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(final NetworkUnavailableDialog dialog, final int which) {
			if (activity.skipLandingPage()) {
				activity.onAddAccountFlowCancel();
			}
		}
	}
	
	private boolean canSignInAccount(final int loginOption) {
		return mActivityHelper.canSignInAndAddAccountOrShowWarning(loginOption, mOnDirectSignInNetworkUnavailableClickListener);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The working request is cleared first, for every result code.
		mActivityHelper.removeWorkingRequest(requestCode);
		if (Activity.RESULT_OK == resultCode) {
			if (mActivityHelper.getBooleanIntentExtra("com.htc.cs.identity.FIRST_LOGIN", false, data)) {
				mLogger.debug("It appears to be the first time user signs in with this specific social network account.");
				
				// The flag is stripped from the data before it is returned to the caller or
				// wrapped for the newsletter step.
				data.removeExtra("com.htc.cs.identity.FIRST_LOGIN");
				
				if (mActivityHelper.getBooleanIntentExtra("com.htc.cs.identity.NEWSLETTER_DEFAULT_ON", false, data)) {
					mLogger.debugS("This newsletter setting is default on.");
					// default ON
					startNewsletterSubscribeService(true);
					onAddAccountFlowComplete(data);
				} else {
					mLogger.debugS("A newsletter with checkbox dialog should popup.");
					// default OFF
					startNewsletterDialog(data);
				}

			} else {
				onAddAccountFlowComplete(data);
			}
			
		} else if (requestCode == 16777216) {
			onAddAccountFlowComplete(data);
			
		} else if (skipLandingPage()) {
			onAddAccountFlowCancel();
		}
	}

	/**
	 * A callback function that should be called when this flow is about to complete.
	 */
	private void onAddAccountFlowComplete(final Intent data) {
		// The callbacks are told the flow completed for this source service before the result is
		// set and the activity finishes.
		mFlowCallbacks.onAddAccountFlowComplete(
				SourceServiceHelper.getSourceService(getIntent()), 
				GepIdentityPlatformSpecificAppComponents.get());
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * A callback function that should be called when this flow is about to be canceled.
	 */
	final void onAddAccountFlowCancel() {
		// Sets no result code itself; onBackPressed sets RESULT_CANCELED before calling this.
		mFlowCallbacks.onAddAccountFlowCancel(
				SourceServiceHelper.getSourceService(getIntent()), 
				GepIdentityPlatformSpecificAppComponents.get());
		
		finish();
	}
	
	/**
	 * Start a service to perform newsletter setting a.k.a change communication preference.
	 * 
	 * @param signup signup or unsubscribe
	 */
	private void startNewsletterSubscribeService(final boolean signup) {
		mLogger.verbose();
		final Intent intent = new Intent(this, SetNewsletterService.class);
		intent.putExtra("com.htc.cs.identity.SUBSCRIBE", signup);
		// Copies the caller's source service into the service intent, so the newsletter change is
		// tied to the caller.
		SourceServiceHelper.copySourceService(intent, getIntent());
		startService(intent);
	}
	
	/**
	 * Invoke an activity to let user decide what news or event s/he would like to receive.
	 */
	private void startNewsletterDialog(final Intent data) {
		mLogger.verbose();
		final Intent intent = new Intent(this, AddAccountNewsletterActivity.class);
		SourceServiceHelper.copySourceService(intent, getIntent());
		
		if (data != null) {
			// The sign-in result is wrapped so that AddAccountNewsletterActivity can return it as
			// its own result.
			intent.putExtra("com.htc.cs.identity.DATA_INTENT", data);
		}
		// 16777216 marks the newsletter step and cannot collide with the provider request codes 2
		// to 16.
		mActivityHelper.addWorkingRequest(16777216);
		startActivityForResult(intent, 16777216);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		onAddAccountFlowCancel();
		super.onBackPressed();
	}
	
	public void onBtnSkipClick(final View view) {
		// Logs a SKIP event naming this activity class, then cancels the flow the same way as an
		// early exit.
		BIProviderHelper.insert(this, "SKIP", 
				"SkipActivity", getClass().getName());
		
		mLogger.debug("sourceService: ", SourceServiceHelper.getSourceService(getIntent()));
		onAddAccountFlowCancel();
	}
}
