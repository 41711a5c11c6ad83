package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Listener a client sets on its session; the session keeps it while the client lives.
 */
public interface IZoeListener extends IInterface
{
  public static abstract class Stub extends Binder
    implements IZoeListener
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IZoeListener";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IZoeListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IZoeListener)
        return (IZoeListener)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
