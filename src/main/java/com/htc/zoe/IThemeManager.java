/*
 * Defines a Binder IPC contract for browsing themes and music: counts, lookup by index, lookup by
 * URI, and a membership test for a music URI. Stub.onTransact reads each call's arguments in the
 * order the Proxy wrote them, then answers with an exception header followed by the result. Themes
 * and music items come back as live binder objects, not copies: the service writes the object's
 * binder, and the client wraps it with ITheme.Stub.asInterface or IMusicItem.Stub.asInterface, so
 * later calls on it go back to the service. A null result travels as a null binder and arrives as
 * null.
 */
package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThemeManager extends IInterface
{
  public abstract ITheme findTheme(String uri)
    throws RemoteException;

  public abstract IMusicItem getMusic(int index)
    throws RemoteException;

  public abstract int getMusicCount()
    throws RemoteException;

  public abstract IMusicItem getMusicURI(String uri)
    throws RemoteException;

  public abstract ITheme getTheme(int index)
    throws RemoteException;

  public abstract int getThemeCount()
    throws RemoteException;

  public abstract boolean hasMusic(String uri)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IThemeManager
  {
    private static final String DESCRIPTOR = "com.htc.zoe.IThemeManager";
    /**
     * Each code must match the literal used for the same method in both onTransact and the Proxy;
     * for example, hasMusic is 7 on both sides.
     */
    static final int TRANSACTION_findTheme = 1;
    static final int TRANSACTION_getMusic = 5;
    static final int TRANSACTION_getMusicCount = 4;
    static final int TRANSACTION_getMusicURI = 6;
    static final int TRANSACTION_getTheme = 3;
    static final int TRANSACTION_getThemeCount = 2;
    static final int TRANSACTION_hasMusic = 7;

    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly to callers
      // in the same process.
      attachInterface(this, "com.htc.zoe.IThemeManager");
    }

    public static IThemeManager asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // If the binder is local, the caller gets this Stub itself and calls are plain method calls;
      // otherwise a Proxy is created around the binder.
      IInterface localInterface = binder.queryLocalInterface("com.htc.zoe.IThemeManager");
      if ((localInterface != null) && ((localInterface instanceof IThemeManager)))
        return (IThemeManager)localInterface;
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
        reply.writeString("com.htc.zoe.IThemeManager");
        return true;
      case 1:
        data.enforceInterface("com.htc.zoe.IThemeManager");
        // The URI string is the only argument. The theme is returned as its binder, or as a null
        // binder when findTheme returns null.
        ITheme foundTheme = findTheme(data.readString());
        reply.writeNoException();
        IBinder foundThemeBinder = null;
        if (foundTheme != null)
          foundThemeBinder = foundTheme.asBinder();
        reply.writeStrongBinder(foundThemeBinder);
        return true;
      case 2:
        data.enforceInterface("com.htc.zoe.IThemeManager");
        int themeCount = getThemeCount();
        reply.writeNoException();
        reply.writeInt(themeCount);
        return true;
      case 3:
        data.enforceInterface("com.htc.zoe.IThemeManager");
        // The index is passed through unchanged and is not range-checked here, so the getTheme
        // implementation decides what happens outside 0..getThemeCount()-1.
        ITheme theme = getTheme(data.readInt());
        reply.writeNoException();
        IBinder themeBinder = null;
        if (theme != null)
          themeBinder = theme.asBinder();
        reply.writeStrongBinder(themeBinder);
        return true;
      case 4:
        data.enforceInterface("com.htc.zoe.IThemeManager");
        int musicCount = getMusicCount();
        reply.writeNoException();
        reply.writeInt(musicCount);
        return true;
      case 5:
        data.enforceInterface("com.htc.zoe.IThemeManager");
        // Same pattern as getTheme: an int index in, and the item's binder or null out.
        IMusicItem music = getMusic(data.readInt());
        reply.writeNoException();
        IBinder musicBinder = null;
        if (music != null)
          musicBinder = music.asBinder();
        reply.writeStrongBinder(musicBinder);
        return true;
      case 6:
        data.enforceInterface("com.htc.zoe.IThemeManager");
        // The URI string selects the item; a null result is written as a null binder.
        IMusicItem musicUri = getMusicURI(data.readString());
        reply.writeNoException();
        IBinder musicUriBinder = null;
        if (musicUri != null)
          musicUriBinder = musicUri.asBinder();
        reply.writeStrongBinder(musicUriBinder);
        return true;
      // Case 7 leaves the switch and runs the shared code below; every other code has already
      // returned.
      case 7:
      }
      data.enforceInterface("com.htc.zoe.IThemeManager");
      boolean musicFound = hasMusic(data.readString());
      reply.writeNoException();
      // The boolean is sent as an int: 1 for true, 0 for false.
      reply.writeInt(musicFound ? 1 : 0);
      return true;
    }

    private static class Proxy
      implements IThemeManager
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
      public ITheme findTheme(String uri)
        throws RemoteException
      {
        // Parcels are pooled and recycled in finally even when transact or readException throws;
        // the result is extracted before recycling.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          // The argument follows the token in the same position the stub reads it; changing the
          // write order here without changing onTransact would break the pairing.
          data.writeString(uri);
          this.mRemote.transact(1, data, reply, 0);
          // readException rethrows a failure the service reported, so the binder is read only
          // after success.
          reply.readException();
          // A null binder gives null, a binder from this process gives the local ITheme, and any
          // other binder gives a new ITheme proxy.
          ITheme theme = ITheme.Stub.asInterface(reply.readStrongBinder());
          return theme;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.htc.zoe.IThemeManager";
      }

      @Override
      public IMusicItem getMusic(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          // The index is written as a plain int and read back with readInt in case 5.
          data.writeInt(index);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          // The binder is wrapped in the same way as in findTheme, with null mapping to null.
          IMusicItem music = IMusicItem.Stub.asInterface(reply.readStrongBinder());
          return music;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getMusicCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          int musicCount = reply.readInt();
          return musicCount;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IMusicItem getMusicURI(String uri)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          data.writeString(uri);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          IMusicItem music = IMusicItem.Stub.asInterface(reply.readStrongBinder());
          return music;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public ITheme getTheme(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          data.writeInt(index);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          ITheme theme = ITheme.Stub.asInterface(reply.readStrongBinder());
          return theme;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getThemeCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          int themeCount = reply.readInt();
          return themeCount;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean hasMusic(String uri)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.IThemeManager");
          data.writeString(uri);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          // Any nonzero int reads as true, matching the 1 or 0 the stub writes.
          boolean musicFound = reply.readInt() != 0;
          return musicFound;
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
