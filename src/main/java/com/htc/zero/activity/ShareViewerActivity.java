/*
 * Shows the share viewer by placing a ShareViewerLayoutFragment into the main container and
 * passing the launching intent's extras to it as arguments. HtcConfigurationHelper is fed the
 * lifecycle events at creation and resume, and in portrait it also sets the layout.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.ShareViewerLayoutFragment;

public class ShareViewerActivity extends Activity {
    private static final String TAG = "["+AppValues.TAG+"][" +
            ShareViewerActivity.class.getSimpleName() + "]";
    private final int MAIN_ID = com.htc.zero.R.id.main;
    private Fragment m_fgm;
    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The helper gets the saved state before super.onCreate, so it can act before the
        // framework restores anything.
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(saveInstanceState);
        super.onCreate(saveInstanceState);
        final Configuration configuration = getResources().getConfiguration();
        // Portrait goes through the helper's customized content view; every other orientation uses
        // the plain setContentView.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            HtcConfigurationHelper.setContentViewCustomized(this, R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Only on first creation. On recreation the FragmentManager restores the existing fragment
        // from saved state, so adding one here would stack a second copy.
        if (saveInstanceState == null) {
            m_fgm = new ShareViewerLayoutFragment();
            FragmentManager fmm = getFragmentManager();

            if (null != fmm) {
                FragmentTransaction fm = fmm.beginTransaction();
                if (m_fgm != null && fm != null) {
                    Bundle extras = getIntent().getExtras();
                    // Falls back to an empty Bundle, so the fragment never receives null
                    // arguments.
                    m_fgm.setArguments(extras == null ? new Bundle() : getIntent().getExtras());
                    if (getIntent().getExtras() == null) {
                        Log.d(TAG, "extra is null for some reason");
                    }
                    fm.replace(MAIN_ID, m_fgm);
                    // Allows the commit even if state was already saved, accepting that this
                    // transaction could be lost instead of throwing.
                    fm.commitAllowingStateLoss();
                }
            }
        } else {
            Log.d(TAG, "saveInstanceState is not null!");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mConfigHelper.onActivityResume();
    }

}
