package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.collaborate.CollaborateUtils;

class ShareViewerLayoutFragment$15 implements com.htc.zero.gateway.e {
    final ShareViewerLayoutFragment this$0;

    ShareViewerLayoutFragment$15(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.this$0 = shareViewerLayoutFragment;
    }

    /**
     * Errors are only logged; the screen is not changed.
     */
    public void onError(int errorCode, String errorMessage) {
        Log.e(ShareViewerLayoutFragment.TAG, String.format("onError(%d, %s)", new Object[]{Integer.valueOf(errorCode), errorMessage}));
    }

    /**
     * mCE is replaced first because every following step reads it. Any exception, including a
     * parse failure, is logged and the remaining steps do not run.
     */
    public void onComplete(String result) {
        try {
            this.this$0.mCE = CollaborateUtils.getCollaborateFromServerData(this.this$0.mActivity, result);
            this.this$0.refreshPrivacyStatus(this.this$0.mCE);
            this.this$0.fetchTotalRemixesCount(this.this$0.mCE);
            this.this$0.fetchAndDisplayParticipantAndRemixSection(this.this$0.mCE);
        } catch (Exception E) {
            Log.d(ShareViewerLayoutFragment.TAG, com.htc.zero.utils.e.a() + " Exception:" + E.getMessage());
        }
    }

    public void onServerMessage(int errorCode, String message) {
        // Codes 4, 5 and 6 open the server error, version upgrade and account banned dialogs;
        // other codes are ignored.
        if (4 == errorCode) {
            this.this$0.serverErrorDialog();
        } else if (5 == errorCode) {
            this.this$0.serverVersionUpgradeDialog();
        } else if (6 == errorCode) {
            this.this$0.serverAccountBannedDialog();
        }
    }
}
