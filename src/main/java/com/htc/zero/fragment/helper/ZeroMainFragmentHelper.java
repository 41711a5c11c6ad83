/*
 * Drives the main screen's navigation with a home fragment as the base and extension fragments
 * stacked on top of it. The home fragment is placed on the FragmentManager back stack. Extensions
 * are added over it and tracked in a bounded ExtensionStack rather than on the back stack.
 * startFragment either returns home, which removes every extension and reattaches the base, or
 * opens an extension, which detaches the current fragment and adds the new one. onBackPressed
 * unwinds one extension at a time, and the save and restore hooks carry the stack across
 * recreation.
 */
package com.htc.zero.fragment.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.zero.lib1.cc.app.SlidingActivity;
import com.htc.lib1.cc.widget.SlidingMenu;
import com.htc.zero.fragment.DiscoverFragment;
import com.htc.zero.fragment.HomePageFragment;
import com.htc.zero.fragment.ProfileVideosFragment;
import com.htc.zero.fragment.ZeroFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class ZeroMainFragmentHelper extends FragmentHelper {
    /**
     * Opening an extension at this many entries evicts the oldest one first, so
     * startFragmentExtension keeps the stack at no more than 8.
     */
    private final int EXTENSION_STACK_MAX_SIZE = 8;
    private ExtensionStack mExtensionStack = new ExtensionStack(EXTENSION_STACK_MAX_SIZE);
    /**
     * This is the fragment reattached when returning home. While it is null,
     * attachNearestLevelOneFragment falls back to the fragment tagged NewHomePage.
     */
    private Fragment mNearestLevelOneFragment = null;

    public ZeroMainFragmentHelper(Activity activity, int container, FragmentChangeListener listener) {
        super(activity, container, listener);
    }

    @Override
    public void startFragment(FragmentTag fragmentTag, Bundle fragArg, Object... otherArgs) {
        // Nothing happens, and the sliding menu stays as it is, for a missing or finishing
        // activity, a missing FragmentManager or a null tag.
        if (mActivity == null || mActivity.isFinishing() || mFm == null || fragmentTag == null) {
            return;
        }
        hideSlidingMenu();

        // should pop fragment or not
        boolean shouldPopFragment = false;
        // target fragment
        Fragment targetFragment = null;
        // otherArgs is positional. A Boolean at index 0 asks to clear all extensions first, and a
        // Fragment at index 1 becomes the new fragment's target. Entries of any other type are
        // ignored, so startFragment(tag, args, true, this) pops the stack and then links the new
        // fragment back to this.
        if (otherArgs != null && otherArgs.length > 0) {
            if (otherArgs[0] != null && otherArgs[0] instanceof Boolean) {
                shouldPopFragment = (boolean) otherArgs[0];
            }
            if (otherArgs.length > 1 && otherArgs[1] != null && otherArgs[1] instanceof Fragment) {
                targetFragment = (Fragment) otherArgs[1];
            }
        }

        if (FragmentTag.NewHomePage.equals(fragmentTag)) {
            // A non-empty back stack means startFragmentBase already added the home fragment, so
            // it is reattached rather than recreated. This branch returns early because
            // attachNearestLevelOneFragment notifies the listener itself.
            if (mFm != null && mFm.getBackStackEntryCount() != 0) {
                // pop all extension fragments before
                popExtensionStack();

                FragmentTransaction ft = mFm.beginTransaction();
                attachNearestLevelOneFragment(ft, fragArg);
                ft.commitAllowingStateLoss();
                return;
            } else {
                // On the first start the back stack is empty, so the home fragment is created here
                // and becomes the base entry.
                startFragmentBase(fragmentTag, fragArg);
            }
        } else {
            // With the flag set, the new extension becomes the only one on the stack instead of
            // sitting on top of the old ones.
            if (shouldPopFragment) {
                // pop all extension fragments before starting the new one
                popExtensionStack();
            }
            startFragmentExtension(fragmentTag, fragArg, targetFragment);
        }

        if (mListener != null) {
            mListener.onFragmentChanged(mFragment);
        }
        // Lets the activity rebuild its options menu for the fragment now shown.
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Queues an attach of the home fragment on the caller's transaction and makes it current,
     * leaving the commit to the caller. If no fragment is found, it returns without touching ft or
     * mFragment.
     */
    private void attachNearestLevelOneFragment(FragmentTransaction ft, Bundle fragArg) {
        Fragment f;
        if (mNearestLevelOneFragment == null) {
            // mNearestLevelOneFragment should be null, show ZeroFeed
            Log.d("ZeroMainFragmentHelper",
                    "[startNearestLevelOneFragment] mNearestLevelOneFragment is null, show ZeroFeed.");
            f = mFm.findFragmentByTag(FragmentTag.NewHomePage.name());
        } else {
            Log.d("ZeroMainFragmentHelper",
                    "[startNearestLevelOneFragment] Show " + mNearestLevelOneFragment);
            f = mNearestLevelOneFragment;
        }
        if (f == null) {
            Log.d("ZeroMainFragmentHelper", "[attachNearestLevelOneFragment] f == null");
            return;
        }
        // The attached fragment takes the options menu back, since startFragmentExtension turns
        // the menu off on the fragment it detaches.
        f.setHasOptionsMenu(true);

        ft.attach(f);

        mFragment = f;
        if (mListener != null) {
            mListener.onFragmentChanged(mFragment);
        }
    }

    /**
     * Removes every tracked extension in one transaction, top first, then resets the nearest home
     * fragment. It does not change mFragment or the back stack, so the caller must reattach
     * something afterwards. Nothing is committed when the stack is already empty.
     */
    public void popExtensionStack() {
        FragmentTransaction ft = mFm.beginTransaction();

        if (mExtensionStack.size() == 0) {
            Log.d("ZeroMainFragmentHelper", "[popExtensionStack] size is 0.");
        } else {
            while (mExtensionStack.size() > 0) {
                ft.remove(mExtensionStack.pop());
            }
            ft.commitAllowingStateLoss();
            mExtensionStack.clear();
            mNearestLevelOneFragment = null;
        }

    }

    /**
     * Only NewHomePage builds a fragment here; any other tag returns without starting a
     * transaction.
     */
    private void startFragmentBase(FragmentTag fragmentTag, Bundle fragArg) {
        String tag = fragmentTag.name();
        Fragment f = null;
        switch (fragmentTag) {
            case NewHomePage:
                f = new HomePageFragment();
                break;
            default:
                break;
        }
        if (f == null) {
            return;
        }
        FragmentTransaction ft = mFm.beginTransaction();
        if (ft == null) {
            return;
        }
        mFragment = f;
        mFragment.setArguments(fragArg);
        // replace drops whatever the container held. addToBackStack gives the back stack its
        // single entry, and that count is what startFragment and startFragmentExtension read to
        // tell whether a base exists.
        ft.replace(mContainerViewId, f, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    private void startFragmentExtension(FragmentTag fragmentTag, Bundle fragArg,
            Fragment targetFragment) {
        Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] + fragmentTag=" + fragmentTag);
        // With no base yet, the recursive call goes through startFragmentBase. That makes
        // mFragment the home fragment before it is detached further down.
        if (mFm != null && mFm.getBackStackEntryCount() == 0) {
            // no base fragment yet, start the home page first
            startFragment(FragmentTag.NewHomePage);
        }
        Fragment f = null;
        // Only NewHomePage and Profile create a fragment, so any other tag returns here, after any
        // pop requested by the caller has already happened.
        switch (fragmentTag) {
            case NewHomePage:
                f = new HomePageFragment();
                break;
            case Profile:
                f = new ProfileVideosFragment();
                break;
            case ZeroFeed:
                f = new ZeroFeedFragment();
                break;
            case Discover:
                f = new DiscoverFragment();
                break;
            case ShareViewer:
                f = Fragment.instantiate(mActivity, "com.htc.zero.fragment.ShareViewerLayoutFragment");
                break;
            case ShareViewerAllComments:
                f = Fragment.instantiate(mActivity, "com.htc.zero.fragment.ShareViewerAllCommentsFragment");
                break;
            case ShareViewerAllLikes:
                f = Fragment.instantiate(mActivity, "com.htc.zero.fragment.ShareViewerAllLikesFragment");
                break;
            case CollaborationViewer:
                // By name, so the home activity does not depend on the viewer's classes.
                f = Fragment.instantiate(mActivity, "com.htc.zero.fragment.CollaborationViewerFragment");
                break;
            default:
                break;
        }
        if (f == null) {
            Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] f == null!");
            return;
        }
        FragmentTransaction ft = mFm.beginTransaction();
        if (ft == null) {
            Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] ft == null!");
            return;
        }
        Fragment oldF = null;
        // At the limit, the oldest extension at index 0 is removed in the same transaction. With 8
        // entries, opening a ninth removes the first, and the push below brings the count back to
        // 8.
        if (mExtensionStack.isOverSize()) {
            oldF = mExtensionStack.remove();
            if (oldF != null) {
                Log.d("ZeroMainFragmentHelper",
                        "[startFragmentExtension] remove(oldF), oldF=" + oldF);
                ft.remove(oldF);
                // After remove() at least 7 entries remain, so valueAt(0) inside
                // removeTargetFragmentIfPossible has an element to read.
                removeTargetFragmentIfPossible();
            }
        }
        // only detach the mFragment if mFragment isn't oldF
        if (oldF != mFragment) {
            Log.d("ZeroMainFragmentHelper",
                    "[startFragmentExtension] detach(mFragment), mFragment=" + mFragment);
            // The fragment being detached gives up the options menu, so only the fragment being
            // added contributes menu items.
            mFragment.setHasOptionsMenu(false);
            ft.detach(mFragment);
        }

        mFragment = f;
        mFragment.setArguments(fragArg);
        Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] add, mFragment=" + mFragment);
        // The tag is the enum constant's name, so the fragment can later be found with
        // findFragmentByTag.
        ft.add(mContainerViewId, mFragment, fragmentTag.name());
        Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] commitAllowingStateLoss ");
        ft.commitAllowingStateLoss();

        // The stack keeps the oldest extension at index 0, and onBackPressed walks back through it
        // in that order.
        mExtensionStack.push(mFragment);
        Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] mExtensionStack.push = "
                + mFragment);

        // set target fragment. for transfer result to old fragment.
        if (targetFragment != null) {
            // 71200 is the request code the new fragment carries along with its target.
            mFragment.setTargetFragment(targetFragment, 71200);
        }

        Log.d("ZeroMainFragmentHelper", "[startFragmentExtension] -");
    }

    /**
     * Every path returns true, so the caller treats back as handled. With an empty stack, the
     * activity is finished instead of leaving the home fragment.
     */
    public boolean onBackPressed() {
        Log.d("ZeroMainFragmentHelper", "[onBackPressed] +");
        if (mExtensionStack.size() == 0) {
            Log.d("ZeroMainFragmentHelper", "[onBackPressed] Only Feed and back pressed.");
            if (mActivity != null) {
                mActivity.finish();
            }
            return true;
        }

        FragmentTransaction ft = mFm.beginTransaction();
        if (ft == null) {
            Log.d("ZeroMainFragmentHelper", "[onBackPressed] ft == null");
            return true;
        }
        Fragment oldF = mExtensionStack.pop();
        if (oldF != null) {
            Log.d("ZeroMainFragmentHelper", "[onBackPressed] remove(oldF), oldF=" + oldF);
            ft.remove(oldF);
        }
        // For example, with [A, B], B is removed and A, which is detached but still in the
        // manager, is reattached. With just [A], the home fragment found by its tag is reattached
        // instead.
        Fragment f = null;
        if (mExtensionStack.size() == 0) {
            Log.d("ZeroMainFragmentHelper",
                    "[onBackPressed] mExtensionStack.size() is empty, Final extension fragment");
            f = mFm.findFragmentByTag(FragmentTag.NewHomePage.name());
        } else {
            f = mExtensionStack.valueAt(mExtensionStack.size() - 1);
        }
        if (f == null) {
            Log.d("ZeroMainFragmentHelper", "[onBackPressed] f == null");
            return true;
        }
        f.setHasOptionsMenu(true);

        mFragment = f;
        Log.d("ZeroMainFragmentHelper", "[onBackPressed] mFragment=" + mFragment);
        Log.d("ZeroMainFragmentHelper", "[onBackPressed] commitAllowingStateLoss");
        ft.attach(mFragment).commitAllowingStateLoss();

        if (mListener != null) {
            mListener.onFragmentChanged(mFragment);
        }

        Log.d("ZeroMainFragmentHelper", "[onBackPressed] -");
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves each extension through the FragmentManager under its toString text and records
        // those keys, bottom to top, under "keys". This lets restore rebuild the stack in the same
        // order.
        int size = mExtensionStack.size();
        if (size > 0) {
            String[] keys = new String[size];
            for (int i = 0; i < size; i++) {
                keys[i] = mExtensionStack.valueAt(i).toString();
                mFm.putFragment(outState, keys[i], mExtensionStack.valueAt(i));
            }
            outState.putStringArray("keys", keys);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // super has already set mFragment to the fragment in the container. The saved keys are
        // then pushed in their stored order, index 0 first, which restores the oldest-first
        // layout.
        if (savedInstanceState != null) {
            String[] keys = savedInstanceState.getStringArray("keys");
            if(keys != null && keys.length != 0) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    mExtensionStack.push(mFm.getFragment(savedInstanceState, key));
                }
            }
        }
    }

    /**
     * Closes the sliding menu before navigation, but only when the activity is a SlidingActivity
     * whose menu is open.
     */
    private void hideSlidingMenu() {
        if (mActivity == null) {
            Log.d("ZeroMainFragmentHelper", "[closeSlidingMenu] mActivity == null");
            return;
        }

        if (!(mActivity instanceof SlidingActivity)) {
            Log.d("ZeroMainFragmentHelper", "[closeSlidingMenu] mActivity can not instance of SlidingActivity");
            return;
        }

        SlidingMenu menu = ((SlidingActivity) mActivity).getSlidingMenu();
        if (menu != null && menu.isMenuShowing()) {
            menu.showContent(false);
            Log.d("avery","[closeSlidingMenu] mActivity can not instance of SlidingActivity");
        }
    }

    /**
     * Clears the target link on the current bottom extension, passing a request code of -1 with
     * it. The caller runs this just after evicting the previous bottom entry.
     */
    private void removeTargetFragmentIfPossible() {
        if (mExtensionStack == null) {
            Log.d("ZeroMainFragmentHelper",
                    "[removeTargetFragmentIfPossible] mExtensionStack == null");
            return;
        }
        Fragment f = mExtensionStack.valueAt(0);
        if (f == null) {
            Log.d("ZeroMainFragmentHelper", "[removeTargetFragmentIfPossible] f == null");
            return;
        }
        if (f.getTargetFragment() != null) {
            Log.d("ZeroMainFragmentHelper", "[removeTargetFragmentIfPossible] f = " + f
                    + ", TargetFragment = " + f.getTargetFragment());
            f.setTargetFragment(null, -1);
        }
    }

    /**
     * Hands an activity result to whichever fragment is current at that moment, not necessarily
     * the one that made the request.
     */
    public void onActiviytResult(int requestCode, int resultCode, Intent data) {
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // stack elements may be null
    public class ExtensionStack {
        /**
         * Index 0 holds the oldest extension and the last index holds the top. push and pop work
         * on the end of the list, while remove works on the front.
         */
        private List<Fragment> mExtensionFragmentList = null;

        public ExtensionStack(int size) {
            // The size is only an initial capacity; the list itself can grow past it.
            mExtensionFragmentList = new ArrayList<Fragment>(size);
        }

        public int size() {
            if (mExtensionFragmentList == null) {
                Log.i("ZeroMain", "[ExtensionStack] size, mExtensionFragmentList is null ");
                return 0;
            }
            return mExtensionFragmentList.size();
        }

        public void clear() {
            if (mExtensionFragmentList == null) {
                Log.i("ZeroMain", "[ExtensionStack] clear, mExtensionFragmentList is null ");
                return;
            }
            mExtensionFragmentList.clear();
        }

        public void push(Fragment oldF) {
            if (mExtensionFragmentList == null) {
                Log.i("ZeroMain", "[ExtensionStack] push, mExtensionFragmentList is null ");
                return;
            }
            // dump runs in finally, so the contents are logged after every change, even if add
            // throws.
            try {
                mExtensionFragmentList.add(oldF);
            } finally {
                dump();
            }
        }

        // get and remove first fragment, this means when stack is full;
        public Fragment remove() {
            Fragment f = null;
            // Returns null instead of throwing when nothing is tracked.
            if (mExtensionFragmentList == null || mExtensionFragmentList.size() == 0) {
                Log
                        .i(
                                "ZeroMain",
                                "[ExtensionStack] remove size is 0, should first start extension fragment or something wrong.");
                return f;
            }

            try {
                f = mExtensionFragmentList.remove(0);
            } finally {
                dump();
            }

            return f;
        }

        // get and remove last fragment
        public Fragment pop() {
            Fragment f = null;
            if (mExtensionFragmentList == null) {
                Log.i("ZeroMain", "[ExtensionStack] pop, mExtensionFragmentList is null ");
                return f;
            }

            try {
                // An empty stack returns null, and the finally block still logs the empty
                // contents.
                if (mExtensionFragmentList.size() == 0) {
                    return f;
                }
                f = mExtensionFragmentList.remove(size() - 1);
            } finally {
                dump();
            }

            return f;
        }

        /**
         * Compares against the outer class's limit and is true at 8 or more entries;
         * startFragmentExtension reads it before adding.
         */
        public boolean isOverSize() {
            return size() >= EXTENSION_STACK_MAX_SIZE;
        }

        public Fragment valueAt(int index) {
            // There is no bounds check, so an index outside 0 to size()-1 makes ArrayList.get
            // throw IndexOutOfBoundsException.
            return mExtensionFragmentList == null ? null : mExtensionFragmentList.get(index);
        }

        private void dump() {
            Log.d("ZeroMain", " Dumping extension stack...");
            for (int i = 0; i < size(); i++) {
                Log.d("ZeroMain", " : index =" + i + "; value=" + valueAt(i));
            }
        }
    }
}
