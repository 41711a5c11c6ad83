/*
 * Hosts the AllParticipants fragment through a SingleFragmentHelper, which reports each fragment
 * change back into mFragment. On create, the fragment is started from the launching intent's
 * extras only if restoring saved state left the helper without a current fragment. It is restarted
 * unconditionally on a new intent or an OK activity result, and any other result closes the
 * activity. Touch events go first to the current fragment when it implements View.OnTouchListener
 * and fall back to the activity's default handling otherwise or when the fragment does not consume
 * them.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.AllParticipantsFragment;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentTag;
import com.htc.zero.fragment.helper.SingleFragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentChangeListener;

/**
 * Shows all participants
 */
public class AllParticipantsActivity extends Activity
{
    //============================================================
    // Log Tags
    //============================================================
    private static final String TAG =
        String.format( "[%s][%s]", AppValues.TAG, AllParticipantsActivity.class.getSimpleName() );

    private HtcConfigurationHelper mConfigHelper;

    private final int MAIN_ID = R.id.main_fragment;
    private FragmentHelper mFh = null;
    Fragment mFragment =null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The helper is built and given the saved state ahead of super.onCreate.
        mConfigHelper = new HtcConfigurationHelper( this );
        mConfigHelper.onActivityCreate( savedInstanceState );

        super.onCreate( savedInstanceState );

        mFh = new SingleFragmentHelper(this, MAIN_ID, new FragmentChangeListener(){
            @Override
            public void onFragmentChanged(Fragment fragment) {
                mFragment = fragment;
            }
        }, FragmentTag.AllParticipants);
        // Restoring comes before showFeedFragment, so after a rotation the restored fragment is
        // found and no duplicate is started.
        mFh.onRestoreInstanceState(savedInstanceState);

        // A window feature must be requested before any content view is set, hence this order.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        HtcConfigurationHelper.setContentViewCustomized( this, R.layout.layout_all_participants );

        HtcConfigurationHelper.setIMEWindowBackground( this, true );

        // A missing intent yields a null bundle, and the fragment starts with no arguments.
        Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
        showFeedFragment(false, bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mConfigHelper.onActivityResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any result other than RESULT_OK, including a cancel,
        // finishes the activity.
        if (resultCode == Activity.RESULT_OK) {
            showFeedFragment(true, null);
        } else {
            finish();
        }
    }

    private void showFeedFragment(boolean isForceSetFeed, Bundle bundle) {
        // Example: on first launch getCurrentFragment is null, so the fragment starts; after a
        // restore with isForceSetFeed false it is skipped; from onNewIntent it is true and
        // restarts with the new extras.
        if ((mFh != null) && (isForceSetFeed || (mFh.getCurrentFragment() == null))) {
            mFh.startFragment(FragmentTag.AllParticipants, bundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mFh != null) {
            mFh.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bConsumed =false;
        Fragment currentFragment;
        // currentFragment is assigned inside the condition and is only set when mFh is non-null.
        if ((mFh == null) || ((currentFragment = mFh.getCurrentFragment()) == null)) {
            bConsumed = super.onTouchEvent(event);
        } else if ((!(currentFragment instanceof View.OnTouchListener)) || (bConsumed = ((View.OnTouchListener)currentFragment).onTouch(currentFragment.getView(), event)) == false) {
            bConsumed = super.onTouchEvent(event);
        }
        return bConsumed;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showFeedFragment(true, intent.getExtras());
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");
        // Back is handled only by asking the current fragment, cast to AllParticipantsFragment,
        // for getResult.
        if (mFh != null) {
            ((AllParticipantsFragment)mFh.getCurrentFragment()).getResult();
        }
    }

}
