package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Renders a script into a video file.
 */
public interface IExporter extends IInterface
{
  public abstract void setQualityLevel(int quality)
    throws RemoteException;

  public abstract void startExport(IScript script, String targetFilePath)
    throws RemoteException;

  public abstract void resumeExport()
    throws RemoteException;

  public abstract void pauseExport()
    throws RemoteException;

  public abstract void cancelExport()
    throws RemoteException;

  public abstract void setExporterListener(IExporterListener listener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IExporter
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IExporter";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IExporter asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IExporter)
        return (IExporter)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
