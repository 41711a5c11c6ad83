package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Resolves the media and music paths named in a saved script.
 */
public interface IMarshallingCallbacks extends IInterface
{
  public abstract IMusicItem loadMusicItem(String path)
    throws RemoteException;

  public abstract IMediaItem loadMediaItem(String path)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IMarshallingCallbacks
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IMarshallingCallbacks";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IMarshallingCallbacks asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IMarshallingCallbacks)
        return (IMarshallingCallbacks)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
