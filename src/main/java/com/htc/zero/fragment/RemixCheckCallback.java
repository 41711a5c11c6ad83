/*
 * Handles the share list returned by a remix-availability check. A null or empty list makes the
 * fragment show its no-remix dialog, while a non-empty list is only logged. Results are skipped
 * once the fragment is no longer resumed, and failures are only logged. Server messages 4, 5 and 6
 * open the matching dialog on the activity.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.gateway.ShareListListener;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

/**
 * Check remix available callback
 */
class RemixCheckCallback implements ShareListListener {
    
    ShareViewerLayoutFragment fragment;
    
    RemixCheckCallback(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }
    @Override
    public void onListReady(List<ShareFeed> shares) {
        // The resume check comes first, so no dialog is shown for a fragment that has left the
        // resumed state.
        if (!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG,
                    "[checkRemixAvailable onListReady] fragment is finishing, skip onListReady");
            return;
        }
        // Only emptiness is tested and the shares themselves are not inspected, so a single entry
        // is enough to count as available.
        if (shares == null || shares.size() == 0) {
            Log.d(ShareViewerLayoutFragment.TAG,
                    "checkRemixAvailable, onListReady, shares is empty.");
            fragment.showNoRemixDialog();
        } else {
            Log.d(ShareViewerLayoutFragment.TAG,
                    "checkRemixAvailable, onListReady, This remix is OK.");
        }
    }
    @Override
    public void onListFail() {
        Log.d(ShareViewerLayoutFragment.TAG,
                "checkRemixAvailable, onListFail!");
    }
    @Override
    public void onServerMessage(int messageCode, String messageContent) {
        if (fragment.mActivity != null) {
            if (4 == messageCode) {
                CommonUtils.showServerErrorDialog(fragment.mActivity);
            } else if (5 == messageCode) {
                CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
            } else if (6 == messageCode) {
                CommonUtils.showAccountBannedDialog(fragment.mActivity);
            }
        }
    }
}
