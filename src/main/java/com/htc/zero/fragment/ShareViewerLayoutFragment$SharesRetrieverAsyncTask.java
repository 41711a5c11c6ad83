/*
 * Loads one share by id in the background, then installs it on the owning fragment on the main
 * thread and starts building the list. The fetched feed becomes mShareFeed together with its link
 * and is reported as an analytics event; list setup, the collaborate-event fetch, comment and like
 * loading, and volume-to-mute wiring follow. A null or empty result shows the no-remix dialog
 * instead.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.bi.BiUtils;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ShareRequests;
import com.htc.zero.library.feed.ShareFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ShareViewerLayoutFragment$SharesRetrieverAsyncTask extends AsyncTask<String, Void, List<ShareFeed>>
{
    final ShareViewerLayoutFragment mFragment;

    ShareViewerLayoutFragment$SharesRetrieverAsyncTask(ShareViewerLayoutFragment mFragment)
    {
        super();
        this.mFragment = mFragment;
    }

    /**
     * Skips the request and returns null when the activity is missing, finishing or destroyed.
     * params[0] must be present because it is the only id sent.
     */
    protected List<ShareFeed> doInBackground(String[] params)
    {
        List shareFeedList = null;

        if ((mFragment.mActivity == null) || (mFragment.mActivity.isFinishing()) || (mFragment.mActivity.isDestroyed()))
        {
            return shareFeedList;
        }
        ShareRequests gatewayService = ShareRequests.getInstance(mFragment.mActivity);
        List shareIdList = new ArrayList();
        shareIdList.add(params[0]);
        shareFeedList = gatewayService.getShares(shareIdList);

        return shareFeedList;
    }

    protected void onPostExecute(List<ShareFeed> shareFeedList)
    {
        // The activity is checked again here because it may have finished or been destroyed while
        // the request ran.
        if (this.mFragment.mActivity == null)
        {
            Log.d(ShareViewerLayoutFragment.TAG, "SharesRetrieverAsyncTask, onPostExecute, mActivity is null.");
        }
        else if (!this.mFragment.mActivity.isFinishing() && !this.mFragment.mActivity.isDestroyed())
        {
            if ((shareFeedList != null) && (shareFeedList.size() > 0))
            {
                // Only the first returned feed is used; any further entries are ignored.
                this.mFragment.mShareFeed = shareFeedList.get(0);
                this.mFragment.mShareLink = this.mFragment.mShareFeed.getShareLink();

                HashMap<String, Object> biData = new HashMap<String, Object>(2);
                biData.put("collaborate_id", this.mFragment.mShareFeed.getCollaborateId());
                biData.put("share_id", this.mFragment.mShareFeed.getShareId());
                BiUtils.sendBiData("sharefeed", "individual", "enter", biData);
            }
            else
            {
                Log.d(ShareViewerLayoutFragment.TAG, "SharesRetrieverAsyncTask, onPostExecute, shareFeedList is empty.");
                this.mFragment.mShareFeed = null;
            }

            // mShareFeed is non-null here only when the success branch just stored a feed, so an
            // empty or null result always reaches the dialog.
            if (this.mFragment.mShareFeed == null)
            {
                this.mFragment.showNoRemixDialog();
            }
            else
            {
                this.mFragment.initListView();
                this.mFragment.updateList();
                this.mFragment.fetchCollaborateEvent();

                // mLoadedComments stops comment and like data from being requested again when
                // comments are already loaded.
                if (!this.mFragment.mLoadedComments) 
                {
                    this.mFragment.getCommentLikeData(mFragment.mShareFeed);
                }

                // Volume listening and mute status are set up only when an adapter exists;
                // otherwise both values are logged.
                if (this.mFragment.mAdapter != null && this.mFragment.mActivity != null)
                {
                    this.mFragment.registerVolumeChangedListener(this.mFragment.mActivity);
                    this.mFragment.mAdapter.updateMuteStatus(this.mFragment.mActivity);
                }
                else
                {
                    Log.d(ShareViewerLayoutFragment.TAG, "SharesRetrieverAsyncTask, onPostExecute, mAdapter = " + String.valueOf(this.mFragment.mAdapter) + ", mActivity = " + String.valueOf(this.mFragment.mActivity));
                }
            }
        }
        else
        {
            Log.d(ShareViewerLayoutFragment.TAG, "SharesRetrieverAsyncTask, onPostExecute, mActivity.isFinishing(): " + this.mFragment.mActivity.isFinishing() + ", mActivity.isDestroyed(): " + this.mFragment.mActivity.isDestroyed());
        }
    }
}
