/*
 * Ties the TextureView's surface lifecycle to the holder. Each available SurfaceTexture is wrapped
 * in a LoggingLockedSurface, stored in mSurface and given to the player if one exists. Destruction
 * releases the surface and clears the field. Size changes are only logged, and frame updates are
 * ignored.
 */
package com.htc.zero.adapter;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

class VideoSurfaceTextureListener
  implements TextureView.SurfaceTextureListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  VideoSurfaceTextureListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
  {
    Log.d(IndividualShareViewerAdapter.TAG, String.format("onSurfaceTextureDestroyed(%s)", new Object[] { texture }));
    this.holder.mSurface.release();
    this.holder.mSurface = null;
    // Returning false tells TextureView not to release the SurfaceTexture itself, which leaves
    // that to the app.
    return false;
  }

  public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
  {
    Log.d(IndividualShareViewerAdapter.TAG, String.format("onSurfaceTextureSizeChanged(%s, %s, %s)", new Object[] { texture, Integer.valueOf(width), Integer.valueOf(height) }));
  }

  public void onSurfaceTextureUpdated(SurfaceTexture texture)
  {
  }

  public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
  {
    Log.d(IndividualShareViewerAdapter.TAG, String.format("onSurfaceTextureAvailable(%s, %s, %s)", new Object[] { texture, Integer.valueOf(width), Integer.valueOf(height) }));
    Log.d(IndividualShareViewerAdapter.TAG, "onSurfaceTextureAvailable:" + String.format("obj(%s) width(%d),height(%d)", new Object[] { texture.toString(), Integer.valueOf(width), Integer.valueOf(height) }));
    this.holder.mSurface = new LoggingLockedSurface(this, texture);
    Log.d(IndividualShareViewerAdapter.TAG, "new Surface:" + this.holder.mSurface);
    // With no player yet, the new surface is only stored in mSurface and is not handed to a player
    // here.
    if (this.holder.mPlayer != null)
      this.holder.mPlayer.setSurface(this.holder.mSurface);
  }
}
