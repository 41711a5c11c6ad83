/*
 * Supplies the three pages of a profile screen (videos, following and followers) as cached
 * fragments, and gates the two follow pages on four load flags. Each loadXComplete call stores its
 * flag and recomputes mFollowComplete. Once all four flags are true, it posts
 * FollowInfoRefreshRunnable and PagesUpdateRunnable to the UI thread, and a later getItem call
 * swaps the LoadingFragment placeholders for the real follow fragments. Page fragments are saved
 * and restored through the FragmentManager, keyed by class name. A restored state keeps
 * getItemPosition returning -2 until the follow data completes.
 */
package com.htc.zero.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.view.viewpager.HtcFragmentStatePagerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.LoadingFragment;
import com.htc.zero.fragment.ProfileFollowersFragment;
import com.htc.zero.fragment.ProfileFollowingFragment;
import com.htc.zero.fragment.ProfileFragment;
import com.htc.zero.fragment.ProfileVideosFragment;

public class ProfilePagerAdapter extends HtcFragmentStatePagerAdapter {
    static final String TAG = "[" + AppValues.TAG + "][" + ProfilePagerAdapter.class.getSimpleName() + "]";
    /**
     * Non-null only between onRestoreInstanceState and the next complete follow load; while set,
     * getItemPosition returns -2 for every page.
     */
    Bundle mSavedInstanceState = null;
    boolean mVideoComplete = false;
    boolean mFollowingComplete = false;
    boolean mFollowerComplete = false;
    /**
     * These four flags are set by the loadXComplete methods; mFollowComplete is their conjunction
     * and decides whether pages 1 and 2 get real fragments or loading placeholders.
     */
    boolean mFollowStatusComplete = false;
    boolean mMyProfileComplete = false;
    boolean mFollowComplete = false;
    private com.htc.zero.listener.OnPageItemCreatedListener mOnPageItemCreatedListener = null;
    /**
     * The host fragment supplies arguments, tab titles and the activity used for UI-thread posts;
     * the two runnables read this field directly.
     */
    ProfileFragment mFragment;
    private FragmentManager mFragmentManager = null;
    private Fragment mVideosFragment = null;
    private Fragment mFollowingFragment = null;
    private Fragment mFollowersFragment = null;

    public ProfilePagerAdapter(FragmentManager fm, ProfileFragment fg) {
        super(fm);
        this.mFragmentManager = fm;
        this.mFragment = fg;
    }

    /**
     * Pages are built lazily and cached. Page 0 is created once, while pages 1 and 2 are recreated
     * only while null or still a LoadingFragment. After the follow data completes, the next call
     * for such an index replaces the placeholder and later calls reuse the real fragment. Any
     * other index returns null.
     */
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            case 0:
                if (this.mVideosFragment == null) {
                    this.mVideosFragment = new ProfileVideosFragment();
                    // the videos of the profile's account, named by the profile's own arguments
                    this.mVideosFragment.setArguments(this.mFragment.getArguments());
                    // The listener hears about each newly created fragment, so pages 1 and 2 can
                    // be reported twice: once for the placeholder and once for the real fragment.
                    if (this.mOnPageItemCreatedListener != null) {
                        this.mOnPageItemCreatedListener.onPageItemCreated(this.mVideosFragment, 0);
                    }
                }
                return this.mVideosFragment;
            case 1:
                if (this.mFollowingFragment == null || (this.mFollowingFragment instanceof LoadingFragment)) {
                    if (this.mFollowComplete) {
                        this.mFollowingFragment = new ProfileFollowingFragment();
                    } else {
                        this.mFollowingFragment = new LoadingFragment();
                    }
                    if (this.mOnPageItemCreatedListener != null) {
                        this.mOnPageItemCreatedListener.onPageItemCreated(this.mFollowingFragment, 1);
                    }
                }
                return this.mFollowingFragment;
            case 2:
                if (this.mFollowersFragment == null || (this.mFollowersFragment instanceof LoadingFragment)) {
                    if (this.mFollowComplete) {
                        this.mFollowersFragment = new ProfileFollowersFragment();
                    } else {
                        this.mFollowersFragment = new LoadingFragment();
                    }
                    if (this.mOnPageItemCreatedListener != null) {
                        this.mOnPageItemCreatedListener.onPageItemCreated(this.mFollowersFragment, 2);
                    }
                }
                return this.mFollowersFragment;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    public int getItemPosition(Object object) {
        // Placeholders, and every page while a restored state is pending, return -2; settled pages
        // return -1.
        return ((object instanceof LoadingFragment) || this.mSavedInstanceState != null) ? -2 : -1;
    }

    public int getCount() {
        return 3;
    }

    public CharSequence getPageTitle(int position) {
        // Titles come from the host fragment, so it must be set before the pager asks for them.
        return this.mFragment.getTabTitle(position);
    }

    /**
     * Each of the four load callbacks stores its flag and re-evaluates completion; passing false
     * clears that flag, so completion is lost until it is reported true again.
     */
    public void loadFollowingComplete(boolean onComplete) {
        this.mFollowingComplete = onComplete;
        updateFollowInfo();
    }

    public void loadFollowerComplete(boolean onComplete) {
        this.mFollowerComplete = onComplete;
        updateFollowInfo();
    }

    public void loadFollowStatusComplete(boolean onComplete) {
        this.mFollowStatusComplete = onComplete;
        updateFollowInfo();
    }

    public void loadMyProfileComplete(boolean onComplete) {
        this.mMyProfileComplete = onComplete;
        updateFollowInfo();
    }

    private void updateFollowInfo() {
        // Example: following, followers and follow status true but my-profile false gives false;
        // the fourth true call makes it true and triggers the refresh.
        this.mFollowComplete = ((this.mFollowingComplete && this.mFollowerComplete) && this.mFollowStatusComplete) && this.mMyProfileComplete;
        Log.d(TAG, "updateFollowInfo: " + this.mFollowComplete);
        if (this.mFollowComplete) {
            // Without an activity there is no UI thread to post to, so neither runnable is posted
            // and mSavedInstanceState stays set.
            if (this.mFragment == null || this.mFragment.getActivity() == null) {
                Log.w(TAG, "updateFollowInfo, mFragment == null || mFragment.getActivity() == null");
                return;
            }
            // runOnUiThread runs the task at once when already on the UI thread and queues it
            // otherwise, so the footer refresh precedes the page refresh either way.
            this.mFragment.getActivity().runOnUiThread(new FollowInfoRefreshRunnable(this));
            updatePages();
            // Clearing the restored state ends the period in which getItemPosition returns -2 for
            // every page.
            this.mSavedInstanceState = null;
        }
    }

    private void updatePages() {
        if (this.mFragment == null || this.mFragment.getActivity() == null) {
            Log.w(TAG, "updatePages, mFragment == null || mFragment.getActivity() == null");
        } else {
            this.mFragment.getActivity().runOnUiThread(new PagesUpdateRunnable(this));
        }
    }

    /**
     * Each cached page is stored under its class's canonical name; a placeholder in page 1 or 2 is
     * stored under the real fragment's key. Failures are caught per page so one page's error does
     * not stop the others from being saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (this.mVideosFragment != null) {
            try {
                this.mFragmentManager.putFragment(outState, ProfileVideosFragment.class.getCanonicalName(), this.mVideosFragment);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[onSaveInstanceState] Ex when saving mVideosFragment.", ex);
            }
        }
        if (this.mFollowingFragment != null) {
            try {
                this.mFragmentManager.putFragment(outState, ProfileFollowingFragment.class.getCanonicalName(), this.mFollowingFragment);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[onSaveInstanceState] Ex when saving mFollowingFragment.", ex);
            }
        }
        if (this.mFollowersFragment != null) {
            try {
                this.mFragmentManager.putFragment(outState, ProfileFollowersFragment.class.getCanonicalName(), this.mFollowersFragment);
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[onSaveInstanceState] Ex when saving mFollowersFragment.", ex);
            }
        }
    }

    /**
     * A null bundle does nothing. Otherwise the bundle is kept in mSavedInstanceState, and each
     * page found in it replaces the cached field; a missing entry leaves the field as it was. Keys
     * must match those written by onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.mSavedInstanceState = savedInstanceState;
            Fragment fg;
            try {
                fg = this.mFragmentManager.getFragment(savedInstanceState, ProfileVideosFragment.class.getCanonicalName());
                if (fg != null) {
                    Log.d(TAG, "[ProfilePagerAdapter][onRestoreInstanceState] Assign mVideosFragment=" + this.mVideosFragment + ".");
                    this.mVideosFragment = fg;
                }
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[ProfilePagerAdapter][onRestoreInstanceState] Ex when restore mVideosFragment.", ex);
            }
            try {
                fg = this.mFragmentManager.getFragment(savedInstanceState, ProfileFollowingFragment.class.getCanonicalName());
                if (fg != null) {
                    Log.d(TAG, "[ProfilePagerAdapter][onRestoreInstanceState] Assign mFollowingFragment=" + this.mFollowingFragment + ".");
                    this.mFollowingFragment = fg;
                }
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[ProfilePagerAdapter][onRestoreInstanceState] Ex when restore mFollowingFragment.", ex);
            }
            try {
                fg = this.mFragmentManager.getFragment(savedInstanceState, ProfileFollowersFragment.class.getCanonicalName());
                if (fg != null) {
                    Log.d(TAG, "[ProfilePagerAdapter][onRestoreInstanceState] Assign mFollowersFragment=" + this.mFollowersFragment + ".");
                    this.mFollowersFragment = fg;
                }
            } catch (IllegalStateException ex) {
                Log.w(TAG, "[ProfilePagerAdapter][onRestoreInstanceState] Ex when restore mFollowersFragment.", ex);
            }
        }
    }

    /**
     * Only fragments created after this call are reported, so it should be set before the pager
     * first asks for items.
     */
    public void setOnPageItemCreatedListener(com.htc.zero.listener.OnPageItemCreatedListener listener) {
        this.mOnPageItemCreatedListener = listener;
    }
}
