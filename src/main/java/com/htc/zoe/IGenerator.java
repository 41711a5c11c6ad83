/*
 * Binder interface for the engine's script generator: media, music, theme and title go in, and
 * renderToScript returns the IScript that IPlayer.setScript and IExporter.startExport accept.
 * serialize returns a String. initializeFromScript builds from a String script and loads its media
 * and music through the given IMarshallingCallbacks. Every call can throw RemoteException.
 */
package com.htc.zoe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Builds a script from a theme, a media list and music.
 */
public interface IGenerator extends IInterface
{
  public abstract IScript initializeFromScript(String script, IMarshallingCallbacks marshallingCallbacks)
    throws RemoteException;

  public abstract void useTheme(ITheme theme)
    throws RemoteException;

  /**
   * This is a raw List, so the element type is not checked at compile time.
   */
  public abstract boolean setMediaList(List mediaList)
    throws RemoteException;

  public abstract void clearMediaItemList()
    throws RemoteException;

  public abstract List getMediaList()
    throws RemoteException;

  public abstract int getMediaItemCount()
    throws RemoteException;

  public abstract IMediaItem getMediaItem(int index)
    throws RemoteException;

  public abstract void setMusic(IMusicItem music)
    throws RemoteException;

  public abstract void restoreDefaultThemeMusic()
    throws RemoteException;

  public abstract void setMediaVolumePercentage(float percents)
    throws RemoteException;

  public abstract void setTitle(String title)
    throws RemoteException;

  public abstract void shuffleMedia(boolean preserveTrimmedMediaArlyPosition, boolean removeGroups)
    throws RemoteException;

  public abstract void setUseFullVideo(boolean useFullVideo)
    throws RemoteException;

  public abstract String shuffleTheme()
    throws RemoteException;

  public abstract IScript renderToScript()
    throws RemoteException;

  public abstract int getMaxMediaListSize()
    throws RemoteException;

  public abstract String serialize()
    throws RemoteException;

  public abstract void setEnableInsertVideoThumbnails(boolean insertVideoThumbnails, String filename)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IGenerator
  {
    /**
     * attachInterface and queryLocalInterface use this same string; if the two differed,
     * asInterface would return null.
     */
    private static final String DESCRIPTOR = "com.htc.zoe.IGenerator";

    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the Stub
      // itself.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * The engine service runs in the app's own process, so a binder handed over is the Stub
     * itself; a null binder, or one of another process, gives null.
     */
    public static IGenerator asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // The type test also rejects an object that is registered under this descriptor but is not
      // an IGenerator.
      if (localInterface instanceof IGenerator)
        return (IGenerator)localInterface;
      return null;
    }

    @Override
    public IBinder asBinder()
    {
      // The Stub is its own binder, so asBinder and asInterface round-trip to the same object.
      return this;
    }
  }
}
