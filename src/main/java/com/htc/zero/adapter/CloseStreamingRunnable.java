/*
 * Closes the holder's VideoStreamer and clears the field while holding the holder lock, the same
 * lock StartStreamingRunnable and VideoStreamResultListener take around mVideoStreamer.
 */
package com.htc.zero.adapter;

class CloseStreamingRunnable
  implements Runnable
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  CloseStreamingRunnable(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void run()
  {
    synchronized (this.holder)
    {
      if (this.holder.mVideoStreamer != null)
      {
        this.holder.mVideoStreamer.closeStreaming();
        this.holder.mVideoStreamer = null;
      }
      return;
    }
  }
}
