/*
 * Receives the outcome of the server friends lookup, both for the contacts path and for the
 * Facebook path. On success it marks loading as finished, switches the footer to the done button,
 * drops the user's own account, wraps each item in ViewData, builds the follow-all header and
 * binds the adapter. Errors and server messages also mark loading as finished and hide the loading
 * views. They then show a dialog chosen by the kind of failure.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.R;
import com.htc.zero.activity.FindFriendsActivity;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FindFriendsListener;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FindFriendsFragment$FriendsListReadyListener implements FindFriendsListener {
    final FindFriendsFragment fragment;
    FindFriendsFragment$FriendsListReadyListener(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(List<FollowItem> friendsList) {

        Log.d(FindFriendsFragment.TAG, "OnFriendsListReadyListener.onComplete");
        if (fragment.mActivity != null) {
            // A result that arrives while paused is dropped without setting
            // mIsGetFriendsListFromServerFinished, so onResume shows the loading views again.
            if (!fragment.isResumed()) {
                Log.d(FindFriendsFragment.TAG, "FriendsListReady onComplete: current fragment is not resumed, return.");
                return;
            }
            fragment.mIsGetFriendsListFromServerFinished = true;
            if (fragment.mActivity instanceof FindFriendsActivity) {
                ((FindFriendsActivity) fragment.mActivity).setFooterButtonText(R.string.find_friends_done,
                        "next");
            }
            fragment.hideLoadingViews();
            // A null or empty list shows the friends-not-found dialog instead of an empty list.
            if ((friendsList != null) && (friendsList.size() > 0)) {

                AccountHelper accountHelper = null;
                if (fragment.mActivity != null) {
                    accountHelper = new AccountHelper(fragment.mActivity);
                } else {
                    Log.d(FindFriendsFragment.TAG, "get null context");
                }

                if (fragment.mListView != null) {
                    ArrayList<FindFriendsFragment$ViewData> list = new ArrayList<FindFriendsFragment$ViewData>(friendsList.size());
                    Iterator<FollowItem> iterator = friendsList.iterator();
                    while (iterator.hasNext()) {
                        FollowItem item = iterator.next();
                        if (item != null) {
                            // Items whose id equals the account id are skipped, and items with a
                            // null id are kept; the id is looked up again for each item.
                            if (accountHelper != null && (item.getId() != null) && item.getId().equals(accountHelper.getHTCAccountId())) {
                                Log.d(FindFriendsFragment.TAG, "found self ID:" + item.getId());
                                continue;
                            }
                            list.add(new FindFriendsFragment$ViewData(item));
                        }
                    }
                    fragment.mListView.setVisibility(View.VISIBLE);
                    // The adapter is created once and reused; its constructor registers the cache
                    // provider only if onCreate has set up mCacheManager.
                    if (fragment.mAdapter == null) {
                        fragment.mAdapter = new FindFriendsFragment$FindFriendsAdapter(fragment);
                    }
                    // Adds the follow-all header before setAdapter, since older ListView versions
                    // accept header views only before an adapter is set.
                    fragment.setFollowAllButtonVisible(list);
                    fragment.mAdapter.setData(list);
                    fragment.mListView.setAdapter(fragment.mAdapter);
                    // Clears the position-keyed cache items and registers the pre-draw listener
                    // that starts avatar precaching.
                    fragment.mAdapter.notifyDataSetChanged();
                }

            } else {
                fragment.showFriendsNotFoundDialog();
            }
        }
    }

    @Override
    public void onError(final String msg) {
        Log.d(FindFriendsFragment.TAG, "OnDataReadyListener.onError, msg = " + msg);
        // Set even without an attached activity, so a later onResume does not show the loading
        // views.
        fragment.mIsGetFriendsListFromServerFinished = true;
        if (fragment.mActivity != null) {
            ActionBarHelper.setLoadingViewVisibility(fragment.mActivity, View.GONE);
            fragment.hideLoadingViews();
            fragment.showUploadAddressFailDialog();
        }
    }

    @Override
    public void onServerMessage(final int messageId, final String msg) {
        fragment.mIsGetFriendsListFromServerFinished = true;
        if (fragment.mActivity != null) {
            ActionBarHelper.setLoadingViewVisibility(fragment.mActivity, View.GONE);
            fragment.hideLoadingViews();
            // Any other message id ends loading without a dialog.
            if (4 == messageId) {
                CommonUtils.showServerErrorDialog(fragment.mActivity);
            } else if (5 == messageId) {
                CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
            } else if (6 == messageId) {
                CommonUtils.showAccountBannedDialog(fragment.mActivity);
            }
        }
    }
}
