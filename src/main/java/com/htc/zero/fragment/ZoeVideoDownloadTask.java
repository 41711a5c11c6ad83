/*
 * Starts a download of one video off the main thread by handing the URL, title and share id to
 * DownlaodZoeVideoHelper.downloadZoeByDownloadManager together with the fragment's activity.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.utils.DownlaodZoeVideoHelper;

class ZoeVideoDownloadTask extends AsyncTask<Integer, Void, Void>
{
    /**
     * The three strings arrive in the order video URL, title, share id, and the Integer task
     * parameters are ignored.
     */
    ZoeVideoDownloadTask(ShareViewerLayoutFragment shareviewerlayoutfragment, String s, String s1, String s2)
    {
        super();
        fragment = shareviewerlayoutfragment;
        videoUrl = s;
        title = s1;
        shareId = s2;
    }

    protected Void doInBackground(Integer params[])
    {
        Log.d(ShareViewerLayoutFragment.TAG, "start download zoe video...");
        (new DownlaodZoeVideoHelper()).downloadZoeByDownloadManager(fragment.mActivity, videoUrl, title, shareId);
        return null;
    }

    final ShareViewerLayoutFragment fragment;
    final String shareId;
    final String title;
    final String videoUrl;
}
