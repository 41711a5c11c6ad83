package com.htc.zoe;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the frame asked for by IPlayer.getSnapshotAsync.
 */
public interface ISnapshotCallback extends IInterface
{
  public abstract void onSnapshot(Bitmap snapshot)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ISnapshotCallback
  {
    private static final String DESCRIPTOR = "com.htc.zoe.ISnapshotCallback";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static ISnapshotCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof ISnapshotCallback)
        return (ISnapshotCallback)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
