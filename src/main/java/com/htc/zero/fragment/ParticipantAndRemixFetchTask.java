/*
 * Runs on an AsyncTask worker thread to load the share feeds of one collaborate event, then builds
 * the remix list, the comment and like data and the followee list on the fragment. setShareFeeds
 * and the mLoadedRemixes flag come before the list-building steps.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.utils.collaborate.CollaborateUtils;

class ParticipantAndRemixFetchTask extends AsyncTask<Void, Void, Void>
{
    ParticipantAndRemixFetchTask(ShareViewerLayoutFragment shareviewerlayoutfragment, CollaborateEvent collaborateevent)
    {
        super();
        fragment = shareviewerlayoutfragment;
        ce = collaborateevent;
    }

    protected Void doInBackground(Void params[])
    {
        Log.d(ShareViewerLayoutFragment.TAG, "[fetchAndDisplayParticipantAndRemixSection] fetching in background.");
        CollaborateUtils.setShareFeeds(fragment.mActivity, ce);
        fragment.mLoadedRemixes = true;

        fragment.prepareRemixList();
        fragment.loadRemixCommentLikeList();
        fragment.loadAccountownerFolloweeList();

        // Content download for the event starts only after all three lists are prepared.
        fragment.triggerDownloadContentOfCollaborateEvent(true, ce);
        return null;
    }

    final CollaborateEvent ce;
    final ShareViewerLayoutFragment fragment;
}
