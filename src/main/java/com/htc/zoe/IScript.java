package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A generated or restored script: its length, music, serialized text and content selection.
 */
public interface IScript extends IInterface
{
  public abstract int getPlaybackTimeMs()
    throws RemoteException;

  public abstract String serialize()
    throws RemoteException;

  public abstract IMusicItem getMusicItem()
    throws RemoteException;

  public abstract int getMediaItemContentSelectionCount()
    throws RemoteException;

  public abstract String getMediaItemContentSelectionId(int index)
    throws RemoteException;

  public abstract int getMediaItemContentSelectionStartMs(int index)
    throws RemoteException;

  public abstract int getMediaItemContentSelectionDurationMs(int index)
    throws RemoteException;

  public abstract void updateForTrimmedMedia()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IScript
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IScript";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IScript asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IScript)
        return (IScript)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
