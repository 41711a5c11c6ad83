/*
 * Binder interface for the engine's player. A listener and an IScript are set, output goes to a
 * given Surface or to an off-screen surface of a given size and format, and playback is driven by
 * start, pause, seek and stop. Frames can be taken at once with getSnapshot or later through an
 * ISnapshotCallback, and events go to the IPlayerListener set here.
 */
package com.htc.zoe;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Plays a script onto a surface and reports to one listener.
 */
public interface IPlayer extends IInterface
{
  public abstract void setPlayerListener(IPlayerListener listener)
    throws RemoteException;

  public abstract void setScript(IScript script)
    throws RemoteException;

  public abstract void setSurface(Surface surface, int width, int height, int format)
    throws RemoteException;

  public abstract void setOffscreenSurface(int width, int height, int format)
    throws RemoteException;

  public abstract void waitRendering()
    throws RemoteException;

  public abstract void clearSurface()
    throws RemoteException;

  public abstract void startPlayback()
    throws RemoteException;

  public abstract void pausePlayback()
    throws RemoteException;

  /**
   * Positions here are long milliseconds, while IScript.getPlaybackTimeMs returns an int.
   */
  public abstract void seekToTimeMs(long timeMs)
    throws RemoteException;

  public abstract void stopPlayback()
    throws RemoteException;

  public abstract void mutePlayback()
    throws RemoteException;

  public abstract void unmutePlayback()
    throws RemoteException;

  public abstract long getCurrentPlaybackPositionMs()
    throws RemoteException;

  public abstract long getPlaybackTimeMs()
    throws RemoteException;

  public abstract Bitmap getSnapshot()
    throws RemoteException;

  public abstract void getSnapshotAsync(ISnapshotCallback callback)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IPlayer
  {
    /**
     * Key shared by attachInterface and queryLocalInterface; asInterface finds the Stub only when
     * both use it.
     */
    private static final String DESCRIPTOR = "com.htc.zoe.IPlayer";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IPlayer asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // The type test also rejects an object that is registered under this descriptor but is not
      // an IPlayer.
      if (localInterface instanceof IPlayer)
        return (IPlayer)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
