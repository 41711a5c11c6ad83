/*
 * Full-screen activity hosting NonHtcMessageFragment in its overlay container, with the action bar
 * hidden and no status or action bar insets. Font scale and theme are applied before
 * super.onCreate; on each resume the screen is set full screen, a font-scale change may recreate
 * it, and the fragment is looked up by tag and added only when absent. Back closes it with a
 * cancelled result.
 */
package com.htc.zero.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.htc.trimslow.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.NonHtcMessageFragment;

public class OverlayActivity extends BaseActivity {

    private static final String TAG = new StringBuilder("[").append(AppValues.TAG)
            .append("][").append(OverlayActivity.class.getSimpleName())
            .append("]").toString();

    private Fragment mFragment;
    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        getActionBar().hide();
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.activity_notification_overlay, false, false, null);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "++ onResume");
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mConfigHelper.onActivityResume();

        Log.d(TAG, "initFragment " + NonHtcMessageFragment.class.getSimpleName());
        // Reusing the tagged fragment keeps repeated resumes and recreation from adding a second
        // copy; commitAllowingStateLoss lets the commit go through even after state has been
        // saved.
        Fragment fragment = getFragmentManager().findFragmentByTag("tag_fragment");
        if (fragment != null) {
            mFragment = fragment;
        } else {
            FragmentTransaction fm = getFragmentManager().beginTransaction();
            mFragment = Fragment.instantiate(this, NonHtcMessageFragment.class.getName());
            fm.replace(R.id.overlay_container, mFragment, "tag_fragment");
            fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fm.commitAllowingStateLoss();
        }

        if (mFragment == null) {
            Log.d(TAG, "initFragment, still null");
        }

        Log.d(TAG, "-- onResume");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        setResult(RESULT_CANCELED);
        finish();
    }
}
