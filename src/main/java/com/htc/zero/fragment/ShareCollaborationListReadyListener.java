/*
 * Receives the collaborate events looked up for the shown share and, while the fragment is
 * resumed, adopts the first one as mCE. That event drives three follow-ups on the fragment:
 * refreshing the privacy status, fetching the total remix count and loading the participant and
 * remix section. Failures are only logged. Server codes 4, 5 and 6 open their matching dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.gateway.CollaborationLookupListener;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class ShareCollaborationListReadyListener implements CollaborationLookupListener
{
    ShareCollaborationListReadyListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onListReady(List<CollaborateEvent> ceList)
    {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("onListReady(%s)", new Object[] {
            Integer.valueOf(ceList != null ? ceList.size() : 0)
        }));
        if(!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "[OnCollaborateListReadyListener onListReady] fragment is finishing, skip onListReady");
            return;
        }
        // A null or empty list leaves mCE and the screen unchanged. Only the first event is used,
        // and any further ones are ignored.
        if(ceList == null || ceList.size() == 0)
        {
            Log.w(ShareViewerLayoutFragment.TAG, "can not get valid collaborate list");
        } else
        {
            CollaborateEvent ce = ceList.get(0);
            if(ce == null)
            {
                Log.w(ShareViewerLayoutFragment.TAG, "mOnCollaborateListReadyListener, onListReady, ce is null.");
            } else
            {
                Log.d(ShareViewerLayoutFragment.TAG, "[OnCollaborateListReadyListener onListReady] CE is ready.");
                // mCE is stored before the follow-up calls, and all of them receive this same
                // event.
                fragment.mCE = ce;
                fragment.refreshPrivacyStatus(ce);
                fragment.fetchTotalRemixesCount(ce);
                fragment.fetchAndDisplayParticipantAndRemixSection(ce);
            }
        }
    }

    public void onListFail()
    {
        Log.w(ShareViewerLayoutFragment.TAG, "mOnCollaborateListReadyListener, onListFail.");
    }

    public void onServerMessage(int rc, String msg)
    {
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
