package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Playback events of an IPlayer.
 */
public interface IPlayerListener extends IInterface
{
  public abstract void onTimeUpdate(long timeMs)
    throws RemoteException;

  public abstract void onError(String error)
    throws RemoteException;

  public abstract void onComplete()
    throws RemoteException;

  public abstract void onPlaybackDelay()
    throws RemoteException;

  public abstract void onPlaybackDelayResolved()
    throws RemoteException;

  public abstract void onPlaybackStarted()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IPlayerListener
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IPlayerListener";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IPlayerListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IPlayerListener)
        return (IPlayerListener)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
