/*
 * Lets the user pick clips for a project in a ContentPicker grid and returns the choice through an
 * OK or Cancel footer. The base onCreate calls createContentView and createBasePicker, so the
 * footer and mContentPicker exist before this class's onCreate continues. The pre-selection is
 * then seeded from saved state, from a sequential picker intent, or on first resume from the
 * input's pre-select URIs. Picks and menu creation keep the deselect-all item enabled only while
 * something is selected. On OK, the sequential flow returns the selected ids in the intent, and
 * any other flow calls save() on the picker. Each user action also sends a BI event under the
 * "clips" page.
 */
package com.htc.videohighlights;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.videohighlights.fragment.QuickTipsManager;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.BasePicker.PickerListener;
import com.htc.videohighlights.fragment.picker.ContentPicker;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.layout.MyFrameLayout;
import com.htc.videohighlights.util.ObbListenerHelper;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;

public class CollaboratorSelectActivity extends BasePickerActivity implements PageNameProvider {

    private static final String LOG_TAG = CollaboratorSelectActivity.class.getSimpleName();

    /**
     * Layout root built in createContentView; the footer is appended to it and the ContentPicker
     * is built over it.
     */
    private ViewGroup mContentView;
    /**
     * Ids restored from saved state. When set, onResume does not apply the input's pre-select URIs
     * over them.
     */
    private String[] mSelectedIds;

    ContentPicker mContentPicker;
    private QuickTipsManager mQuickTips;

    private Menu mMenu;

    private HtcFooterButton mDoneFooterButton;
    private HtcFooterButton mCancelFooterButton;
    private ObbListenerHelper mObbListenerHelper;
    /**
     * True when the activity was launched with the from_sequential_picker extra; in that case OK
     * returns ids instead of saving through the picker.
     */
    boolean mIsFromSequentialPicker = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Replaces the title that the base set from getTitle().
        mActionBarExt.updateTitleText(getString(R.string.select_content));
        mIsFromSequentialPicker = this.getIntent().getBooleanExtra("from_sequential_picker", false);
        // Saved ids take precedence over the intent. When none were saved, an empty array is
        // passed, so the picker gets an empty pre-selection rather than none.
        if (savedInstanceState != null) {
            mSelectedIds = savedInstanceState.getStringArray("SelectedIds");
            if (null != mSelectedIds) {
                // mContentPicker is already set here because super.onCreate called
                // createBasePicker.
                mContentPicker.setPreSelectIds(mSelectedIds);
            }  else {
                mContentPicker.setPreSelectIds(new String[] {});
            }
        } else if (mIsFromSequentialPicker) {
            // Only set this value when not restoring from a saved state
            String[] selectedIdTemp = this.getIntent().getStringArrayExtra("selected_id_from_sequential_picker");
            if (null != selectedIdTemp) {
                mContentPicker.setPreSelectIds(selectedIdTemp);
            } else {
                mContentPicker.setPreSelectIds(new String[] {});
            }
        }
        BiUtils.sendBiData("clips", "enter");

        mObbListenerHelper = new ObbListenerHelper(this);
    }

    public void onResume() {
        super.onResume();
        mQuickTips.onResume();
        // Applied once only, because mPreSelectUri is cleared afterwards; it is skipped when saved
        // ids were restored. The first URI is used as the scroll target.
        if (mPreSelectUri != null && mPreSelectUri.length > 0 && mSelectedIds == null) {
            mContentPicker.setInitScrollToID(mPreSelectUri[0]); // scroll to pre-select item in grid view
            mContentPicker.setPreSelectIds(mPreSelectUri);
            mPreSelectUri = null;
        }
        mObbListenerHelper.resume();
    }

    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent; the base passes the result to setContentView.
        mContentView = (ViewGroup)inflater.inflate(R.layout.vh_full_content_picker_overlay, null);
        setupFooterButton();
        mDoneFooterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns the launching intent itself as the result, with the extra added in the
                // sequential case.
                Intent resultIntent = getIntent();
                if (mIsFromSequentialPicker) {
                    resultIntent.putExtra("selected_id_from_content_picker", mContentPicker.getSelectedIds());
                } else {
                    mContentPicker.save();
                }
                CollaboratorSelectActivity.this.setResult(RESULT_OK, resultIntent);
                BiUtils.sendBiData("clips", "ok");
                finish();
            }
        });
        mCancelFooterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No result data is returned on cancel.
                CollaboratorSelectActivity.this.setResult(RESULT_CANCELED, null);
                BiUtils.sendBiData("clips", "cancel");
                finish();
            }
        });
        return mContentView;
    }

    private void setupFooterButton() {
        HtcFooter footerBar = new HtcFooter(this);
        footerBar.ReverseLandScapeSequence(true);
        mDoneFooterButton = new HtcFooterButton(this.getBaseContext());
        mDoneFooterButton.setText(android.R.string.ok);
        mDoneFooterButton.setGravity(Gravity.CENTER_HORIZONTAL);
        
        mCancelFooterButton = new HtcFooterButton(this.getBaseContext());
        mCancelFooterButton.setText(android.R.string.cancel);
        mCancelFooterButton.setGravity(Gravity.CENTER_HORIZONTAL);

        // Cancel is added to the footer before Done.
        footerBar.addView(mCancelFooterButton);
        footerBar.addView(mDoneFooterButton);
        mContentView.addView(footerBar);
    }

    protected BasePicker createBasePicker() {
        // Runs after setContentView, so findViewById can find the frame layout.
        configMyFrameLayout();
        mQuickTips = new QuickTipsManager(this, new Handler());
        // The QuickTipsManager is shared with the picker, and this activity resumes and pauses it.
        mContentPicker = new ContentPicker(this, mContentView, 4, mQuickTips);
        return mContentPicker;
    }
    
    @Override
    protected void onBackUpClick(View view) {
        BiUtils.sendBiData("clips", "back");
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout insets are recomputed before the picker redraws for the new configuration.
        configMyFrameLayout();
        mContentPicker.updateView();
        super.onConfigurationChanged(newConfig);
    }

    public void onPause(){
        super.onPause();
        this.mQuickTips.onPause();
        this.mObbListenerHelper.pause();
    }

    private void configMyFrameLayout() {
        MyFrameLayout myFrameLayout = (MyFrameLayout) findViewById(R.id.testover);
        if(null != myFrameLayout) {
            // Status bar and action bar insets are applied only from KitKat on; the navigation bar
            // inset is applied on every version.
            boolean inset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            myFrameLayout.setInsetStatusBar(inset);
            myFrameLayout.setInsetActionBar(inset);
            myFrameLayout.setInsetNavigationBar(true);
            myFrameLayout.adjustLayout();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean yes = true;
        // Back finishes the activity directly and sends a BI event; other keys go to the base,
        // which returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BiUtils.sendBiData("clips", "back");
            finish();
        } else {
            yes = super.onKeyDown(keyCode, event);
        }

        return yes;
    }

    protected PickerListener createPickerListener() {
        return new PickerListener() {
            @Override
            public void onSingleItemSelect(String ids, String names, Object... refs) {
                // Each single pick refreshes the enabled state of the deselect-all item.
                updatMenu();
            }
        };
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vh_contentpicker_menu, menu);
        mMenu = menu;

        MenuItem itemMenuItems = mMenu.findItem(R.id.menu_items);
        // Looks up a drawable by name in another package. getIdentifier returns 0 when it is
        // absent, which leaves the menu's own icon.
        int iconID = getResources().getIdentifier("zoe_icon_btn_menu_dark", "drawable", "com.htc.zero");
        Log.d(LOG_TAG, "[onCreateOptionsMenu] iconID: "+iconID);
        if(null!=itemMenuItems && iconID>0){
            itemMenuItems.setIcon(getResources().getDrawable(iconID));
        }
        updatMenu();

        return true;
    }

    /**
     * Only item_deselectall is changed: it is disabled when 0 items are selected and enabled when,
     * for example, 3 are. This does nothing before the menu has been created.
     */
    final void updatMenu() {
        if (this.mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                MenuItem item = mMenu.getItem(i);
                switch (item.getItemId()) {
                    case R.id.item_deselectall:
                        int selecteditemcount = mContentPicker.getSelecteditemCount();
                        if (0 == selecteditemcount) {
                            item.setEnabled(false);
                        } else {
                            item.setEnabled(true);
                        }
                        break;
                }
            }
        }
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean yes = true;
        switch (item.getItemId())
        {
            // Deselect-all clears the picker's selection; other items go to the base handler.
            case R.id.item_deselectall:
                mContentPicker.deselectAll();
                BiUtils.sendBiData("clips", "unselect_all");
                break;
            default:
                yes = super.onMenuItemSelected(featureId, item);
        }
        return yes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(LOG_TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            // Results for request code 1013 are handed to the picker; other codes are ignored.
            case 1013 : {
                mContentPicker.handleFullscreenResult(requestCode, resultCode, intent);
                break;
            }
            default:
            break;
        }
    }

    @Override
    protected void onStatusBarTap() {
        // Each status bar tap scrolls the grid back to the top.
        mContentPicker.scrollToTop();
    }

    @Override
    public void onLoadProjectSuccess() {
        // Dismisses the loading dialog on every successful load, including when the base left it
        // showing after applying saved settings.
        MainLoading.dismiss();
        Log.d(LOG_TAG,"[CollaboratorSelectActivity] onLoadProjectSuccess");
        updatMenu();
    }

    @Override
    public void onEmptyProjectError() {
        Log.d(LOG_TAG," onEmptyProjectError finish");
        // A failed load closes the picker without setting a result.
        finish();
    }

    @Override
    public String getPageName() {
        return "clips";
    }

    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Restored in onCreate under the same key.
        outState.putStringArray("SelectedIds", mContentPicker.getSelectedIds());
    }
}
