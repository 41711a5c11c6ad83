/*
 * Shows the find-friends guide and picks its layout by host activity. onAttach stores the activity
 * in mActivity, which initView reads and FindFriendsAdapter uses for resources and inflation. A
 * FindFriendsActivity host gets a text-and-button screen: a layout listener spreads the two views
 * over the free height, and the button opens the find-friends screen. A ZeroMainActivity host gets
 * a list backed by FindFriendsAdapter. Both paths set the action bar title and host controls, and
 * any other host gets a null view.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.zero.R;
import com.htc.zero.activity.FindFriendsActivity;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentTag;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

public class FindFriendsGuideFragment extends NetworkMonitorBaseFragment {
    /**
     * Produces "[" + app tag + "][FindFriendsGuideFragment]"; it is package-visible so the adapter
     * logs under the same tag.
     */
    final static String TAG = String.format("[%s][%s]", AppValues.TAG, FindFriendsGuideFragment.class
            .getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Turns off the loading indicator as the fragment is created; hideLoadingViews does
        // nothing while no activity is attached.
        hideLoadingViews();
    }

    /**
     * While null, hideLoadingViews clears the indicator through ActionBarHelper on the activity
     * instead of through this container.
     */
    private ActionBarContainer mAbCotainer = null;

    /**
     * Root of the list layout on the ZeroMainActivity path; it becomes the view returned by
     * initView.
     */
    private ViewGroup mContainer = null;

    private HtcListView mListView = null;
    /**
     * Created once and kept, so a rebuilt view reuses the same three rows.
     */
    private FindFriendsAdapter mAdapter = null;
    /**
     * Set in onAttach and read by initView and FindFriendsAdapter, so it must be set before the
     * view is built.
     */
    Activity mActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        return initView(inflater);
    }

    private final int MAIN_ID = R.id.activity_content;

    private void hideLoadingViews() {
        if (getActivity() != null) {
            if (mAbCotainer == null) {
                ActionBarHelper.setLoadingViewVisibility(getActivity(), View.GONE);
            } else {
                mAbCotainer.setProgressVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private View initView(LayoutInflater inflater) {
        View mMainView = null;

        // A null inflater yields a null view.
        if (inflater == null) {
            Log.d(TAG, "initView: inflater is null");
        } else {
            if (mActivity instanceof FindFriendsActivity) {
                mMainView = inflater.inflate(R.layout.find_friends_guide_for_zoe_main, null);
                // Runs on each layout change of the main view, and returns early if the view, text
                // or button is missing.
                mMainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (v == null) {
                            Log.d(TAG, "onLayoutChange: v is null");
                            return;
                        }

                        TextView tv = (TextView) v.findViewById(R.id.id_tv_why);
                        if (tv == null) {
                            Log.d(TAG, "onLayoutChange: text is null");
                            return;
                        }

                        HtcRimButton btn = (HtcRimButton) v
                                .findViewById(R.id.id_btn_find_friends);
                        if (btn == null) {
                            Log.d(TAG, "onLayoutChange: button is null");
                            return;
                        }

                        // Spread the text and the button over the free vertical space
                        int settingsHeight = tv.getHeight();
                        int whyHeight = btn.getHeight();
                        int parentHeight = v.getHeight();
                        // Vertical space left over after both child heights.
                        int disparity = parentHeight - settingsHeight - whyHeight;

                        // For example, parent 1000, text 200 and button 120 give disparity 680 and
                        // step 170 (integer division truncates). The text then shifts down 170 and
                        // the button down 3*170+200 = 710, each relative to its current position.
                        int step = disparity / (3 + 1);

                        tv.offsetTopAndBottom(step);
                        btn.offsetTopAndBottom(3 * step + settingsHeight);
                    }
                });

                HtcRimButton btn = (HtcRimButton) mMainView.findViewById(R.id.id_btn_find_friends);
                if (btn != null) {
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // When offline, the tap shows the disconnected dialog and does not
                            // navigate.
                            if (!isNetworkConnected()) {
                                NetworkTools.showNetworkDisconnectedDialog(getActivity(), false);
                                return;
                            }
                            Activity activity = getActivity();
                            if (activity instanceof FindFriendsActivity) {
                                // On this path the analytics event is sent before the find-friends
                                // screen is shown.
                                BiUtils.sendBiData("oobe", "friend", "find");
                                ((FindFriendsActivity) activity).showFindFriendsFragment();
                            } else if (activity instanceof ZeroMainActivity) {
                                FragmentHelper fragmentHelper = ((ZeroMainActivity) activity).getFragmentHelper();
                                if (fragmentHelper != null) {
                                    fragmentHelper.startFragment(FragmentTag.FindFriends, null, true);
                                }
                            }
                        }
                    });
                }

                if (mActivity instanceof FindFriendsActivity) {
                    // Sets the bar title and points the host's footer button at the skip_button
                    // string with the "skip" tag.
                    ActionBarHelper.setActionBarTitle(mActivity, R.string.find_friends);
                    ((FindFriendsActivity) mActivity).setFooterButtonText(R.string.skip_button, "skip");
                } else if (mActivity instanceof ZeroMainActivity) {
                    ActionBarHelper.setActionBarTitle(mActivity, R.string.main_menu_customize);
                    ((ZeroMainActivity) mActivity).enableSlidingButton();
                }
            } else if (mActivity instanceof ZeroMainActivity) {
                // Inflates only on the first view creation; later calls reuse the cached container
                // and list.
                if (null == mContainer) {
                    mContainer = (ViewGroup) inflater.inflate(R.layout.find_friends_guide, null);
                    mListView = (HtcListView) mContainer.findViewById(R.id.id_suggested_followers_list_view);
                }
                if (mActivity instanceof FindFriendsActivity) {
                    ((FindFriendsActivity) mActivity).setFooterButtonText(R.string.skip_button, "skip");
                } else if (mActivity instanceof ZeroMainActivity) {
                    ActionBarHelper.setActionBarTitle(mActivity, R.string.main_menu_customize);
                    ((ZeroMainActivity) mActivity).enableSlidingButton();
                }

                // Sets the adapter as both data source and item-click listener, so taps reach the
                // row listeners built in FindFriendsAdapter.
                mListView.setVisibility(View.VISIBLE);
                if (mAdapter == null) {
                    mAdapter = new FindFriendsAdapter(FindFriendsGuideFragment.this);
                }
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(mAdapter);
                mMainView = mContainer;
            }
        }

        // Null when the inflater is null or the host is neither activity type.
        return mMainView;
    }
}
