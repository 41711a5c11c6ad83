package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * One photo or video handed to the engine.
 */
public interface IMediaItem extends IInterface
{
  public abstract int getMediaItemType()
    throws RemoteException;

  public abstract int getMediaItemFormat()
    throws RemoteException;

  public abstract String getFilename()
    throws RemoteException;

  public abstract int getDurationMs()
    throws RemoteException;

  public abstract String getId()
    throws RemoteException;

  public abstract int getTrimmedOffsetMs()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IMediaItem
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IMediaItem";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IMediaItem asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IMediaItem)
        return (IMediaItem)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
