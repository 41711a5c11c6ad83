/*
 * Starts fragments for only one screen, chosen by the tag given at construction. startFragment
 * ignores any other tag, and it also does nothing while the activity is missing or finishing or
 * there is no fragment manager. For the allowed tag, it creates a new fragment instance and gives
 * it the bundle as arguments. It then replaces the container view's content with it, under the
 * tag's name, and reports the new fragment to the change listener.
 */
package com.htc.zero.fragment.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.AllParticipantsFragment;
import com.htc.zero.fragment.DiscoverFragment;
import com.htc.zero.fragment.HomePageFragment;
import com.htc.zero.fragment.PostingFeedPlayFragment;
import com.htc.zero.fragment.ProfileFragment;
import com.htc.zero.fragment.ZeroFeedFragment;

public class SingleFragmentHelper extends FragmentHelper {
    private static final String TAG = String.format("[%s][%s]", AppValues.TAG, SingleFragmentHelper.class.getSimpleName());

    private FragmentTag mSpecifiedFragmentTag = null;

    public SingleFragmentHelper(Activity activity, int viewId, FragmentChangeListener changeEvent, FragmentTag specifiedTag) {
        super(activity, viewId, changeEvent);
        mActivity = activity;

        mSpecifiedFragmentTag = specifiedTag;
    }

    @Override
    public void startFragment(FragmentTag tag, Bundle bundle, Object... objs) {
        // Enum tags are compared by identity; any tag other than the one fixed at construction is
        // silently dropped.
        if (mActivity != null && !mActivity.isFinishing() && mFm != null && tag != null && mSpecifiedFragmentTag == tag) {
            int viewId = mContainerViewId;
            String tagString = tag.name();
            Fragment fragment = null;
            switch (tag) {
            case NewHomePage:
                fragment = new HomePageFragment();
                break;
            case ZeroFeed:
                fragment = new ZeroFeedFragment();
                break;
            case Discover:
                fragment = new DiscoverFragment();
                break;
            case Profile:
                fragment = new ProfileFragment();
                break;
            case PostingFeedPlay:
                fragment = new PostingFeedPlayFragment();
                break;
            case AllParticipants:
                fragment = new AllParticipantsFragment();
                break;
            // Tags not listed here leave the fragment null, so no transaction is started.
            default:
                break;
            }
            if (fragment != null) {
                FragmentTransaction ft = mFm.beginTransaction();
                if (ft != null) {
                    mFragment = fragment;
                    mFragment.setArguments(bundle);
                    // commitAllowingStateLoss lets the replacement go through even after the
                    // activity saved its state, at the cost that it can be lost on restore.
                    ft.replace(viewId, mFragment, tagString).commitAllowingStateLoss();
                    if (mListener != null) {
                        // The listener is told as soon as the commit is scheduled, before the
                        // transaction has necessarily been executed.
                        mListener.onFragmentChanged(mFragment);
                    }
                }
            }
        }
    }
}
