/*
 * Defines a Binder IPC contract for one session. The session hands out its theme manager,
 * generator, player and exporter as binder objects, accepts a listener binder, and can be closed.
 * Every getter takes the same path: the Proxy sends only the interface token, the Stub calls the
 * method and writes back the object's binder or null, and the client wraps that binder with the
 * matching interface's Stub.asInterface. setListener sends a binder the other way so the service
 * can call into the client. close returns nothing, but the client still waits for the reply, so an
 * exception on the service side is rethrown.
 */
package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IZoeSession extends IInterface
{
  public abstract void close()
    throws RemoteException;

  public abstract IExporter getExporter()
    throws RemoteException;

  public abstract IGenerator getGenerator()
    throws RemoteException;

  public abstract IPlayer getPlayer()
    throws RemoteException;

  public abstract IThemeManager getThemeManager()
    throws RemoteException;

  public abstract void setListener(IZoeListener listener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IZoeSession
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IZoeSession";
    /**
     * Each code must match the literal used for the same method in both onTransact and the Proxy;
     * for example, close is 6 on both sides.
     */
    static final int TRANSACTION_close = 6;
    static final int TRANSACTION_getExporter = 4;
    static final int TRANSACTION_getGenerator = 2;
    static final int TRANSACTION_getPlayer = 3;
    static final int TRANSACTION_getThemeManager = 1;
    static final int TRANSACTION_setListener = 5;

    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly within the
      // same process.
      attachInterface(this, "com.htc.zoe.IZoeSession");
    }

    public static IZoeSession asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // If the binder is local, the caller gets the Stub itself; otherwise it gets a fresh Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.htc.zoe.IZoeSession");
      if ((localInterface != null) && ((localInterface instanceof IZoeSession)))
        return (IZoeSession)localInterface;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // This is the descriptor query: the reply is only the descriptor string, with no exception
      // header.
      case 1598968902:
        reply.writeString("com.htc.zoe.IZoeSession");
        return true;
      case 1:
        data.enforceInterface("com.htc.zoe.IZoeSession");
        IThemeManager themeManager = getThemeManager();
        reply.writeNoException();
        // The four getter cases share this shape: the object's binder is written when it is
        // non-null, and a null binder is written otherwise.
        IBinder themeManagerBinder = null;
        if (themeManager != null)
          themeManagerBinder = themeManager.asBinder();
        reply.writeStrongBinder(themeManagerBinder);
        return true;
      case 2:
        data.enforceInterface("com.htc.zoe.IZoeSession");
        IGenerator generator = getGenerator();
        reply.writeNoException();
        IBinder generatorBinder = null;
        if (generator != null)
          generatorBinder = generator.asBinder();
        reply.writeStrongBinder(generatorBinder);
        return true;
      case 3:
        data.enforceInterface("com.htc.zoe.IZoeSession");
        IPlayer player = getPlayer();
        reply.writeNoException();
        IBinder playerBinder = null;
        if (player != null)
          playerBinder = player.asBinder();
        reply.writeStrongBinder(playerBinder);
        return true;
      case 4:
        data.enforceInterface("com.htc.zoe.IZoeSession");
        IExporter exporter = getExporter();
        reply.writeNoException();
        IBinder exporterBinder = null;
        if (exporter != null)
          exporterBinder = exporter.asBinder();
        reply.writeStrongBinder(exporterBinder);
        return true;
      case 5:
        data.enforceInterface("com.htc.zoe.IZoeSession");
        // The incoming binder is wrapped before setListener runs. A null binder becomes a null
        // listener, a local one the client's own object, and a remote one an IZoeListener proxy.
        setListener(IZoeListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Case 6 leaves the switch and runs the shared close code below; every other code has
      // already returned.
      case 6:
      }
      data.enforceInterface("com.htc.zoe.IZoeSession");
      close();
      // close has no result, so the reply carries only the exception header.
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements IZoeSession
    {
      /**
       * All calls are sent through this remote binder; asBinder returns it so the proxy can be
       * passed on as a binder.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      @Override
      public void close()
        throws RemoteException
      {
        // Parcels are pooled and recycled in finally even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoeSession");
          // Flag 0 makes this a blocking call, so close does not return until the service has run
          // close and replied.
          this.mRemote.transact(6, data, reply, 0);
          // Even with no value to return, readException rethrows an exception the service
          // reported.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IExporter getExporter()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoeSession");
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          // The same unwrapping is used by every getter: a null binder gives null, a local binder
          // gives the object itself, and any other binder gives a proxy.
          IExporter exporter = IExporter.Stub.asInterface(reply.readStrongBinder());
          return exporter;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IGenerator getGenerator()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoeSession");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          IGenerator generator = IGenerator.Stub.asInterface(reply.readStrongBinder());
          return generator;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.htc.zoe.IZoeSession";
      }

      @Override
      public IPlayer getPlayer()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoeSession");
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          IPlayer player = IPlayer.Stub.asInterface(reply.readStrongBinder());
          return player;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IThemeManager getThemeManager()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoeSession");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          IThemeManager themeManager = IThemeManager.Stub.asInterface(reply.readStrongBinder());
          return themeManager;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setListener(IZoeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoeSession");
          // A null listener is sent as a null binder, which the stub turns back into null before
          // calling setListener.
          IBinder listenerBinder = null;
          if (listener != null)
            listenerBinder = listener.asBinder();
          data.writeStrongBinder(listenerBinder);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
