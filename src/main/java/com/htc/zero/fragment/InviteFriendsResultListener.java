/*
 * Receives the server reply for the fragment's collaboration data. On success it rebuilds the
 * fragment's collaboration event from the response text, then refreshes privacy status, the total
 * remix count and the participant and remix section from that event. Server status codes 4, 5 and
 * 6 each open their own dialog on the fragment, and errors are only logged.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.collaborate.CollaborateUtils;

class InviteFriendsResultListener implements com.htc.zero.gateway.CollaborationDataListener {
    final ShareViewerLayoutFragment fragment;

    InviteFriendsResultListener(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    public void onError(int errorCode, String errorMessage) {
        Log.e(ShareViewerLayoutFragment.TAG, String.format("onError(%d, %s)", new Object[]{Integer.valueOf(errorCode), errorMessage}));
    }

    public void onComplete(String result) {
        try {
            // mCE is replaced before the three refresh calls so that each one reads the new event.
            // An exception from parsing or any refresh is caught and logged, and the steps after
            // it do not run.
            this.fragment.mCE = CollaborateUtils.getCollaborateFromServerData(this.fragment.mActivity, result);
            this.fragment.refreshPrivacyStatus(this.fragment.mCE);
            this.fragment.fetchTotalRemixesCount(this.fragment.mCE);
            this.fragment.fetchAndDisplayParticipantAndRemixSection(this.fragment.mCE);
        } catch (Exception E) {
            Log.d(ShareViewerLayoutFragment.TAG, com.htc.zero.utils.LogHelper.getMethodName() + " Exception:" + E.getMessage());
        }
    }

    public void onServerMessage(int errorCode, String message) {
        // Codes other than 4, 5 and 6 are ignored.
        if (4 == errorCode) {
            this.fragment.serverErrorDialog();
        } else if (5 == errorCode) {
            this.fragment.serverVersionUpgradeDialog();
        } else if (6 == errorCode) {
            this.fragment.serverAccountBannedDialog();
        }
    }
}
