/*
 * Receives the VideoStreamer's result for a holder. On success, the local file path becomes the
 * player's data source and playback begins. On error, or when that setup throws for an http url,
 * the error panel is shown. A non-http url whose setup throws is streamed again under the holder
 * lock shared with the streaming runnables.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.zero.R;
import com.htc.zero.download.VideoStreamListener;

class VideoStreamResultListener
  implements VideoStreamListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  VideoStreamResultListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onError(String requestedUrl, Exception exception)
  {
    Log.w(IndividualShareViewerAdapter.TAG, "[VideoStreamer.DownloadCompleteCallback::onError], requestedUrl = " + requestedUrl + ", error = " + exception);
    // If this holder has no panel, one is found in a freshly inflated share_viewer_video_item
    // layout and handed to the adapter's mShareVideoHolder. The inflated view has no parent; only
    // the found panel is passed on.
    if (this.holder.mErrorMsgPanel != null)
    {
      this.holder.mErrorMsgPanel.setVisibility(0);
    }
    else if ((this.holder.mAdapter.mInflator != null) && (this.holder.mAdapter.mShareVideoHolder != null))
    {
      View errorView = this.holder.mAdapter.mInflator.inflate(R.layout.share_viewer_video_item, null);
      this.holder.mAdapter.mShareVideoHolder.setErrorPanel((RelativeLayout)errorView.findViewById(R.id.share_error_panel));
    }
  }

  public void onSuccess(String key, String requestedUrl, String filePath)
  {
    Log.d(IndividualShareViewerAdapter.TAG, "[VideoStreamer.DownloadCompleteCallback::onSuccess], requestedUrl = " + requestedUrl);
    try
    {
      // With a null player, nothing is set or played and only a warning is logged.
      if (this.holder.mPlayer != null)
      {
        this.holder.mPlayer.setDataSource(filePath);
        this.holder.playVideo();
      }
      else
      {
        Log.w(IndividualShareViewerAdapter.TAG, "[VideoStreamer.DownloadCompleteCallback::onSuccess], mPlayer is null. skip...");
      }
    }
    catch (Exception exception)
    {
      Log.e(IndividualShareViewerAdapter.TAG, "[VideoStreamer.DownloadCompleteCallback::onSuccess], Video url is null");
      // Any exception from setDataSource or playVideo lands here, and the url's prefix decides the
      // path: one starting with http, https included, shows the error panel, and any other is
      // streamed again.
      if (!requestedUrl.startsWith("http"))
      {
        // Not a remote url: ask the streamer to fetch it once more
        synchronized (this.holder)
        {
          if (this.holder.mVideoStreamer != null)
            this.holder.mVideoStreamer.streamVideo(requestedUrl, this.holder.mMediaDLListener, true);
        }
      }
      else if (this.holder.mErrorMsgPanel != null)
      {
        this.holder.mErrorMsgPanel.setVisibility(0);
      }
      else if ((this.holder.mAdapter.mInflator != null) && (this.holder.mAdapter.mShareVideoHolder != null))
      {
        View errorView = this.holder.mAdapter.mInflator.inflate(R.layout.share_viewer_video_item, null);
        this.holder.mAdapter.mShareVideoHolder.setErrorPanel((RelativeLayout)errorView.findViewById(R.id.share_error_panel));
      }
      exception.printStackTrace();
    }
  }
}
