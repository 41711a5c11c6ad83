/*
 * Receives the outcome of deleting the share shown by ShareViewerLayoutFragment. On success it
 * closes the deleting dialog, hands the deleted share id to the target fragment through
 * onActivityResult with RESULT_OK, then leaves the screen. On failure it closes the dialog and
 * shows an error dialog. Both paths report to FeedManager.notifyDeletingRemix with the feed's
 * collaborate and share ids, passing 203 after success and 204 after failure. Server codes 4, 5
 * and 6 each open their own dialog.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.dialogs.GeneralErrorDialog;
import com.htc.zero.gateway.ShareChangeListener;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FeedManager;

class DeleteShareListener implements ShareChangeListener
{
    DeleteShareListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onComplete(String result)
    {
        // A late callback that arrives after the fragment is paused returns here, so neither
        // navigation nor the FeedManager notification happens.
        if(!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "deleteShare onComplete: current fragment is not resumed, return.");
            return;
        }
        fragment.dismissDeletingDialog();
        // Stays null when mShareFeed is null, and then the target fragment gets a null share_id
        // extra.
        String shareId = null;
        try {

            if (fragment.mShareFeed != null) {
                shareId = fragment.mShareFeed.getShareId();
                Log.d(ShareViewerLayoutFragment.TAG, (new StringBuilder("deleteShare() success:: ")).append(shareId).toString());
            }

            if (fragment.mActivity != null) {

                android.app.Fragment targetFragment = fragment.getTargetFragment();
                if (null != targetFragment) {
                    Intent intent = new Intent();
                    intent.putExtra("share_id", shareId);
                    targetFragment.onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
                }

                Log.d(ShareViewerLayoutFragment.TAG,
                        (new StringBuilder("deleteShare onComplete, mTotalRemixesCount: ")).append(fragment.mTotalRemixesCount).toString());
                // mTotalRemixesCount is set by TotalRemixesCountListener from the size of the
                // share list. A count of 1 goes to the nearest level-one fragment, and any other
                // count pops back with onBackPressed.
                if (fragment.mTotalRemixesCount == 1) {
                    if (fragment.mActivity != null && (fragment.mActivity instanceof ZeroMainActivity)) {
                        ((ZeroMainActivity) fragment.mActivity).showNearestLevelOneFragment();
                    }
                } else {
                    fragment.mActivity.onBackPressed();
                }
            }
        }catch (Exception e)
        {
        }
        // Exceptions from the block above are caught and ignored, so this report is still sent
        // after a navigation error.
        if (fragment.mShareFeed != null)
            FeedManager.notifyDeletingRemix(fragment.mActivity, fragment.mShareFeed.getCollaborateId(), fragment.mShareFeed.getShareId(), 203);
    }

    public void onFail(int rc, String msg)
    {
        Log.e(ShareViewerLayoutFragment.TAG, (new StringBuilder("deleteShare() failed! ")).append(msg).toString());
        fragment.dismissDeletingDialog();
        if (fragment.mShareFeed != null)
            FeedManager.notifyDeletingRemix(fragment.mActivity, fragment.mShareFeed.getCollaborateId(), fragment.mShareFeed.getShareId(), 204);
        if(fragment.mActivity != null) {
            GeneralErrorDialog deleteRemixErrorDialog = GeneralErrorDialog.newInstance(fragment.mActivity, R.string.delete_remix_failed_title, R.string.delete_remix_failed_message, R.string.dialog_ok, false);
            if(deleteRemixErrorDialog != null)
                com.htc.zero.dialogs.DialogHelper.showDialog(fragment.mActivity, deleteRemixErrorDialog, true);
        } else
        {
            Log.d(ShareViewerLayoutFragment.TAG, "deleteShare() onFail! mActivity is null!");
        }
    }

    public void onServerMessage(int rc, String msg)
    {
        // The dialog is closed for every rc, but codes other than 4, 5 and 6 show nothing.
        fragment.dismissDeletingDialog();
        if(fragment.mActivity != null)
            if(4 == rc)
                CommonUtils.showServerErrorDialog(fragment.mActivity);
            else
            if(5 == rc)
                CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
            else
            if(6 == rc)
                CommonUtils.showAccountBannedDialog(fragment.mActivity);
    }

    final ShareViewerLayoutFragment fragment;
}
