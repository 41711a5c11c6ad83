/*
 * Shows the suggested-people screen only after an HTC auth token is obtained. onCreate sets up the
 * window and action bar, then starts GetHTCTokenTask. The task fetches the token off the main
 * thread and hands it to mWatchAccMgrHandler as a message. A non-empty token shows the fragment,
 * and a null or empty one closes the activity. onActivityResult follows the same rule: RESULT_OK
 * shows a fresh fragment, and any other result finishes.
 */
package com.htc.zero.activity;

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

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.SuggestFollowerFragment;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;

import android.accounts.OperationCanceledException;

public class SuggestFollowerActivity extends Activity {
    static final String TAG = "[" + AppValues.TAG + "][" + SuggestFollowerActivity.class.getSimpleName() + "]";
    private final int MAIN_ID = R.id.m_main;
    /**
     * Saved state from onCreate. It is kept for the delayed showFeedFragment call, so a fragment
     * restored by the system can be reused instead of added twice.
     */
    private Bundle bundle;
    private Fragment m_fgm;
    private HtcConfigurationHelper mConfigHelper;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch fragments.
     */
    Handler mWatchAccMgrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage()");
            Bundle data = msg.getData();
            String token = data.getString("HTCTOKEN");
            Log.d(TAG, String.format("token is null? %s", token == null));
            if (!TextUtils.isEmpty(token)) {
                initAcitivity();
            }
            else {
                SuggestFollowerActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before the content view is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.suggest_follower);
        HtcConfigurationHelper.setIMEWindowBackground(this, true);
        bundle = savedInstanceState;
        
        ActionBarHelper.setActionBarTitle(this, R.string.suggest_people_string);
        ActionBarHelper.enableBackKey(this, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuggestFollowerActivity.this.onBackPressed();
                    }
                });
        
        // get HTC token, finish if it fails
        new GetHTCTokenTask(this).execute();
    }

    protected void initAcitivity() {
        showFeedFragment(bundle);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mConfigHelper.onActivityResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            showFeedFragment(null);
        }
        else {
            SuggestFollowerActivity.this.finish();
        }
    }

    private void showFeedFragment(Bundle bundle) {
        FragmentManager fgmMgr = getFragmentManager();
        if (null == fgmMgr) {
            return;
        }

        // Only with saved state can a restored fragment already sit in MAIN_ID. In that case it is
        // kept and nothing is added.
        if (bundle != null) {
            m_fgm = fgmMgr.findFragmentById(MAIN_ID);
            if (m_fgm != null) {
                return;
            }
        }

        FragmentTransaction fgmTransaction = fgmMgr.beginTransaction();
        try {
            m_fgm = (Fragment) Class.forName(SuggestFollowerFragment.class.getName()).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (m_fgm == null || fgmTransaction == null) {
            return;
        }
        
        try {
            // The launching intent's extras become the fragment's arguments, or an empty Bundle
            // when there are none.
            Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            m_fgm.setArguments(extras);
            fgmTransaction.add(MAIN_ID, m_fgm);
            // The token arrives asynchronously, possibly after the state has been saved. This
            // commit variant avoids the exception a plain commit would throw then.
            fgmTransaction.commitAllowingStateLoss();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    static class GetHTCTokenTask extends AsyncTask<Void, Void, String> {
        final SuggestFollowerActivity activity;

        GetHTCTokenTask(SuggestFollowerActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String token = null;
            AccountHelper accountHelper = new AccountHelper(activity.getApplicationContext());
            try {
                token = accountHelper.getHtcAuthToken(activity, false, null);
            } catch (OperationCanceledException e1) {
                e1.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            Log.d(TAG, String.format("onPostExecute(token empty? %s)", TextUtils.isEmpty(token)));
            super.onPostExecute(token);
            if (TextUtils.isEmpty(token)) {
                Log.e(TAG, "token is null or empty");
            }
            // The message is sent whatever the token is, and the handler decides between showing
            // the screen and finishing.
            Message tokenMsg = new Message();
            Bundle data = new Bundle();
            data.putString("HTCTOKEN", token);
            tokenMsg.setData(data);
            activity.mWatchAccMgrHandler.sendMessage(tokenMsg);
        }

    }
}
