/*
 * Hosts the find-friends onboarding screen. After window, action bar and footer setup, it fetches
 * an HTC auth token on a background thread and posts the result to a handler. With a non-empty
 * token, the handler shows the fragment picked by the "fragment_type" extra; otherwise it
 * finishes. The footer button records a BI action and returns RESULT_OK, and back returns
 * RESULT_CANCELED. The footer's BI action is shared state that starts as "skip" and that fragments
 * may change through setFooterButtonText.
 */
package com.htc.zero.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.fragment.FindFriendsFragment;
import com.htc.zero.fragment.FindFriendsGuideFragment;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;

public class FindFriendsActivity extends Activity {

	final static String TAG = "[" + AppValues.TAG + "][" + FindFriendsActivity.class.getSimpleName() + "]";

	private Fragment m_fgm;

	/**
	 * Every fragment swap replaces whatever sits in this container.
	 */
	private final int MAIN_ID = R.id.base_container;

	private HtcConfigurationHelper mConfigHelper;
	private ActionBarExt mActionBarExt = null;
	/**
	 * 0 shows the guide fragment, 1 the friend list; any other value shows nothing.
	 */
	private int mFragmentType = 0;

	/**
	 * The label the footer click reports to BI; it stays in step with the footer text only when
	 * changed through setFooterButtonText.
	 */
	String mFooterBiAction;

	/**
	 * Built while the activity is being created, so it binds to that thread's looper and
	 * handleMessage runs on the UI thread.
	 */
	Handler mWatchAccMgrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage()");
			Bundle bundle = msg.getData();
			String token = null;

			if (bundle != null) {
				token = bundle.getString("HTCTOKEN");
			}

			Log.d(TAG, String.format("token is null? %s", (token == null)));

			// A null or empty token closes the activity without showing any fragment.
			if (!TextUtils.isEmpty(token)) {
				initAcitivity();
			}
			else {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mConfigHelper = new HtcConfigurationHelper(this);
		mConfigHelper.onActivityCreate(savedInstanceState);

		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentViewCustomized.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		super.onCreate(savedInstanceState);

		// add bi to record enter friend activity
		BiUtils.sendBiData("oobe", "friend", "enter");

		mFooterBiAction = "skip";

		// before set any views, we should set content view.
		HtcConfigurationHelper.setContentViewCustomized(this, R.layout.find_friends_activity);

		// Set the IME window background as activity background.
		HtcConfigurationHelper.setIMEWindowBackground(this, true);

		// read fragment type from intent
		mFragmentType = getIntent().getIntExtra("fragment_type", 0);

		// init footer button
		initFooterButton();

		// init actionbar
		mActionBarExt = ActionBarHelper.setActionBarTitle(this, R.string.find_friends_actionbar_text);
		// The action-bar back arrow routes through onBackPressed, so it also reports
		// RESULT_CANCELED.
		ActionBarHelper.enableBackKey(this, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// get token
		new GetHTCTokenTask().execute();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	public void setFooterButtonText(int resId, String action) {
		HtcFooterTextButton mFooterButton = (HtcFooterTextButton) findViewById(R.id.footer_button);
		// If the footer is missing, the BI action is left as it was, keeping label and text
		// together.
		if (mFooterButton != null) {
			mFooterButton.setText(resId);
			mFooterBiAction = action;
		}
	}

	private void initFooterButton() {
		HtcFooterTextButton mFooterButton = (HtcFooterTextButton) findViewById(R.id.footer_button);
		if (mFooterButton != null) {
			mFooterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BiUtils.sendBiData("oobe", "friend", mFooterBiAction);
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	class GetHTCTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			AccountHelper mAccountHelper = new AccountHelper(getApplicationContext());

			String token = null;

			// An OperationCanceledException leaves the token null, which later finishes the
			// activity.
			try {
				token = mAccountHelper.getHtcAuthToken(FindFriendsActivity.this,
						false, null);
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			}

			return token;
		}

		@Override
		protected void onPostExecute(String token) {
			Log.d(TAG, String.format("onPostExecute(%s)", token));
			super.onPostExecute(token);

			// An empty token is only logged here; the handler decides what to do with it.
			if (TextUtils.isEmpty(token)) {
				Log.e(TAG, "token is null or empty");
			}

			// The token travels in a Bundle under "HTCTOKEN", the key handleMessage reads.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("HTCTOKEN", token);
			msg.setData(bundle);

			mWatchAccMgrHandler.sendMessage(msg);
		}
	};

	protected void initAcitivity() {
		// A missing extra reads as 0, so by default the guide fragment is shown.
		switch (mFragmentType) {
			case 0:
				showFindFriendsGuideFragment();
				break;

			case 1:
				showFindFriendsFragment();
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mConfigHelper.onActivityResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies to any request code: an OK result shows the guide fragment, anything else closes
		// the screen.
		if (resultCode == RESULT_OK) {
			showFindFriendsGuideFragment();
		}
		else {
			finish();
		}
	}

	public void showFindFriendsFragment() {
		FragmentManager fragmentManager = getFragmentManager();

		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			try {
				// The fragment is built by reflection from its own class name; on failure m_fgm
				// keeps its earlier value, null on the first call, and the null check below skips
				// the transaction.
				Class<?> mCls_Jobs = Class.forName(FindFriendsFragment.class.getName());
				m_fgm = (Fragment) mCls_Jobs.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (m_fgm != null && transaction != null) {
				transaction.replace(MAIN_ID, m_fgm);
				// commitAllowingStateLoss lets the swap go through even if the token arrives after
				// the activity's state was saved.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	public void showFindFriendsGuideFragment() {
		FragmentManager fragmentManager = getFragmentManager();

		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			try {
				Class<?> mCls_Jobs = Class.forName(FindFriendsGuideFragment.class.getName());
				m_fgm = (Fragment) mCls_Jobs.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (m_fgm != null && transaction != null) {
				// Unlike the friend-list path, this transaction catches IllegalStateException and
				// only prints it.
				try {
					transaction.replace(MAIN_ID, m_fgm);
					transaction.commitAllowingStateLoss();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
