package com.htc.fusion.fx.controls;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;

import com.htc.fusion.fx.FxNodeControl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Represents an on-screen area where video playback occurs
 */
public class FxVideoTexture extends FxNodeControl {
  private static final String TAG = "FxVideoTexture";
  /**
   * Shared by every instance. A cached pool starts threads on demand, so native calls from several
   * textures can run at once.
   */
  private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

  /**
   * Creates a new instance of a video texture node control
   * @param resX - the resolution of the video on the x-axis
   * @param resY - the resolution of the video on the y-axis
   */
  protected FxVideoTexture(int resX, int resY, boolean isTransparent) {
    super(resX, resY, isTransparent);
  }

  /**
   * Interface to be implemented for {@link FxVideoTexture#getSurfaceTexture } callback
   */
  public static interface Callback {

    /**
     * This callback will be invoked when the surface texture is available.
     */
    void onSurfaceTextureAvailable(SurfaceTexture st);

  }

  /**
   * Gets the surface texture for video rendering.
   * Callback function will be run on the looper of the thread calling this method.
   * By attaching surface texture to media player 
   * through {@link android.media.MediaPlayer#setSurface(android.view.Surface)} or 
   * {@link android.media.MediaCodec#configure(MediaFormat, Surface, MediaCrypto, int)},
   * the movie that have to be encoded may then be passed into media encoder. 
   *
   * @param callback - the callback to be called when surface texture is available
   */
  public void getSurfaceTexture(final Callback callback) {
    // Created on the calling thread so the callback runs on that thread's looper. The caller must
    // have a Looper or this constructor throws.
    final Handler handler = new Handler();
    FxVideoTexture.sExecutor.submit(new Runnable() {
      @Override
      public void run() {
        // Runs on a pool thread, never on the caller's thread.
        final SurfaceTexture st = nativeGetSurfaceTexture();
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onSurfaceTextureAvailable(st);
          }
        });
      }
    });
  }

  /**
   * Releases the surface texture
   * Make sure detach surface texture from 
   * the media player first before release surface texture
   * 
   * @return true if succeeded, false if failed
   */
  public boolean releaseSurfaceTexture() {
    // Runs synchronously on the caller's thread, unlike the deprecated disconnect, which goes
    // through the pool.
    return nativeReleaseSurfaceTexture();
  }

  /**
   * @deprecated Use {@link #getSurfaceTexture(Callback)} instead
   * 
   * Connects the media player to the video texture
   * @param mediaPlayer - the media player to connect
   * @return a future object representing the asynchronous task
   *         - true for success, false otherwise
   */
  @Deprecated
  public Future<Boolean> connectMediaPlayer(final MediaPlayer mediaPlayer) {
      // setSurface is called from a pool thread, not from the caller's thread.
      return FxVideoTexture.sExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        boolean isSuccess = false;
        Surface newSurface = null;
        final SurfaceTexture st = nativeGetSurfaceTexture();
        // A null texture leaves the player untouched and the future yields false.
        if (st != null) {
          newSurface = new Surface(st);
          mediaPlayer.setSurface(newSurface);
          // The Surface is released only after setSurface has handed it to the player.
          newSurface.release();
          isSuccess = true;
        }
        return isSuccess;
      }
    });
  }

  /**
   * @deprecated Use {@link #releaseSurfaceTexture()} instead
   * 
   * Disconnects the currently connected media player from the video texture
   * @return a future object representing the asynchronous task
   *         true for success, false otherwise
   *
   */
  @Deprecated
  public Future<Boolean> disconnectMediaPlayer() {
    return FxVideoTexture.sExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return nativeReleaseSurfaceTexture();
      }
    });
  }

  /**
   * Gets the surface texture for video rendering.
   * @return SurfaceTexture for video rendering
   */
  final native SurfaceTexture nativeGetSurfaceTexture();

  /**
   * Released the surface texture
   * @return true if succeeded, false if failed
   */
  final native boolean nativeReleaseSurfaceTexture();
}
