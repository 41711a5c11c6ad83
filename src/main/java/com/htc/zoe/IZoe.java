/*
 * Defines the Binder IPC entry point, which has a single call, newSession. The call takes a client
 * binder and a name and returns a session object as a binder. The Proxy writes the client binder
 * and then the name; the Stub reads them in that order, calls newSession and writes back the
 * session's binder, or null. The client then wraps that binder with IZoeSession.Stub.asInterface.
 */
package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IZoe extends IInterface
{
  public abstract IZoeSession newSession(IBinder client, String name)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IZoe
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IZoe";
    static final int TRANSACTION_newSession = 1;

    public Stub()
    {
      // Registering under the descriptor lets asInterface hand back this object directly within
      // the same process.
      attachInterface(this, "com.htc.zoe.IZoe");
    }

    public static IZoe asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.htc.zoe.IZoe");
      if ((localInterface != null) && ((localInterface instanceof IZoe)))
        return (IZoe)localInterface;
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
      // This is the descriptor query: the reply is only the descriptor string.
      case 1598968902:
        reply.writeString("com.htc.zoe.IZoe");
        return true;
      // Code 1 leaves the switch and runs the shared code below; default has already returned.
      case 1:
      }
      data.enforceInterface("com.htc.zoe.IZoe");
      // The arguments are read in the order they were written: the client binder first, then the
      // name.
      IZoeSession session = newSession(data.readStrongBinder(), data.readString());
      reply.writeNoException();
      IBinder sessionBinder = null;
      // A null session is sent as a null binder, which the Proxy turns back into null.
      if (session != null)
        sessionBinder = session.asBinder();
      reply.writeStrongBinder(sessionBinder);
      return true;
    }

    private static class Proxy
      implements IZoe
    {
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

      public String getInterfaceDescriptor()
      {
        return "com.htc.zoe.IZoe";
      }

      @Override
      public IZoeSession newSession(IBinder client, String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IZoe");
          // The client binder goes first and the name second; onTransact depends on this order.
          data.writeStrongBinder(client);
          data.writeString(name);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // The session comes back as a binder, and asInterface gives null, the local session, or
          // a new proxy.
          IZoeSession session = IZoeSession.Stub.asInterface(reply.readStrongBinder());
          return session;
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
