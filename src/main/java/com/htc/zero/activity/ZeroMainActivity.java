/*
 * Hosts the app's main screen: one fragment container run by ZeroMainFragmentHelper, which this
 * activity creates in onCreate and then feeds with saved state, activity results, back presses and
 * touch events. The page to show comes from each incoming intent, both at launch and in
 * onNewIntent, through launchTargetPage, and an intent flagged for sharing also forwards its data
 * as a video to another app. Orientation is locked to portrait at start and whenever the shown
 * fragment changes. On each resume, the font scale recorded at creation is compared with the
 * current one, and the activity recreates itself if they differ. A quick-tips manager follows
 * resume and pause, and a crash handler is set up in onCreate and cleared in onDestroy.
 */
package com.htc.zero.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;
import com.htc.lib1.cc.util.HtcWrapConfigurationUtil;
import com.htc.trimslow.R;
import com.htc.videohighlights.fragment.QuickTipsManager;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.ZeroMainFragmentHelper;
import com.htc.zero.logdata.NotificationHelper;
import com.htc.zero.pager.Finishable;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.ConfirmDeleteDraftDialog;
import com.htc.zero.utils.CrashHandler;
import com.htc.zero.view.TransparentStatusbarLayout;

public class ZeroMainActivity extends BaseActivity implements Finishable{

    static final String TAG = "[" + AppValues.TAG + "][" + ZeroMainActivity.class.getSimpleName() + "]";
    /**
     * Font scale read right after applyHtcFontscale and used as the baseline by
     * checkHtcFontscaleChanged on every resume; it stays 0 if the apply call throws before the
     * read.
     */
    private float mAfterFontScale;
    /**
     * View id handed to the fragment helper as the container for its fragments.
     */
    private final int MAIN_ID = R.id.main_fragment;
    /**
     * Null until onCreate builds it, which is why every later use checks for null first.
     */
    public ZeroMainFragmentHelper mFh = null;
    public TransparentStatusbarLayout mTransparentStatusbarLayout = null;
    private HtcConfigurationHelper mConfigHelper;
    private QuickTipsManager mQuickTips =  null;
    private Context mContext;

    /**
     * on create function.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        // The window feature has to be requested before any content view is set, so this comes
        // ahead of super.onCreate and setContentViewCustomized.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        applyHtcFontscale();
        // Every fragment change runs this listener, which reapplies the touch mode and the
        // portrait lock for the new fragment.
        mFh = new ZeroMainFragmentHelper(this, MAIN_ID, new FragmentHelper.FragmentChangeListener() {

            @Override
            public void onFragmentChanged(Fragment current) {
                setSlidingMenuTouchModeAbove(current);
                setRequestedOrientation(current);
            }

        });
        // Reads back the state that onSaveInstanceState wrote with mFh, so a recreated activity
        // keeps its fragment stack.
        mFh.onRestoreInstanceState(savedInstanceState);

        CommonUtils.DeviceType type = CommonUtils.getDeviceType();
        if (type == CommonUtils.DeviceType.nonHtc) {
            Log.d(TAG, "detect nonhtc device, show overlay message now");
            startActivity(new Intent(this, OverlayActivity.class));
            this.finish();
        }
        mTransparentStatusbarLayout = HtcConfigurationHelper.setContentViewCustomized(this, R.layout.main_fragment_view);
        HtcConfigurationHelper.setIMEWindowBackground(this, true);
        ActionBarHelper.setActionBarTitle(this, R.string.action_bar_title_feed);

        // Set up here and released by CrashHandler.clearInstance in onDestroy.
        CrashHandler.getInstance(this).init();

        // Runs after the content view is in place, so the MAIN_ID container exists when the first
        // fragment starts.
        initAcitivity();
        // The Handler is created on the main thread during onCreate and so is bound to the main
        // looper.
        mQuickTips = new QuickTipsManager(this, new Handler());
        if (savedInstanceState == null) {
            // An invitation stored by a link or by the install referrer is joined now.
            new NotificationHelper(this).joinStoredInvitation(this);
        }
    }

    protected void applyHtcFontscale() {
        try {
            // The returned flag is only logged; the value that matters is the fontScale read on
            // the next line.
            boolean applied = HtcWrapConfigurationUtil.applyHtcFontscale(this);
            mAfterFontScale = getResources().getConfiguration().fontScale;
            if(HtcBuildFlag.Htc_DEBUG_flag)
                Log.d(TAG, "applyHtcFontscale: applied=" + applied + " mAfterFontScale=" + mAfterFontScale);
        } catch(Exception e) {
        }
    }

    protected void checkHtcFontscaleChanged() {
        // Compares the current scale with mAfterFontScale; for example, 1.0 recorded and 1.15 now
        // gives changed, which recreates the activity.
        boolean changed = HtcWrapConfigurationUtil.checkHtcFontscaleChanged(this, mAfterFontScale);
        if(changed) {
            View view = this.getWindow().getDecorView();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if(HtcBuildFlag.Htc_DEBUG_flag)
                        Log.d(TAG, "checkHtcFontscaleChanged: recreating...");
                    ZeroMainActivity.this.recreate();
                }
            };
            // The recreate is posted to the decor view's next animation frame instead of running
            // inside onResume.
            view.postOnAnimation(runnable);
        }
    }

    private void setSlidingMenuTouchModeAbove() {
        setSlidingMenuTouchModeAbove(mFh == null ? null : mFh.getCurrentFragment());
    }
    final void setSlidingMenuTouchModeAbove(Fragment f) {
        // the touch mode is left unchanged
    }

    private void setRequestedOrientation() {
        setRequestedOrientation(mFh == null ? null : mFh.getCurrentFragment());
    }

    private void setRequestedOrientation(Fragment f) {
        // force portrait mode for every fragment
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        mConfigHelper.onActivityResume();
        if(mQuickTips != null) {
            mQuickTips.onResume();
        }
        // Runs last in onResume, after the configuration helper and quick tips have resumed.
        checkHtcFontscaleChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the delete-draft confirmation dialog whenever this screen is paused.
        ConfirmDeleteDraftDialog.dismiss();
        if(mQuickTips != null) {
            mQuickTips.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the helper only after super has handled them.
        if (mFh != null)
            mFh.onActiviytResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: orientation is locked before showHomeFragment starts the first page.
     */
    protected void initAcitivity() {
        setSlidingMenuTouchModeAbove();
        setRequestedOrientation();
        showHomeFragment();
    }

    private void showHomeFragment() {
        Intent intent = getIntent();
        launchTargetPage(intent);
    }

    @Override
    protected void onDestroy() {
        CrashHandler.clearInstance();
        CommonUtils.resetDateFormat();
        if(mQuickTips != null) {
            mQuickTips = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The helper writes into the same bundle that onCreate later hands to
        // mFh.onRestoreInstanceState.
        if (mFh != null)
            mFh.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The platform calls this only for touches no view consumed; the current fragment, if it
        // implements View.OnTouchListener, gets them first, with its own view.
        if (mFh == null) {
            return super.onTouchEvent(ev);
        } else {
            Fragment current = mFh.getCurrentFragment();
            if (current != null && current instanceof View.OnTouchListener) {
                // A true from the fragment ends handling, and a false falls back to the activity's
                // default.
                return ((View.OnTouchListener)current).onTouch(current.getView(), ev) ?
                        true : super.onTouchEvent(ev);
            } else {
                return super.onTouchEvent(ev);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "[onNewIntent] " + this);
        super.onNewIntent(intent);
        // Each new intent is routed through the same page selection as the first launch.
        launchTargetPage(intent);
    }

    /**
     * The target page comes from the "target-page" extra. With no match and no fragment shown yet,
     * the home page opens. With no match and a fragment already showing, as in onNewIntent, the
     * current page stays. An "instagram" intent also hands its video to Instagram.
     */
    private void launchTargetPage(Intent intent) {
        if (mFh != null) {
            String s = intent.getStringExtra("target-page");
            FragmentHelper.FragmentTag f;
            f = FragmentHelper.FragmentTag.forName(s);
            if (f == FragmentHelper.FragmentTag.Undefined && mFh.getCurrentFragment() == null)
                f = FragmentHelper.FragmentTag.NewHomePage;
            if (f != FragmentHelper.FragmentTag.Undefined) {
                // The whole extras bundle of the intent goes to the new fragment, which may be
                // null if the intent has none.
                mFh.startFragment(f, intent.getExtras());
            }
        }
        // DelayPostHelper's "downloaded" notification: the video (the data) goes to Instagram with its title.
        if (intent.getBooleanExtra("instagram", false)) {
            try {
                // ACTION_SEND is limited to one package, so when it is absent startActivity throws
                // ActivityNotFoundException, which is only logged.
                startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.instagram.android").setType("video/*")
                        .putExtra(Intent.EXTRA_STREAM, intent.getData())
                        .putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("instagram_title")));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "Instagram is not installed.", e);
            }
            // Removing the flag means a later read of this same Intent object does not share the
            // video a second time.
            intent.removeExtra("instagram");
        }
    }

    /**
     * Returns null before onCreate has built the helper.
     */
    public FragmentHelper getFragmentHelper() {
        return mFh;
    }

    /**
     * Drops the pages opened over the home page and shows it again.
     */
    public void showNearestLevelOneFragment() {
        if (mFh != null) {
            // Starts the home page with no extras.
            mFh.startFragment(FragmentHelper.FragmentTag.NewHomePage, null);
        }
    }

    /**
     * Points the quick tip at a menu item's button, such as the cast button of a share page. The
     * tip shows until the user dismisses it once.
     */
    public void addQuickTipsAtMenuItem(MenuItem item) {
        // Without an action view on the item no tip is set up; "quick_tip_cast" is the key passed
        // alongside the tip text.
        if (mQuickTips != null && item != null && item.getActionView() != null) {
            mQuickTips.init(item.getActionView(), getString(R.string.quick_tip_cast), "quick_tip_cast", false);
        }
    }

    /**
     * Like setSlidingMenuTouchModeAbove, this does nothing: the home screen has no sliding menu.
     */
    public void enableSlidingButton() {
    }

    @Override
    public void finishCurrent() {
        // Goes through onBackPressed so the fragment helper gets the first chance to pop a page
        // before the activity finishes.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if(mFh != null) {
            // When the helper returns true, the activity stays open; otherwise default back
            // handling runs.
            if(mFh.onBackPressed()) { // if return true, then consume the back key event
                return;
            }
        }
        super.onBackPressed(); // if return false, then go through super.
    }
}
