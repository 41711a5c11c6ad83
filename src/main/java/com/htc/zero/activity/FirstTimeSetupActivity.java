/*
 * Runs a resumable account setup as a chain of numbered steps. Step 0 opens
 * DownloadMessageActivity, step 1 fetches an auth token, step 2 deletes listed local databases and
 * preference files, step 3 fetches and stores the server base URI, step 4 is marked done at once,
 * and step 5 completes the setup. Progress is a bitmask with one bit per step, held in
 * mSetupStatus and written back through ZeroSettings.setResetAccountStatus, so steps marked done
 * in an earlier run are skipped. On success, steps 0 to 4 call goToNextUndoneStep and then
 * setupForCurrentStep, from onActivityResult, from an AsyncTask's onPostExecute or directly, so
 * only one step runs at a time. finishSetup ends the chain with a success route or a cancel
 * result.
 */
package com.htc.zero.activity;

import com.htc.zero.R;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.FilePortal;
import com.htc.zero.fragment.BaseHomeFragment.HomePageSetting;
import com.htc.zero.gateway.CollaborationChangeListener;
import com.htc.zero.gateway.Gateways;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.logdata.DownloadDBHandler;
import com.htc.zero.logdata.FileLogger;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.task.ZeroRequestTask;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.LogHelper;
import com.htc.zero.utils.settings.ZeroAccounts;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONObject;

import java.io.File;

public class FirstTimeSetupActivity extends Activity
{
	final static String TAG = "[" + AppValues.TAG + "][" + FirstTimeSetupActivity.class.getSimpleName() + "]";

	/**
	 * Preference file names that ClearCacheAsyncTask.clearPref deletes from shared_prefs; files
	 * not listed here are left in place.
	 */
	final static String prefWhiteList[] =
	{
		"com.htc.csshare_preferences.xml",
		"com.htc.studio.software.upload.service.pref.xml",
		"com.htc.videohighlight.wrap.provider.VHWrapSettings.xml",
		"com.htc.zero.project.settings.xml",
		"feedlist.xml",
	};

	/**
	 * Database names that clearDatabase deletes from the app's databases directory; databases not
	 * listed are left in place.
	 */
	final static String dbWhiteList[] =
	{
		"cls"			,
		"collaboration"	,
		"delay_post"	,
		"download"		,
		"notification"	,
	};

	Context mContext;

	/**
	 * Share id passed to the share viewer once joining an invited collaboration succeeds; null
	 * when the intent has no such extra.
	 */
	String mShareIdFromAcceptInvite = null;
	/**
	 * Finishes this activity when the local broadcast ACTION_ON_ACTIVITY_FINISHED arrives;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.htc.zero.ACTION_ON_ACTIVITY_FINISHED".equals(intent.getAction()))
			{
				FirstTimeSetupActivity.this.finish();
			}
		}
	};
	private LocalBroadcastManager mLocalBroadcastManager;

	private boolean mFirstRunMode;
	boolean			mSkipDiscovery;
	/**
	 * Bitmask of finished steps, where bit n set means step n is done; for example 0b1100 means
	 * steps 2 and 3 are done. It is loaded from ZeroSettings and saved back to it, so progress
	 * survives a restart.
	 */
	private int		mSetupStatus;
	/**
	 * Index of the step being run, from 0 to 5; setupForCurrentStep switches on it.
	 */
	private int		mCurrentStep;
	private HtcProgressDialog mSpinnerDialog;
	private HtcConfigurationHelper mConfigHelper;
	private boolean mFromAcceptInvitationActivity;
	private boolean mFromMainActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");

		mContext = this;
		mConfigHelper = new HtcConfigurationHelper(this);
		mConfigHelper.onActivityCreate(savedInstanceState);
		super.onCreate(savedInstanceState);

		HtcConfigurationHelper.setContentViewCustomized(this, R.layout.fragment_activity);

		ActionBarHelper.setActionBarTitle(this, R.string.home_me);
		ActionBarHelper.enableBackKey(this, false);

		mFromAcceptInvitationActivity = getIntent().getBooleanExtra("KEY_FROM_AACCEPT_INVITATION", false);
		mFromMainActivity = getIntent().getBooleanExtra("KEY_FROM_MAIN_ACTIVITY", false);
		mSkipDiscovery = getIntent().getBooleanExtra("KEY_SKIP_DISCOVERY", false);
		mShareIdFromAcceptInvite = getIntent().getStringExtra("SHARE_ID_FROM_ACCEPT_INVITATION");
		mFirstRunMode = getIntent().getBooleanExtra("KEY_FIRST_RUN_MODE", false);
		mSetupStatus = ZeroSettings.getInstance(this).getResetAccountStatus();
		mCurrentStep = 0;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		registerReceiver();
		
		// The global share-introduction flag is written on every entry except one that comes from
		// MainActivity.
		if(!mFromMainActivity )
		{
			clearGalleryShareViaFlag();
		}

		// With discovery skipped, the chain starts at sign-in (step 1) instead of opening
		// DownloadMessageActivity.
		if(mSkipDiscovery && 0 == mCurrentStep)
		{
			mCurrentStep++;
		}

		// The spinner is shown before the first step and is dismissed only in onDestroy, so it
		// stays up across every step.
		showProgressDialog();
		setupForCurrentStep();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		mConfigHelper.onActivityResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		dismissProgressDialog();
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, String.format("onActivityResult(%s, %s, %s)", requestCode, resultCode, data != null));

		// Request code 0 is the discovery activity of step 0; its bit is not set here, and
		// goToNextUndoneStep simply moves past it. Any result other than OK cancels the whole
		// setup.
		if(0 == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				goToNextUndoneStep();
				setupForCurrentStep();
			}
			else
			{
				finishSetup(false);
			}
		}
		else if(1 == requestCode)
		{
			// Request code 1 marks step 4 done before advancing, the same effect
			// setupForCurrentStep has for step 4 directly.
			if(RESULT_OK == resultCode)
			{
				setStepDone(4);
				goToNextUndoneStep();
				setupForCurrentStep();
			}
			else
			{
				finishSetup(false);
			}
		}
		else
		{
			Log.w(TAG, "unknown request code, " + requestCode);
		}
	}

	private void showProgressDialog()
	{
		// The dialog is not shown when the activity is finishing or destroyed, since it would have
		// no live window to attach to.
		if(!isFinishing() && !isDestroyed())
		{
			// The dialog is created once and reused; it is non-cancelable, so the user cannot
			// dismiss it in the middle of a step.
			if(null == mSpinnerDialog)
			{
				mSpinnerDialog = new HtcProgressDialog(this);
				mSpinnerDialog.setMessage(getString(R.string.logining2));
				mSpinnerDialog.setIndeterminate(true);
				mSpinnerDialog.setCancelable(false);
			}
			mSpinnerDialog.show();
		}
		else
		{
			Log.d(TAG, "showProgressDialog: activity is finishing or destroyed.");
		}
	}

	private void dismissProgressDialog()
	{
		if(null != mSpinnerDialog && mSpinnerDialog.isShowing())
		{
			mSpinnerDialog.dismiss();
		}
	}

	/**
	 * Ends the chain. With done true it clears the intro and reset-account flags and stores the
	 * current account id, then routes the user. The invitation flow joins the collaboration; the
	 * MainActivity flow marks the download item removed and returns OK; a caller bundle relaunches
	 * ShareCollectionActivity; any other caller gets OK. With done false the activity always
	 * finishes with RESULT_CANCELED.
	 */
	final void finishSetup(boolean done)
	{
		if(done)
		{
			clearShowDiscoveryFlag();
			updateAndStoreAccountId();
			clearResetAccountFlag();

			if(mFromAcceptInvitationActivity)
			{
				joinCollaborationProcess();
			}
			else if(mFromMainActivity)
			{
				HomePageSetting hps = HomePageSetting.getInstance(getApplicationContext());
				hps.setDownloadZoeRemoved(true);
				setResult(RESULT_OK);
				finish();
			}
			else if(null != getIntent().getBundleExtra("KEY_SOURCE_BUNDLE"))
			{
				// Back to the share that asked for the setup, with its own extras.
				startActivity(new Intent(this, ShareCollectionActivity.class).putExtras(getIntent().getBundleExtra("KEY_SOURCE_BUNDLE")));
				finish();
			}
			else
			{
				setResult(RESULT_OK);
				finish();
			}
		}
		else
		{
			HomePageSetting hps = HomePageSetting.getInstance(getApplicationContext());
			boolean isDownloadZoeRemoved = hps.isDownloadZoeRemoved();

			// In first-run mode the caller also gets KEY_FIRST_RUN_MODE=true in the result data,
			// but only while the home page's download item is not yet marked removed.
			if(mFirstRunMode)
			{
				if(isDownloadZoeRemoved)
				{
					setResult(RESULT_CANCELED);
				}
				else
				{
					Intent data = new Intent();
					data.putExtra("KEY_FIRST_RUN_MODE", true);
					setResult(RESULT_CANCELED, data);
				}
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	/**
	 * Steps back offset times, clearing the done bit of each step it lands on, then saves the mask
	 * once. Example: at step 1 with mask 0b0011, an offset of 1 moves to step 0 and clears bit 0,
	 * leaving 0b0010. An offset of zero or less changes nothing.
	 */
	final void goToPreviousStep(int offset)
	{
		Log.d(TAG, String.format("goToPreviouStep(%s), currentStep(%s)", offset, mCurrentStep));

		if(0 < offset)
		{
			for(int i = 0; i < offset; ++i)
			{
				--mCurrentStep;

				int statusBit = 1 << mCurrentStep;
				statusBit = ~statusBit;
				mSetupStatus &= statusBit;
			}

			ZeroSettings.getInstance(this).setResetAccountStatus(mSetupStatus);
		}
	}

	/**
	 * Advances at least once, then keeps advancing while the new step's bit is set. Example: at
	 * step 1 with mask 0b1100, it passes steps 2 and 3 and stops at 4. It neither saves the mask
	 * nor starts the step; the caller then calls setupForCurrentStep to start it.
	 */
	final void goToNextUndoneStep()
	{
		Log.d(TAG, String.format("goToNextUndoneStep(%s)", mCurrentStep));

		while(true)
		{
			++mCurrentStep;

			if(isStepDone(mCurrentStep))
			{
				continue;
			}
			else
			{
				Log.d(TAG, String.format("undone step = %s", mCurrentStep));
				break;
			}
		}
	}

	/**
	 * Sets the step's bit and saves the whole mask right away, so a later run skips this step.
	 */
	final void setStepDone(int step)
	{
		int statusBit = 1 << step;
		mSetupStatus |= statusBit;
		ZeroSettings.getInstance(this).setResetAccountStatus(mSetupStatus);
	}

	private boolean isStepDone(int step)
	{
		int statusBit = 1 << step;
		return 0 != (mSetupStatus & statusBit);
	}

	final void setupForCurrentStep()
	{
		Log.d(TAG, String.format("setupForCurrentStep(%s)", mCurrentStep));
		
		// While a logout is in progress no further step is started, which halts the chain.
		if(AppValues.mIsLogout.get())
		{
			return;
		}

		switch( mCurrentStep )
		{
			case 0:
				goToDiscoveryActivity();
				break;
			case 1:
				new SignInAsyncTask(this).execute();
				break;
			case 2:
				new ClearCacheAsyncTask(this).execute();
				break;
			case 3:
				new GetServerUriAsyncTask(this).execute();
				break;
			// Step 4 has no work of its own here: it is marked done and the chain moves straight
			// on.
			case 4:
				setStepDone(4);
				goToNextUndoneStep();
				setupForCurrentStep();
				break;
			case 5:
				finishSetup(true);
				break;
			default:
				Log.e(TAG, "invalid step: " + mCurrentStep);
				break;
		}
	}

	private void goToDiscoveryActivity()
	{
		Intent intent = new Intent(this, DownloadMessageActivity.class);
		// The discovery result returns to onActivityResult with request code 0.
		intent.putExtra("key_firstrun_mode", mFirstRunMode);
		startActivityForResult(intent, 0);
	}

	/**
	 * A failure, such as lacking permission to write global settings, is logged and ignored so
	 * that setup continues.
	 */
	private void clearGalleryShareViaFlag()
	{
		try
		{
			Settings.Global.putInt(getContentResolver(), "com.htc.zero.SHARE_INTRODUCTION", 1);
		}
		catch(Exception e)
		{
			Log.e(TAG, "no permission to rewrite secure settings. error msg:: " + e.getMessage());
		}
	}

	private void clearShowDiscoveryFlag()
	{
		ZeroSettings.getInstance(this).setShowIntro(false);
	}

	/**
	 * Reads the current account id, stores it as the active id in ZeroSettings and adds it to the
	 * account records in ZeroAccounts.
	 */
	private void updateAndStoreAccountId()
	{
		AccountHelper accountHelper = new AccountHelper(this);
		String accountId = accountHelper.getHTCAccountId();
		ZeroSettings.getInstance(this).setAccountId(accountId);
		ZeroAccounts.getInstance(this).addAccountRecord(accountId);

		Log.d(TAG, "updateAndStoreAccountId(): " + accountId);
	}

	private void clearResetAccountFlag()
	{
		ZeroSettings.getInstance(this).setResetAccount(false);
	}

	/**
	 * Joins the invited collaboration, starts its download and opens the share viewer.
	 */
	private void joinCollaborationProcess() {
		Log.d(TAG, "joinCollaborationProcess()");
		String collaborationId = getIntent().getStringExtra("collaborate_id");
		String inviteId = getIntent().getStringExtra("invite_id");
		// No step is advanced here. onComplete finishes this activity on both success and failure,
		// while onServerMessage only shows dialogs.
		Gateways.getCollaborateGateway(mContext).joinCollaboration(new CollaborationChangeListener() {

			@Override
			public void onComplete(String result) {
				try {
					// Parsing, saving and starting the download all sit inside one try, so any
					// exception, including a parse failure, switches to the error screen instead.
					CollaborateEvent collaborateEvent = CollaborateUtils.getCollaborateFromServerData(mContext, result);
					CollaborationHelper colHelper = new CollaborationHelper(mContext);
					colHelper.saveCollaborateEvent(collaborateEvent);
					Intent intent = new Intent(mContext, CollaborateService.class);
					intent.setAction("com.htc.zero.DOWNLOAD_COLLABORATE");
					intent.putExtra("collaborate_event", collaborateEvent);
					startService(intent);
					// Launch viewer
					IntentHelper.launchShareViewer(mContext, mShareIdFromAcceptInvite);
					finish();
				} catch (Exception ex) {
					LogHelper.logError(TAG, ex);
					// The error screen opens in a new task and is kept out of recents, because
					// this activity finishes right after starting it.
					Intent intent = new Intent(mContext, ErrorDisplayActivity.class);
					intent.putExtra("error_code", 101);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onServerMessage(int resultCode, String message) {
				if (null == mContext){
					return;
				}
				// Result codes 4, 5 and 6 each open their own dialog; other codes are ignored and
				// the activity stays open.
				if (4 == resultCode) {
					CommonUtils.showServerErrorDialog((Activity) mContext);
				} else if (5 == resultCode) {
					CommonUtils.showVersionUpgradeDialog((Activity) mContext);
				} else if (6 == resultCode) {
					CommonUtils.showAccountBannedDialog((Activity) mContext);
				}

			}
		}, collaborationId, inviteId, null);
	}

	private void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.htc.zero.ACTION_ON_ACTIVITY_FINISHED");

		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	private void unRegisterReceiver()
	{
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	/**
	 * Step 1 fetches an auth token off the main thread. An empty or null token, including the null
	 * left by a cancelled account prompt, counts as failure.
	 */
	static class SignInAsyncTask extends AsyncTask<Void, Void, String>
	{
		final FirstTimeSetupActivity activity;

		SignInAsyncTask(FirstTimeSetupActivity activity)
		{
			super();
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			AccountHelper accountHelper = new AccountHelper(activity.getApplicationContext());
			String token = null;
			try {
				token = accountHelper.getHtcAuthToken(activity, false, null);
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			}
			return token;
		}

		@Override
		protected void onPostExecute(String token)
		{
			if (TextUtils.isEmpty(token))
			{
				Log.d(FirstTimeSetupActivity.TAG, "can not get valid token");
				
				// Without discovery there is no earlier step to return to, so a failure cancels
				// the setup. Otherwise the chain steps back to 0 and reopens discovery.
				if (activity.mSkipDiscovery)
					activity.finishSetup(false);
				else
				{
					activity.goToPreviousStep(1);
					activity.setupForCurrentStep();
				}
			}
			else
			{
				activity.goToNextUndoneStep();
				activity.setupForCurrentStep();
			}
		}
	}

	/**
	 * Step 2 deletes the listed databases and preference files while carrying four account
	 * settings across the wipe.
	 */
	static class ClearCacheAsyncTask extends AsyncTask<Void, Void, Void>
	{
		final FirstTimeSetupActivity activity;

		private boolean mOriginalShowIntro;
		private String mOriginalAccountId;
		private boolean mOriginalResetAccount;
		private int mOriginalResetAccountStatus;

		ClearCacheAsyncTask(FirstTimeSetupActivity activity)
		{
			super();
			this.activity = activity;
		}

		/**
		 * The settings are backed up on the main thread before the files are deleted;
		 * onPostExecute writes them back.
		 */
		@Override
		protected void onPreExecute()
		{
			// backup original settings
			Context context = activity;
			mOriginalShowIntro = ZeroSettings.getInstance(context).isShowIntro();
			mOriginalAccountId = ZeroSettings.getInstance(context).getAccountId();
			mOriginalResetAccount = ZeroSettings.getInstance(context).isResetAccount();
			mOriginalResetAccountStatus = ZeroSettings.getInstance(context).getResetAccountStatus();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The parent of getFilesDir is the app's data directory, which holds databases and
			// shared_prefs.
			String databasePath = activity.getFilesDir().getParent();
			clearDatabase(new File(databasePath + "/databases"), dbWhiteList);
			clearPref(new File(databasePath + "/shared_prefs"), prefWhiteList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Restore must come before setStepDone(2); in the other order, the restored status
			// would overwrite the stored mask that has bit 2 set.
			restoreOriginalSettings();
			activity.setStepDone(2);
			activity.goToNextUndoneStep();
			activity.setupForCurrentStep();
		}

		private void clearPref(File prefPath, String[] prefWhiteList)
		{
			for ( String pref : prefWhiteList){
				// Missing files are not an error, because File.delete just returns false for them.
				new File(prefPath, pref).delete();
			}
		}

		private void clearDatabase(File databasePath, String dbWhiteList[])
		{
			Log.d(FirstTimeSetupActivity.TAG, "ClearCacheAsyncTask::clearDatabase");
			// Clear Singlton's reference to DB
			DownloadDBHandler.clearInstance();
			FileLogger.clearInstance();
			FilePortal.clearInstance();

			for(String databaseName : dbWhiteList)
			{
				// SQLiteDatabase.deleteDatabase also removes each database's journal and related
				// files.
				SQLiteDatabase.deleteDatabase(new File(databasePath, databaseName));
			}

		}

		private void restoreOriginalSettings()
		{
			Context context = activity;
			ZeroSettings.getInstance(context).setShowIntro(mOriginalShowIntro);
			ZeroSettings.getInstance(context).setAccountId(mOriginalAccountId);
			Log.d(FirstTimeSetupActivity.TAG, "restoreOriginalSettings.setAccountId() to mOriginalAccountId" + mOriginalAccountId);
			ZeroSettings.getInstance(context).setResetAccount(mOriginalResetAccount);
			ZeroSettings.getInstance(context).setResetAccountStatus(mOriginalResetAccountStatus);
		}
	}

	/**
	 * Step 3 asks the server for the base URI and stores it. Any failure, in the request or in the
	 * JSON, keeps AppValues.mServerUri instead. The step is marked done either way.
	 */
	static class GetServerUriAsyncTask extends AsyncTask<Void, Void, Void>
	{
		final FirstTimeSetupActivity activity;

		GetServerUriAsyncTask(FirstTimeSetupActivity activity)
		{
			super();
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			ZeroSettings settings = ZeroSettings.getInstance(activity);
			String serverUri = AppValues.SERVER_URI_FOR_GET_BASE_URI + "Memory/Base/" + AppValues.VERSION_CODE_FOR_GET_BASE_URI + "/";
			ZeroRequestTask zeroRequestTask = new ZeroRequestTask.Builder(activity, serverUri, null).setMethod(1).build();
			String baseUri = AppValues.mServerUri;
			try
			{
				JSONObject jsonObject = new JSONObject(zeroRequestTask.getResponse().getResponse());
				baseUri = jsonObject.getString("base");
				Log.d(FirstTimeSetupActivity.TAG, "Get base uri success.");
			}
			catch(Exception e)
			{
				Log.d(FirstTimeSetupActivity.TAG, "Get base uri failed, fall back to default.");
			}
			Log.d(FirstTimeSetupActivity.TAG, "Base uri = " + baseUri);

			settings.setServerUri(baseUri);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			activity.setStepDone(3);
			activity.goToNextUndoneStep();
			activity.setupForCurrentStep();
		}
	}
}
