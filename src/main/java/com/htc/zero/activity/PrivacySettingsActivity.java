/*
 * Screen for choosing between the PRIVATE and PUBLIC privacy settings, with two modes picked by
 * the KEY_FIRST_TIME_SETUP extra. In first-time setup the list starts at PUBLIC and row taps
 * change only the local choice. The footer's Next button sends that choice, and Back cancels. In
 * the other mode the footer is hidden, the stored setting is first loaded from the server, and
 * each row tap sends the new value at once. All server work runs in the async tasks, which report
 * back through mAdapter.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.ActionBarHelper;

public class PrivacySettingsActivity extends Activity {

    static final String TAG = String.format("[%s][%s]",
            AppValues.TAG,
            PrivacySettingsActivity.class.getSimpleName());
    
    private HtcFooterTextButton mBtnBack;
    private HtcFooterTextButton mBtnNext;
    private HtcFooter mFooter;
    private HtcListView mListViewSettings;
    /**
     * Set to this activity in onCreate. The result listeners check it before showing server
     * dialogs.
     */
    Context mContext;
    /**
     * Created in setupListViewAdapter. The tasks and the Next button read and update the choice
     * through it.
     */
    PrivacySettingsActivity$PrivacySettingsBaseAdapter mAdapter;
    /**
     * Read once from the launching intent. It defaults to false when the extra is missing.
     */
    boolean mFirstTimeSetup;
    
    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        mFirstTimeSetup = getIntent().getBooleanExtra("KEY_FIRST_TIME_SETUP", false);
        
        setupApplicationBar();
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.privacy_settings_view);
        setupView();

        // In first-time setup no profile is fetched, and the adapter keeps its PUBLIC default.
        if (!mFirstTimeSetup) {
            beginToGetMyProfile();
        }
    }
    
    @Override
    public void onResume() {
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
        ActionBarHelper.setActionBarTitle(this, R.string.privacy_settings);
        ActionBarHelper.enableBackKey(this, true);
    }

    private void setupView() {
        mListViewSettings = (HtcListView)findViewById(R.id.privacy_settings_listview);
        
        mFooter = (HtcFooter)findViewById(R.id.privacy_footer);
        mBtnBack = (HtcFooterTextButton)findViewById(R.id.privacy_btn_back);
        mBtnNext = (HtcFooterTextButton)findViewById(R.id.privacy_btn_next);
        if (mFirstTimeSetup) {
            mBtnBack.setOnClickListener(new PrivacySettingsActivity$OnBackClickListener(this));
            mBtnNext.setOnClickListener(new PrivacySettingsActivity$OnNextClickListener(this));
        } else {
            mFooter.setVisibility(View.GONE);
        }
        
        // The header is added before setAdapter is called, which is the order ListView has
        // required for header views.
        setupListViewHeader();
        setupListViewAdapter();
    }
    
    private void setupListViewHeader() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.caption_size_without_padding, null);
        ((TextView)view.findViewById(R.id.list_head_text)).setText(R.string.privacy_settings_sub_title);
        
        // Passing false for isSelectable keeps the header row from reacting to taps.
        mListViewSettings.addHeaderView(view, null, false);
    }
    
    private void setupListViewAdapter() {
        if (mFirstTimeSetup) {
            mAdapter = new PrivacySettingsActivity$FirstTimeSetupAdapter(this);
        } else {
            mAdapter = new PrivacySettingsActivity$InvokeAPIToSetPrivacyAdapter(this);
        }
        mListViewSettings.setAdapter(mAdapter);
    }

    private void beginToGetMyProfile() {
        new PrivacySettingsActivity$GetMyProfileAsyncTask(this).execute();
    }
    
    /**
     * Each call starts a new task. It is package-visible so the Next button and the row click
     * listener can reach it.
     */
    final void beginToSetPrivacy(PrivacySettingsActivity$Privacy privacyToSet) {
        new PrivacySettingsActivity$SetPrivacyAsyncTask(this, privacyToSet).execute();
    }
}
