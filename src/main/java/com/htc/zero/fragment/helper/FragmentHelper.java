/*
 * Base for classes that swap fragments inside one container view of an activity. It keeps the
 * activity, its FragmentManager, the container id and a change listener, and records the fragment
 * it last showed in mFragment. The two short startFragment overloads fill in null arguments and
 * reach the abstract three-argument form that a subclass implements. After the activity is
 * recreated, onRestoreInstanceState reloads mFragment from whatever fragment now occupies the
 * container.
 */
package com.htc.zero.fragment.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

public abstract class FragmentHelper {
    public enum FragmentTag implements Serializable {
        Undefined, NewHomePage, ZeroFeed, Discover, Profile, PostingFeedPlay, AllParticipants, FindFriends,
        FindFriendsGuide, ShareViewer, ShareViewerAllLikes, SuggestFollower, CollaborationViewer,
        ShareViewerAllComments;

        /**
         * Maps a name to a constant without throwing. A null name, or any string that is not an
         * exact, case-sensitive constant name, gives Undefined. So "Profile" yields Profile, but
         * "profile" yields Undefined.
         */
        public static FragmentTag forName(String fragTag) {
            FragmentTag fragmentTag;
            if (fragTag == null) {
                fragmentTag = Undefined;
            } else {
                try {
                    fragmentTag = FragmentTag.valueOf(fragTag);
                } catch (IllegalArgumentException e) {
                    fragmentTag = Undefined;
                }
            }
            return fragmentTag;
        }
    };

    public interface FragmentChangeListener {
        void onFragmentChanged(Fragment fragment);
    }

    protected Fragment mFragment = null;
    protected FragmentChangeListener mListener = null;
    protected Activity mActivity = null;
    protected final FragmentManager mFm;
    protected final int mContainerViewId;

    public FragmentHelper(Activity activity, int container, FragmentChangeListener listner) {
        mActivity = activity;
        // A null activity leaves mFm null, which is why subclass methods check mFm before they
        // start any transaction.
        mFm =  (mActivity != null) ? mActivity.getFragmentManager() : null;
        mContainerViewId = container;
        mListener = listner;
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mFm == null) {
            Log.w("FragmentHelper", "[onRestoreInstanceState] mFm == null.");
        } else {
            mFragment = mFm.findFragmentById(mContainerViewId);
        }
    }

    public void startFragment(FragmentTag fragmentTag) {
        startFragment(fragmentTag, null);
    }

    public void startFragment(FragmentTag fragmentTag, Bundle fragArg) {
        startFragment(fragmentTag, fragArg, (Object[])null);
    }

    public abstract void startFragment(FragmentTag fragmentTag, Bundle fragArg, Object... otherArgs);

    public Fragment getCurrentFragment() {
        return mFragment;
    }
}
