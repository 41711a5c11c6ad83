/*
 * Wraps a SurfaceTexture in PlayerHandler's LockedSurface and logs its creation and release;
 * VideoSurfaceTextureListener creates one for each available texture and releases it when the
 * texture is destroyed.
 */
package com.htc.zero.adapter;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.htc.zero.utils.PlayerHandler;

class LoggingLockedSurface extends PlayerHandler.LockedSurface
{
  final VideoSurfaceTextureListener listener;

  LoggingLockedSurface(VideoSurfaceTextureListener surfaceListener, SurfaceTexture texture)
  {
    super(texture);
    this.listener = surfaceListener;
    Log.d(IndividualShareViewerAdapter.TAG, "new Surface:" + this);
  }

  public void release()
  {
    Log.d(IndividualShareViewerAdapter.TAG, "release:" + this);
    super.release();
  }
}
