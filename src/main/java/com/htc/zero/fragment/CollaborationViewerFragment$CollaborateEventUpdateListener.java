/*
 * Merges a refreshed collaborate event into the fragment's existing one; only the share list of
 * the current user's collaborator is copied across, and the rest of the held event stays as it is.
 * After the merge, or a logged error when either event lacks that collaborator, the clips-updating
 * flag is cleared, the footer is rebuilt and the options menu is invalidated.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.utils.collaborate.CollaborateUtils;

class CollaborationViewerFragment$CollaborateEventUpdateListener implements com.htc.zero.logdata.OnCollaborateEventUpdateListener {
    final CollaborationViewerFragment fragment;

    CollaborationViewerFragment$CollaborateEventUpdateListener(CollaborationViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCollaborateEventUpdate(CollaborateEvent newEvent) {
        Collaborator myself = CollaborateUtils.getMyself(this.fragment.mCollaborateEvent);
        Collaborator newMyself = CollaborateUtils.getMyself(newEvent);
        if (myself != null && newMyself != null) {
            myself.setShareList(newMyself.getShareList());
        } else {
            Log.e(CollaborationViewerFragment.TAG, "onResume, myself = " + myself + " newMyself = " + newMyself);
        }
        this.fragment.mClipsUpdating = false;
        this.fragment.setupFooter();
        this.fragment.mActivity.invalidateOptionsMenu();
    }
}
