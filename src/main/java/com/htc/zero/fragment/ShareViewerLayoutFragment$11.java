package com.htc.zero.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ShareViewerLayoutFragment$11 extends Handler {
    final ShareViewerLayoutFragment this$0;

    ShareViewerLayoutFragment$11(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.this$0 = shareViewerLayoutFragment;
    }

    /**
     * Reloads every section from the collaborate event already held in mCE. Nothing is refreshed
     * when mCE is null.
     */
    public void handleMessage(Message msg) {
        if (this.this$0.mCE == null) {
            Log.w(ShareViewerLayoutFragment.TAG, "[mReloadFromExistCEHandler::handleMessage], collaborate event is null, skip it...");
        } else {
            Log.d(ShareViewerLayoutFragment.TAG, "[mReloadFromExistCEHandler::handleMessage]");
            this.this$0.refreshPrivacyStatus(this.this$0.mCE);
            this.this$0.fetchTotalRemixesCount(this.this$0.mCE);
            this.this$0.prepareParticipantList();
            this.this$0.prepareRemixList();
            this.this$0.loadRemixCommentLikeList();
            this.this$0.loadAccountownerFolloweeList();
            this.this$0.launchCastIfCastIsReady();
            // A pending message 1 is removed before a new one is sent, so several refresh requests
            // collapse into one list update.
            if (this.this$0.mUIUpdateHandler != null) {
                if (this.this$0.mUIUpdateHandler.hasMessages(1)) {
                    this.this$0.mUIUpdateHandler.removeMessages(1);
                }
                this.this$0.mUIUpdateHandler.sendEmptyMessage(1);
            }
        }
    }
}
