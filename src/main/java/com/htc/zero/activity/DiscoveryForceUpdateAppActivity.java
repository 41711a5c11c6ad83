/*
 * Reuses the discovery layout as a force-update screen. onCreate reads the HIDE_CLOSE_BUTTON
 * extra, hides the action bar and sets the content view with the plain overload, then setupView
 * binds the DiscoveryView. The sign-in button is always hidden, and only the close and
 * check-it-out listeners are attached. Check-it-out launches an app update. Both listeners end
 * through finishDiscovery with RESULT_CANCELED.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.view.DiscoveryView;

public class DiscoveryForceUpdateAppActivity extends Activity {

    private static final String TAG = "[" + AppValues.TAG + "][" + DiscoveryForceUpdateAppActivity.class.getSimpleName() + "]";
    private HtcConfigurationHelper mConfigHelper;
    private DiscoveryView mDiscoveryView;
    private boolean mHideCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        mHideCloseButton = getIntent().getBooleanExtra("HIDE_CLOSE_BUTTON", false);

        getActionBar().hide();
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.activity_main);

        setupView();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // There is no sign-in check here, unlike DiscoveryActivity's onResume; button visibility
        // is set once in setupView and not changed afterward.
        mConfigHelper.onActivityResume();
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

    private void setupView() {
        mDiscoveryView = (DiscoveryView)findViewById(R.id.activity_main_content);
        mDiscoveryView.setupView(this);

        // 1: sign-in button
        mDiscoveryView.setButtonVisibility(1, View.GONE);

        // 0: close button
        if (mHideCloseButton)
            mDiscoveryView.setButtonVisibility(0, View.GONE);
        mDiscoveryView.setOnCloseClickListener(new DiscoveryForceUpdateAppActivity$OnCloseClickListener(this));
        mDiscoveryView.setOnCheckItOutClickListener(new DiscoveryForceUpdateAppActivity$OnCheckItOutClickListener(this));
    }

    /**
     * Package-private and final so both listener classes can call it; each of them passes
     * RESULT_CANCELED.
     */
    final void finishDiscovery(int result) {
        setResult(result);
        finish();
    }

}
