/*
 * Hosts a single fragment chosen by the key_firstrun_mode extra: FirstRunFragment when it is true
 * and DownloadMessageFragment otherwise. onCreate reads the flag, hides the action bar and sets
 * the content view, but the fragment is attached in onResume under the tag "tag_fragment". Each
 * resume first looks that tag up, so a fragment that is already attached, including one restored
 * after recreation, is reused and no second copy is added. Back finishes with RESULT_CANCELED.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.DownloadMessageFragment;
import com.htc.zero.fragment.FirstRunFragment;

public class DownloadMessageActivity extends Activity {

    private static final String TAG = "[" + AppValues.TAG + "][" + DownloadMessageActivity.class.getSimpleName() + "]";
    private Fragment mFragment;
    private HtcConfigurationHelper mConfigHelper;

    private boolean mIsFirstRunMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        mIsFirstRunMode = getIntent().getBooleanExtra("key_firstrun_mode", false);
        getActionBar().hide();
        HtcConfigurationHelper.setContentViewCustomized(this, 2130903059, false, false, null);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "++ onResume");
        super.onResume();
        // Requests fullscreen on every resume, not only at creation, which hides the status bar
        // each time the activity comes back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mConfigHelper.onActivityResume();

        Class<? extends Fragment> theFragment;
        if (mIsFirstRunMode)
            theFragment = FirstRunFragment.class;
        else
            theFragment = DownloadMessageFragment.class;
        Log.d(TAG, "initFragment " + theFragment.getSimpleName());

        // An existing fragment under the tag is kept as it is, even if the current mode flag would
        // pick the other class.
        Fragment fm = getFragmentManager().findFragmentByTag("tag_fragment");
        if (fm != null) {
            mFragment = fm;
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            mFragment = Fragment.instantiate(this, theFragment.getName());
            transaction.replace(2131755189, mFragment, "tag_fragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // but the transaction may then be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }

        // Only logs when no fragment was obtained; nothing else reacts to this case.
        if (mFragment == null) {
            Log.d(TAG, "initFragment, still null");
        }
        Log.d(TAG, "-- onResume");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        setResult(RESULT_CANCELED);
        finish();
    }
}
