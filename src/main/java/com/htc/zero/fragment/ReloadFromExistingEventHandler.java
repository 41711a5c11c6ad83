/*
 * Rebuilds the viewer from the collaboration event the fragment already holds, without fetching a
 * new one. It refreshes privacy status and the remix count, rebuilds the participant and remix
 * lists, and loads comment and like data and the account owner's followee list. It then starts
 * casting if casting is ready and queues one list refresh. With no event held, the message is
 * ignored.
 */
package com.htc.zero.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ReloadFromExistingEventHandler extends Handler {
    final ShareViewerLayoutFragment fragment;

    ReloadFromExistingEventHandler(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    public void handleMessage(Message msg) {
        if (this.fragment.mCE == null) {
            Log.w(ShareViewerLayoutFragment.TAG, "[mReloadFromExistCEHandler::handleMessage], collaborate event is null, skip it...");
        } else {
            Log.d(ShareViewerLayoutFragment.TAG, "[mReloadFromExistCEHandler::handleMessage]");
            this.fragment.refreshPrivacyStatus(this.fragment.mCE);
            this.fragment.fetchTotalRemixesCount(this.fragment.mCE);
            this.fragment.prepareParticipantList();
            this.fragment.prepareRemixList();
            this.fragment.loadRemixCommentLikeList();
            this.fragment.loadAccountownerFolloweeList();
            this.fragment.launchCastIfCastIsReady();
            // Removing a queued message 1 first means the list refreshes once, after all the
            // reloads above have been started.
            if (this.fragment.mUIUpdateHandler != null) {
                if (this.fragment.mUIUpdateHandler.hasMessages(1)) {
                    this.fragment.mUIUpdateHandler.removeMessages(1);
                }
                this.fragment.mUIUpdateHandler.sendEmptyMessage(1);
            }
        }
    }
}
