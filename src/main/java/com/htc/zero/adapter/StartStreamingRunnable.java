/*
 * Creates a VideoStreamer for the adapter's activity and streams the given url to the holder's
 * mMediaDLListener. The holder lock is shared with CloseStreamingRunnable and
 * VideoStreamResultListener, so they cannot touch mVideoStreamer during setup.
 */
package com.htc.zero.adapter;

import android.util.Log;

import com.htc.zero.utils.diskcache.VideoStreamer;

class StartStreamingRunnable
  implements Runnable
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;
  final String url;

  StartStreamingRunnable(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder, String url)
  {
    this.holder = shareViewHolder;
    this.url = url;
  }

  public void run()
  {
    Log.d(IndividualShareViewerAdapter.TAG, "[initVideo::Thread], get video cache instance");
    synchronized (this.holder)
    {
      this.holder.mVideoStreamer = new VideoStreamer(this.holder.mAdapter.mActivity);
      this.holder.mVideoStreamer.streamVideo(this.url, this.holder.mMediaDLListener);
      return;
    }
  }
}
