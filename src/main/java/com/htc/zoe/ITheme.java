/*
 * Defines a Binder IPC contract for reading one theme's properties across processes: its URI,
 * title, icon bitmap, icon filename and recommended music URIs. A service subclasses Stub and
 * implements the five getters. Stub.onTransact picks the getter by transaction code and writes its
 * result into the reply. Clients obtain an ITheme through Stub.asInterface, which gives either the
 * local object or a Proxy that turns each getter into a transact call. Both sides must agree on
 * the descriptor string, the code for each method and the reply layout: the exception header comes
 * first, then the value.
 */
package com.htc.zoe;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITheme extends IInterface
{
  public abstract Bitmap getIcon()
    throws RemoteException;

  public abstract String getIconFilename()
    throws RemoteException;

  public abstract String[] getRecommendedMusicUris()
    throws RemoteException;

  public abstract String getTitle()
    throws RemoteException;

  public abstract String getUri()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ITheme
  {
    /**
     * Every Proxy call writes this as its interface token, and onTransact checks it with
     * enforceInterface, so a mismatch fails the call before any getter runs.
     */
    private static final String DESCRIPTOR = "com.htc.zoe.ITheme";
    /**
     * Each code must equal the literal used for the same method in both onTransact and the Proxy;
     * for example, getIcon is 3 on both sides.
     */
    static final int TRANSACTION_getIcon = 3;
    static final int TRANSACTION_getIconFilename = 4;
    static final int TRANSACTION_getRecommendedMusicUris = 5;
    static final int TRANSACTION_getTitle = 2;
    static final int TRANSACTION_getUri = 1;

    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface find it when caller and service share a process.
      attachInterface(this, "com.htc.zoe.ITheme");
    }

    public static ITheme asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // Returns the Stub itself when it lives in this process, so calls skip parceling entirely;
      // otherwise a new Proxy wraps the remote binder on every call.
      IInterface localInterface = binder.queryLocalInterface("com.htc.zoe.ITheme");
      if ((localInterface != null) && ((localInterface instanceof ITheme)))
        return (ITheme)localInterface;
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
      // This is the descriptor query: the reply holds only the descriptor string, with no
      // exception header and no interface check.
      case 1598968902:
        reply.writeString("com.htc.zoe.ITheme");
        return true;
      case 1:
        data.enforceInterface("com.htc.zoe.ITheme");
        String uri = getUri();
        reply.writeNoException();
        reply.writeString(uri);
        return true;
      case 2:
        data.enforceInterface("com.htc.zoe.ITheme");
        String title = getTitle();
        reply.writeNoException();
        reply.writeString(title);
        return true;
      case 3:
        data.enforceInterface("com.htc.zoe.ITheme");
        Bitmap icon = getIcon();
        reply.writeNoException();
        // The icon is sent as an int presence flag followed by the bitmap: 1 and then the bitmap
        // data, or only 0 when getIcon returns null, so the Proxy can rebuild a null.
        if (icon != null)
        {
          reply.writeInt(1);
          icon.writeToParcel(reply, 1);
          return true;
        }
        reply.writeInt(0);
        return true;
      case 4:
        data.enforceInterface("com.htc.zoe.ITheme");
        String iconFilename = getIconFilename();
        reply.writeNoException();
        reply.writeString(iconFilename);
        return true;
      // Case 5 leaves the switch and runs the shared code below; default has already returned, so
      // only code 5 reaches it.
      case 5:
      }
      data.enforceInterface("com.htc.zoe.ITheme");
      String[] recommendedMusicUris = getRecommendedMusicUris();
      reply.writeNoException();
      reply.writeStringArray(recommendedMusicUris);
      return true;
    }

    private static class Proxy
      implements ITheme
    {
      /**
       * Every call is sent through this remote binder, and asBinder hands it out so the proxy can
       * itself be passed along as a binder.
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
      public Bitmap getIcon()
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally even if transact or
        // readException throws; the result is read out before recycling.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.ITheme");
          this.mRemote.transact(3, data, reply, 0);
          // readException rethrows an exception the service reported, so the value below is read
          // only after a successful call.
          reply.readException();
          int flag = reply.readInt();
          boolean hasIcon = false;
          // Any nonzero flag counts as present; a 0 yields null without reading any bitmap data.
          if (flag != 0)
            hasIcon = true;
          Bitmap icon = null;
          if (hasIcon)
          {
            icon = Bitmap.CREATOR.createFromParcel(reply);
          }
          return icon;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getIconFilename()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.ITheme");
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          String iconFilename = reply.readString();
          return iconFilename;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.htc.zoe.ITheme";
      }

      @Override
      public String[] getRecommendedMusicUris()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.ITheme");
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          // Mirrors writeStringArray on the service side; a null array written there comes back as
          // null here.
          String[] recommendedMusicUris = reply.createStringArray();
          return recommendedMusicUris;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getTitle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.ITheme");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          String title = reply.readString();
          return title;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getUri()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.zoe.ITheme");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          String uri = reply.readString();
          return uri;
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
