/*
 * Shows the privacy statement text in one of two modes chosen by the "KEY_FIRST_TIME_SETUP" launch
 * extra. In first-time setup mode the action bar is hidden and a footer offers cancel and confirm,
 * where confirm needs a network connection, sends a BI event and returns RESULT_OK to the caller.
 * Otherwise the action bar gets a title and back key and the footer is hidden. An
 * HtcConfigurationHelper is fed the activity's create and resume events around the normal
 * lifecycle calls.
 */
package com.htc.zero.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.widget.NetworkMonitorBaseActivity;

public class PrivacyStatementActivity extends NetworkMonitorBaseActivity {

    static final String TAG = String.format("[%s][%s]", AppValues.TAG, PrivacyStatementActivity.class.getSimpleName());

    private static int sWidth = 1080;
    private static int sHeight = 1701;

    private HtcFooter mFooter;
    private HtcFooterTextButton mBtnCancel, mBtnConfirm;
    private boolean mFirstTimeSetup;
    
    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The helper gets the saved state before super.onCreate runs, and onResume later calls the
        // same instance, so it has to be assigned here first.
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The extra defaults to false, so an intent without it gets the titled screen with the
        // footer hidden.
        mFirstTimeSetup = getIntent().getBooleanExtra("KEY_FIRST_TIME_SETUP", false);

        if (mFirstTimeSetup) {
            ActionBar actionBar = getActionBar();
            actionBar.hide();
        } else {
            setupApplicationBar();
        }

        // The layout is set after the action bar choice, and setupView must come after it because
        // it looks up views in this layout.
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.privacy_statement);

        setupView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mConfigHelper.onActivityResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupApplicationBar() {
        ActionBarHelper.setActionBarTitle(this, R.string.privacy_statement_title); 
        ActionBarHelper.enableBackKey(this, true);
    }

    private void setupView() {
        mFooter = (HtcFooter) findViewById(R.id.footer);
        mBtnCancel = (HtcFooterTextButton) findViewById(R.id.footer_button_negative);
        mBtnConfirm = (HtcFooterTextButton) findViewById(R.id.footer_button_positive);
        if (mFirstTimeSetup) { 
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No setResult here, so the caller receives the Activity default of
                    // RESULT_CANCELED.
                    finish();
                }

            });

            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline only a dialog is shown; the activity stays open with no result
                    // set, so the user can press confirm again.
                    if (!isNetworkConnected()) {
                        Log.d(TAG, "[mBtnConfirm][onClick]: network is not available");
                        NetworkTools.showNetworkDisconnectedDialog(PrivacyStatementActivity.this, false);
                    }else{
                        BiUtils.sendBiData("oobe", "privacy", "next");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                
            });
        } else {
            // Outside setup mode the footer is hidden, so the two button fields are looked up but
            // never get listeners.
            mFooter.setVisibility(View.GONE);
        }

        // The image is hidden in both modes.
        ImageView image = (ImageView)findViewById(R.id.zero_image);
        image.setVisibility(View.GONE);
        
        TextView title = (TextView)findViewById(R.id.zero_title);
        // The heading string is upper-cased through CommonUtils with the application context
        // before display.
        title.setText(CommonUtils.toUpperCase(getApplicationContext(), getString(R.string.privacy_statement_heading)));
        
        TextView content = (TextView)findViewById(R.id.zero_content);
        content.setText(R.string.privacy_statement_content);
        
    }
}
