package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * One music track: file, play range, beats, genres and title.
 */
public interface IMusicItem extends IInterface
{
  public abstract String getFilename()
    throws RemoteException;

  public abstract int getStartTimeMs()
    throws RemoteException;

  public abstract int getEndTimeMs()
    throws RemoteException;

  public abstract Beat[] getBeats()
    throws RemoteException;

  public abstract String getId()
    throws RemoteException;

  public abstract String getTitle()
    throws RemoteException;

  public abstract int[] getGenres()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IMusicItem
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IMusicItem";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IMusicItem asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IMusicItem)
        return (IMusicItem)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
