package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Export events of an IExporter. Error code 3 means the export was canceled.
 */
public interface IExporterListener extends IInterface
{
  public abstract void onExportStarted(String path)
    throws RemoteException;

  public abstract void onProgressUpdate(float percentage)
    throws RemoteException;

  public abstract void onExportComplete()
    throws RemoteException;

  public abstract void onError(int errorCode, String reason)
    throws RemoteException;

  public abstract void onExportPaused()
    throws RemoteException;

  public abstract void onExportResumed()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IExporterListener
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IExporterListener";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IExporterListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IExporterListener)
        return (IExporterListener)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
