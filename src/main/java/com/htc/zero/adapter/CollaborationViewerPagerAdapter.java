/*
 * Supplies the three fragments of a collaboration viewer pager (clips at position 0, remixes at 1,
 * collaborators at 2). A page shows a LoadingFragment placeholder until its load*Complete method
 * reports success. Each completion call records a flag and posts notifyDataSetChanged.
 * getItemPosition then tells the pager to drop placeholders, and getItem builds the real fragment
 * in their place. onSaveInstanceState and onRestoreInstanceState carry the created fragments
 * across recreation through the FragmentManager. A restored bundle forces every page to be rebuilt
 * until all three loads have completed.
 */
package com.htc.zero.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.view.viewpager.HtcFragmentStatePagerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.CollaborationViewerClipsFragment;
import com.htc.zero.fragment.CollaborationViewerCollaboratorsFragment;
import com.htc.zero.fragment.CollaborationViewerFragment;
import com.htc.zero.fragment.CollaborationViewerRemixesFragment;
import com.htc.zero.fragment.LoadingFragment;
import com.htc.zero.listener.OnPageItemCreatedListener;

public class CollaborationViewerPagerAdapter extends HtcFragmentStatePagerAdapter {
    static final String TAG = "[" + AppValues.TAG + "]["
            + CollaborationViewerPagerAdapter.class.getSimpleName() + "]";
    private FragmentManager mFragmentManager = null;
    private Fragment mCollaborationViewerClipsFragment = null;
    private Fragment mCollaborationViewerRemixesFragment = null;
    private Fragment mCollaborationViewerCollaboratorsFragment = null;
    private OnPageItemCreatedListener mOnPageItemCreatedListener = null;
    /**
     * Non-null only between onRestoreInstanceState and the update in which all three completion
     * flags are true; while set, getItemPosition rebuilds every page.
     */
    Bundle mSavedInstanceState = null;

    /**
     * Completion flags read by getItem; while a flag is false, that page gets a LoadingFragment.
     */
    boolean mClipsComplete = false;
    boolean mRemixComplete = false;
    boolean mCollaboratorsComplete = false;

    /**
     * Owning fragment that supplies tab count and titles and whose activity runs page refreshes.
     */
    CollaborationViewerFragment mFragment;

    public CollaborationViewerPagerAdapter(FragmentManager fm, CollaborationViewerFragment fragment) {
        super(fm);
        mFragmentManager = fm;
        mFragment = fragment;
    }

    @Override
    public int getPageCount(int totalcount) {
        return mFragment.getTabCount(totalcount);
    }

    @Override
    public Fragment getItem(int position) {
        // Each case creates a fragment only when its field is null or still a LoadingFragment, so
        // once a real fragment exists it is kept even if its flag later turns false. The listener
        // hears about every newly built fragment, placeholders included. Positions outside 0..2
        // return null.
        switch (position) {
            case 0:
                if (mCollaborationViewerClipsFragment == null
                        || mCollaborationViewerClipsFragment instanceof LoadingFragment) {
                    if (mClipsComplete) {
                        mCollaborationViewerClipsFragment = new CollaborationViewerClipsFragment();
                    } else {
                        mCollaborationViewerClipsFragment = new LoadingFragment();
                    }
                    if (mOnPageItemCreatedListener != null) {
                        mOnPageItemCreatedListener.onPageItemCreated(mCollaborationViewerClipsFragment, position);
                    }
                }
                return mCollaborationViewerClipsFragment;
            case 1:
                if (mCollaborationViewerRemixesFragment == null
                        || mCollaborationViewerRemixesFragment instanceof LoadingFragment) {
                    if (mRemixComplete) {
                        mCollaborationViewerRemixesFragment = new CollaborationViewerRemixesFragment();
                    } else {
                        mCollaborationViewerRemixesFragment = new LoadingFragment();
                    }
                    if (mOnPageItemCreatedListener != null) {
                        mOnPageItemCreatedListener.onPageItemCreated(mCollaborationViewerRemixesFragment, position);
                    }
                }
                return mCollaborationViewerRemixesFragment;
            case 2:
                if (mCollaborationViewerCollaboratorsFragment == null
                        || mCollaborationViewerCollaboratorsFragment instanceof LoadingFragment) {
                    if (mCollaboratorsComplete) {
                        mCollaborationViewerCollaboratorsFragment = new CollaborationViewerCollaboratorsFragment();
                    } else {
                        mCollaborationViewerCollaboratorsFragment = new LoadingFragment();
                    }
                    if (mOnPageItemCreatedListener != null) {
                        mOnPageItemCreatedListener.onPageItemCreated(mCollaborationViewerCollaboratorsFragment,
                                position);
                    }
                }
                return mCollaborationViewerCollaboratorsFragment;
            default:
                return null;
        }
    }

    /**
     * Returning POSITION_NONE for a placeholder makes the pager discard it on notifyDataSetChanged
     * and call getItem again, which then builds the real fragment if its flag is set. Real
     * fragments stay in place unless a restored bundle is pending.
     */
    @Override
    public int getItemPosition(Object object) {
        // -2: position none (recreate), -1: position unchanged
        if (object instanceof LoadingFragment || mSavedInstanceState != null)
            return -2;
        return -1;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragment.getTabTitle(position);
    }

    /**
     * Each load*Complete call records its flag and refreshes the pager; passing false keeps or
     * recreates the placeholder for a page that has no real fragment yet.
     */
    public void loaClipsComplete(boolean success) {
        mClipsComplete = success;
        updatePages();
    }

    public void loadRemixComplete(boolean success) {
        mRemixComplete = success;
        updatePages();
    }

    public void loadCollaboratorsComplete(boolean success) {
        mCollaboratorsComplete = success;
        updatePages();
    }

    /**
     * The refresh runs on the UI thread and is skipped when the activity is null or finishing, or
     * when the owning fragment is detached. Activity.runOnUiThread runs the runnable at once when
     * already on the UI thread. Called from another thread, the runnable is queued instead, so the
     * saved-state reset below may happen before the refresh runs.
     */
    private void updatePages() {
        if (mFragment != null) {
            Activity activity = mFragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!mFragment.isDetached()) {
                                notifyDataSetChanged();
                            }
                        } catch (IllegalStateException e) {
                            // An IllegalStateException from the pager during the refresh is logged
                            // and swallowed rather than allowed to crash the UI.
                            Log.d(TAG,
                                    "HtcViewPager try to update a remove view, catch its exception before it fix it");
                        }
                    }
                });
                // The restored-state mode ends only after all three pages have loaded; until then
                // every refresh recreates each page.
                if (mClipsComplete && mRemixComplete && mCollaboratorsComplete) {
                    mSavedInstanceState = null;
                }
            }
        }
    }

    /**
     * Stores each existing fragment under its page class's canonical name; a placeholder, if
     * present, is saved under that same key. Each put is guarded on its own, so a failure (for
     * example, a fragment not held by the manager) skips only that page.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mCollaborationViewerClipsFragment != null) {
            try {
                mFragmentManager.putFragment(outState,
                        CollaborationViewerClipsFragment.class.getCanonicalName(), mCollaborationViewerClipsFragment);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[onSaveInstanceState] Ex when saving mCollaborationViewerClipsFragment.", ex);
            }
        }

        if (mCollaborationViewerRemixesFragment != null) {
            try {
                mFragmentManager.putFragment(outState,
                        CollaborationViewerRemixesFragment.class.getCanonicalName(), mCollaborationViewerRemixesFragment);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[onSaveInstanceState] Ex when saving mFollowingFragment.", ex);
            }
        }

        if (mCollaborationViewerCollaboratorsFragment != null) {
            try {
                mFragmentManager.putFragment(outState,
                        CollaborationViewerCollaboratorsFragment.class.getCanonicalName(), mCollaborationViewerCollaboratorsFragment);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[onSaveInstanceState] Ex when saving mFollowersFragment.", ex);
            }
        }
    }

    /**
     * Keeps the bundle so getItemPosition forces rebuilds, then reattaches each saved fragment; a
     * missing key or null result leaves the field unchanged. The debug logs print the field's
     * previous value before it is replaced.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Fragment fragment;
        if (savedInstanceState != null) {
            mSavedInstanceState = savedInstanceState;
            try {
                fragment = mFragmentManager.getFragment(savedInstanceState,
                        CollaborationViewerClipsFragment.class.getCanonicalName());
                if (fragment != null) {
                    Log.d(TAG,
                            "[CollaborationViewerPagerAdapterAdapter][onRestoreInstanceState] Assign mCollaborationViewerClipsFragment="
                            + mCollaborationViewerClipsFragment + ".");
                    mCollaborationViewerClipsFragment = fragment;
                }
            } catch (IllegalStateException ex) {
                Log.w(
                        TAG,
                        "[CollaborationViewerPagerAdapterAdapter][onRestoreInstanceState] Ex when restore mVideosFragment.",
                        ex);
            }
            try {
                fragment = mFragmentManager.getFragment(savedInstanceState,
                        CollaborationViewerRemixesFragment.class.getCanonicalName());
                if (fragment != null) {
                    Log.d(
                            TAG,
                            "[CollaborationViewerPagerAdapterAdapter][onRestoreInstanceState] Assign mCollaborationViewerRemixesFragment="
                            + mCollaborationViewerRemixesFragment + ".");
                    mCollaborationViewerRemixesFragment = fragment;
                }
            } catch (IllegalStateException ex) {
                Log.w(
                        TAG,
                        "[CollaborationViewerPagerAdapterAdapter][onRestoreInstanceState] Ex when restore mCollaborationViewerRemixesFragment.",
                        ex);
            }
            try {
                fragment = mFragmentManager.getFragment(savedInstanceState,
                        CollaborationViewerCollaboratorsFragment.class.getCanonicalName());
                if (fragment != null) {
                    Log.d(
                            TAG,
                            "[CollaborationViewerPagerAdapterAdapter][onRestoreInstanceState] Assign mCollaborationViewerCollaboratorsFragment="
                            + mCollaborationViewerCollaboratorsFragment + ".");
                    mCollaborationViewerCollaboratorsFragment = fragment;
                }
            } catch (IllegalStateException ex) {
                Log.w(
                        TAG,
                        "[CollaborationViewerPagerAdapterAdapter][onRestoreInstanceState] Ex when restore mCollaborationViewerCollaboratorsFragment.",
                        ex);
            }
        }
    }

    /**
     * Only fragments created by getItem after this call are reported; fragments restored from a
     * bundle are never passed to the listener.
     */
    public void setOnPageItemCreatedListener(OnPageItemCreatedListener listener) {
        mOnPageItemCreatedListener = listener;
    }
}
