/*
 * Shows a discovery screen built on a DiscoveryView and hands a result back to whoever started it.
 * onCreate sends an "enter" event, reads the HIDE_CLOSE_BUTTON extra, hides the action bar and
 * sets a layered theme background. After that, setupView binds the view and its three click
 * listeners. Each onResume checks again whether an account name is stored and shows either the
 * sign-in button or the check-it-out button. The close, sign-in and check-it-out listeners and the
 * back key all leave through finishDiscovery, which sets the result and finishes.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.view.DiscoveryView;

public class DiscoveryActivity extends Activity {

    private static final String TAG = "[" + AppValues.TAG + "][" + DiscoveryActivity.class.getSimpleName() + "]";
    private HtcConfigurationHelper mConfigHelper;
    /**
     * Package-private so the three listener classes can read the max page when they build their
     * events.
     */
    DiscoveryView mDiscoveryView;
    private boolean mHideCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        BiUtils.sendBiData("oobe", "discovery", "enter");
        mHideCloseButton = getIntent().getBooleanExtra("HIDE_CLOSE_BUTTON", false);

        getActionBar().hide();
        Drawable[] layers = new Drawable[2];
        layers[0] = getResources().getDrawable(R.drawable.theme_background);
        layers[1] = new ColorDrawable(Color.TRANSPARENT);
        LayerDrawable layerdrawable = new LayerDrawable(layers);
        // Layer 0 is the theme background at full size; layer 1 is a transparent color inset from
        // the top by the status bar height.
        layerdrawable.setLayerInset(1, 0, HtcConfigurationHelper.getStatusBarHeight(this), 0, 0);
        layerdrawable.setId(0, 2131689724);
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.activity_main, true, false, layerdrawable);

        setupView();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mConfigHelper.onActivityResume();

        // 1: sign-in button, 2: check-it-out button
        if (isAlreadySignIn()) {
            // Runs on every resume rather than once in onCreate, so an account added while the
            // screen was paused swaps sign-in for check-it-out.
            mDiscoveryView.setButtonVisibility(1, View.GONE);
            mDiscoveryView.setButtonVisibility(2, View.VISIBLE);
        } else {
            mDiscoveryView.setButtonVisibility(1, View.VISIBLE);
            mDiscoveryView.setButtonVisibility(2, View.GONE);
        }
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
        // Back gives the same RESULT_CANCELED as the close button, but unlike that listener it
        // sends no event.
        finishDiscovery(RESULT_CANCELED);
    }

    private void setupView() {
        mDiscoveryView = (DiscoveryView)findViewById(R.id.activity_main_content);
        // The listeners are attached only after setupView, so every button handler is in place
        // once onCreate returns.
        mDiscoveryView.setupView(this);

        // 0: close button
        if (mHideCloseButton)
            mDiscoveryView.setButtonVisibility(0, View.GONE);
        mDiscoveryView.setOnCloseClickListener(new DiscoveryActivity$OnCloseClickListener(this));
        mDiscoveryView.setOnSignInClickListener(new DiscoveryActivity$OnSignInClickListener(this));
        mDiscoveryView.setOnCheckItOutClickListener(new DiscoveryActivity$OnCheckItOutClickListener(this));
    }

    /**
     * Builds a new AccountHelper on each call; TextUtils.isEmpty treats both a null and an empty
     * account name as not signed in.
     */
    private boolean isAlreadySignIn() {
        AccountHelper accountHelper = new AccountHelper(this);
        String accountName = accountHelper.getHTCAccountName();
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Package-private and final so the listener classes can end the activity with the result code
     * they choose.
     */
    final void finishDiscovery(int result) {
        setResult(result);
        finish();
    }

}
