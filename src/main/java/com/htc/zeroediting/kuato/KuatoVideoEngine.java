/*
 * Puts the remote Zoe editing service, reached through ZoeSessionHelper, behind the VideoEngine
 * interface. Callers collect media items, an optional audio track, a theme and a title, then call
 * generate() or load() to get an IScript that is kept in mScript and later used for preview and
 * export. init() must run first because every other instance method gets the player, exporter or
 * generator from the helper it creates, and release() clears the surface and closes the session.
 * Remote failures are mostly logged and swallowed; only pause, resume and cancel of an export turn
 * them into VideoEngineException. Static helpers keep script text in a file inside a folder, and
 * the cover bitmap and thumbnail cache path are static, so all instances share them.
 */
package com.htc.zeroediting.kuato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.htc.videohighlights.util.DeviceWhiteList;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ErrorCode;
import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.framework.VideoEngineException;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MediaItemUtils;
import com.htc.zeroediting.util.Threshold;
import com.htc.zeroediting.util.kuato.BindZoeSessionException;
import com.htc.zeroediting.util.kuato.KuatoMediaItem;
import com.htc.zeroediting.util.kuato.KuatoMusicItem;
import com.htc.zeroediting.util.kuato.KuatoUtils;
import com.htc.zeroediting.util.kuato.LogKuatoApi;
import com.htc.zeroediting.util.kuato.ZoeSessionHelper;
import com.htc.zoe.IExporter;
import com.htc.zoe.IExporterListener;
import com.htc.zoe.IGenerator;
import com.htc.zoe.IMarshallingCallbacks;
import com.htc.zoe.IMediaItem;
import com.htc.zoe.IMusicItem;
import com.htc.zoe.IPlayer;
import com.htc.zoe.IPlayerListener;
import com.htc.zoe.IScript;
import com.htc.zoe.ITheme;
import com.htc.zoe.IThemeManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Preview state (surface, listener, mute) and export state (path, listener) are kept in separate
 * parameter holders, but both depend on the same mScript produced by generate() or load().
 */
public class KuatoVideoEngine implements VideoEngine {
  static final String TAG = KuatoVideoEngine.class.getSimpleName();

  private Context mContext;
  /**
   * Created in init(). Every remote lookup goes through this helper, so calling any other instance
   * method before init() dereferences null.
   */
  private ZoeSessionHelper mZoeSessionHelper;
  /**
   * Set by prepareExport. The export thread started by startExport reads its filePath, so
   * prepareExport has to run before startExport.
   */
  ExportParam mExportParam;
  /**
   * Null until the first preparePreview. enableMute treats non-null as "player prepared", and
   * setDisplaySize takes its surface from here.
   */
  private PreviewParam mPreviewParam;
  /**
   * Theme name to look up. If it is empty or not found, generate() replaces it with the name of a
   * shuffled theme.
   */
  private String mTheme;
  private String mTitle;
  /**
   * Static, so one cover is shared by every engine instance. It is reused while the first media
   * item's path stays the same.
   */
  private static Cover mCover;
  /**
   * True once setSurface has succeeded, so release() knows a clearSurface call is needed.
   */
  private boolean mHasSetSurface;
  private boolean mUseFullVideo;

  /**
   * Format argument sent with every setSurface call, both from preparePreview and from
   * setDisplaySize.
   */
  private static final int SET_SURFACE_FORMAT = 0;

  /**
   * Passed to setMediaVolumePercentage: VOLUME_ON when the clips' own audio is kept, VOLUME_OFF
   * when it is muted.
   */
  private static final float VOLUME_ON = 1;
  private static final float VOLUME_OFF = 0;

  KuatoVideoEngine(Context context) {
    // Keeps the application context rather than the caller's context, so the engine does not hold
    // on to whatever component created it.
    mContext = context.getApplicationContext();

    // Only low-end devices resolve a thumbnail directory, and only once per process because the
    // path is static. A null directory leaves the path null, which keeps thumbnail insertion off
    // in generate().
    if (IS_DEVICE_LOW_END && sThumbnailCachePath == null) {
      File dir = FileUtils.getEngineThumbnailDir(mContext);
      sThumbnailCachePath = dir != null ? dir.getAbsolutePath() : null;
    }
  }

  @Override
  public void init() throws BindZoeSessionException {
    // mReconnector is already non-null here: field initializers run before the constructor body,
    // wherever they appear in the class.
    mZoeSessionHelper = new ZoeSessionHelper(mContext, mReconnector);
    mZoeSessionHelper.initZoeSession();
  }

  private Reconnector mReconnector = new Reconnector(this);

  /**
   * Holds the engine only through a WeakReference, so the session helper's callback does not keep
   * the engine reachable. Both callbacks only log.
   */
  private static class Reconnector implements ZoeSessionHelper.ReconnectListener {
    private static final String clzName = Reconnector.class.getSimpleName();

    private WeakReference<KuatoVideoEngine> mRef;

    public Reconnector(KuatoVideoEngine owner) {
      mRef = new WeakReference<KuatoVideoEngine>(owner);

    }

    @Override
    public void onDisconnect() {
      Log.d(TAG, "+++ " + clzName + ".onDisconnect()");
    }

    @Override
    public void onReconnect() {
      Log.d(TAG, "+++ " + clzName + ".onReconnect()");
    }
  }

  @Override
  public void release() {
    Log.d(TAG, "+++ release()");

    // The flag is cleared only when clearSurface succeeds, so a RemoteException leaves it true.
    if (mHasSetSurface) {
      IPlayer player = mZoeSessionHelper.getPlayer();
      if (player != null) {
        try {
          LogKuatoApi.d(TAG, "+++ IPlayer.clearSurface()");
          player.clearSurface();
          LogKuatoApi.d(TAG, "--- IPlayer.clearSurface()");
          mHasSetSurface = false;
        } catch (RemoteException e) {
          Log.w(TAG, "" + e, e);
        }
      }
    }

    // Dropping the script makes getDuration, getScriptText, preparePreview and startExport see
    // null until generate() or load() runs again.
    mScript = null;
    mZoeSessionHelper.closeZoeSession();
  }

  /**
   * Binds mScript to the player, optionally attaches the surface, and installs a listener that
   * turns player callbacks into PreviewProgressListener calls. It returns quietly if there is no
   * player or no script.
   */
  @Override
  public void preparePreview(Surface surface, Point size, final PreviewProgressListener listener) {
    Log.d(TAG, "+++ preparePreview()");

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "IPlayer is null");
      return;
    }

    // A local copy keeps the listener's Threshold tied to the script that was actually set, even
    // if mScript is replaced later.
    final IScript script = mScript;
    if (script == null) {
      Log.e(TAG, "mScript is null");
      return;
    }

    try {
      LogKuatoApi.d(TAG, "+++ IPlayer.setScript() - script: " + script);
      player.setScript(script);
      LogKuatoApi.d(TAG, "--- IPlayer.setScript()");

      // Recorded only after setScript succeeds, so a RemoteException from setScript leaves any
      // earlier PreviewParam in place.
      mPreviewParam = new PreviewParam(surface, size, listener);

      // handle last set surface situatin
      if (surface != null && size != null) {
        LogKuatoApi.d(TAG, "+++ IPlayer.setSurface() - surface: " + surface + "  isValid: " + surface.isValid() + "  format: "
            + SET_SURFACE_FORMAT + "  width: " + size.x + "  height: " + size.y);
        player.setSurface(surface, size.x, size.y, SET_SURFACE_FORMAT);
        LogKuatoApi.d(TAG, "--- IPlayer.setSurface()");
        mHasSetSurface = true;
      }

      LogKuatoApi.d(TAG, "+++ IPlayer.setPlayerListener()");
      player.setPlayerListener(new IPlayerListener.Stub() {
        private final String clzName = IPlayerListener.class.getSimpleName();
        // getPlaybackTimeMs is a remote call made while this listener is being built. If it
        // throws, the catch below skips setPlayerListener entirely. The Threshold only limits how
        // often time updates are logged, and onPlaybackStarted resets it.
        private Threshold threshold = new Threshold(0, script.getPlaybackTimeMs(), 1000L);
        private boolean first = true;

        @Override
        public void onTimeUpdate(long timeMs) {
          if (threshold.overThreshold(timeMs)) {
            LogKuatoApi.d(TAG, clzName + ".onTimeUpdate() - timeMs: " + timeMs);
          }
          if (listener != null) {
            // A new listener object is made on each preparePreview, so onStart fires once per
            // prepare, on the first time update rather than on onPlaybackStarted.
            if (first) {
              first = false;
              listener.onStart();
            }
            listener.onProgress(timeMs);
          }
        }

        @Override
        public void onError(String error) {
          LogKuatoApi.d(TAG, clzName + ".onError() - error: " + error);
          // TODO - is this only recovable error ?
          if (listener != null) {
            // Every player error reaches the listener with the same fixed code. The error text is
            // only logged.
            listener.onError(520);
          }
        }

        @Override
        public void onComplete() {
          LogKuatoApi.d(TAG, clzName + ".onComplete()");
          if (listener != null) {
            listener.onStop();
          }
        }

        @Override
        public void onPlaybackDelay() {
          LogKuatoApi.d(TAG, clzName + ".onPlaybackDelay()");
          if (listener != null) {
            listener.onPlaybackDelay();
          }
        }

        @Override
        public void onPlaybackDelayResolved() {
          LogKuatoApi.d(TAG, clzName + ".onPlaybackDelayResolved()");
          if (listener != null) {
            listener.onPlaybackDelayResolved();
          }
        }

        @Override
        public void onPlaybackStarted() {
          LogKuatoApi.d(TAG, clzName + ".onPlaybackStarted()");
          threshold.reset();
        }
      });
      LogKuatoApi.d(TAG, "--- IPlayer.setPlayerListener()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  @Override
  public void startPreview() {
    Log.d(TAG, "+++ startPreview()");

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "IPlayer is null");
      return;
    }

    try {
      // Mute is applied again on every start because enableMute may have run before the player was
      // prepared. Unmute is never sent here, so turning sound back on is done only by enableMute.
      if (mAudioMute) {
        LogKuatoApi.d(TAG, "+++ IPlayer.mutePlayback()");
        player.mutePlayback();
        LogKuatoApi.d(TAG, "--- IPlayer.mutePlayback()");
      }

      LogKuatoApi.d(TAG, "+++ IPlayer.startPlayback()");
      player.startPlayback();
      LogKuatoApi.d(TAG, "--- IPlayer.startPlayback()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  @Override
  public void pausePreview() {
    Log.d(TAG, "+++ pausePreview()");

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "IPlayer is null");
      return;
    }

    try {
      LogKuatoApi.d(TAG, "+++ IPlayer.pausePlayback()");
      player.pausePlayback();
      LogKuatoApi.d(TAG, "--- IPlayer.pausePlayback()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  @Override
  public void stopPreview() {
    Log.d(TAG, "+++ stopPreview()");

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "IPlayer is null");
      return;
    }

    try {
      LogKuatoApi.d(TAG, "+++ IPlayer.stopPlayback()");
      player.stopPlayback();
      LogKuatoApi.d(TAG, "--- IPlayer.stopPlayback()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  @Override
  public void seekPreview(final long fromTimeMs) {
    Log.d(TAG, "+++ seekPreview()");

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "IPlayer is null");
      return;
    }

    try {
      LogKuatoApi.d(TAG, "+++ IPlayer.seekToTimeMs() - fromMs: " + fromTimeMs);
      player.seekToTimeMs(fromTimeMs);
      LogKuatoApi.d(TAG, "--- IPlayer.seekToTimeMs()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  /**
   * Mute setting for the preview. It is stored even when the player is not prepared yet.
   */
  private boolean mAudioMute = false;

  /**
   * call before call preparePreview will take effect after call startPreview
   */
  @Override
  public void enableMute(boolean bMute) {
    Log.d(TAG, "+++ enableMute() - bMute: " + bMute);

    // Stored before the early returns below, so startPreview still applies it if the remote call
    // is skipped.
    mAudioMute = bMute;
    if (mPreviewParam == null) { // handle player is not prepared (preview screen is opened)
      Log.d(TAG, "Player is not prepared. Just remember mute setting");
      return;
    }

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "IPlayer is null");
      return;
    }

    try {
      if (bMute) {
        LogKuatoApi.d(TAG, "+++ IPlayer.mutePlayback()");
        player.mutePlayback();
        LogKuatoApi.d(TAG, "--- IPlayer.mutePlayback()");
      } else {
        LogKuatoApi.d(TAG, "+++ IPlayer.unmutePlayback()");
        player.unmutePlayback();
        LogKuatoApi.d(TAG, "--- IPlayer.unmutePlayback()");
      }
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  @Override
  public void setDisplaySize(Point size) {
    Log.d(TAG, "+++ setDisplaySize() - size: " + size);

    IPlayer player = mZoeSessionHelper.getPlayer();
    if (player == null) {
      Log.e(TAG, "mPlayer is null");
      return;
    }

    // Reuses the surface from the last preparePreview with the new size. PreviewParam.size is not
    // updated and keeps the size given at prepare time.
    Surface surface = (mPreviewParam != null) ? mPreviewParam.surface : null;
    if (surface == null) {
      Log.e(TAG, "mSurface is null");
      return;
    }

    try {
      LogKuatoApi.d(TAG, "+++ IPlayer.setSurface() - surface: " + surface + "  isValid: " + surface.isValid() + "  format: "
          + SET_SURFACE_FORMAT + "  width: " + size.x + "  height: " + size.y);
      player.setSurface(surface, size.x, size.y, SET_SURFACE_FORMAT);
      LogKuatoApi.d(TAG, "--- IPlayer.setSurface()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }
  }

  @Override
  public void prepareExport(final String filePath, int quality, final ExportProgressListener listener) {
    Log.d(TAG, "+++ prepareExport() - exportPath: " + filePath + "  quality: " + quality + "  listener: " + listener);
    IExporter exporter = mZoeSessionHelper.getExporter();
    if (exporter == null) {
      Log.e(TAG, "IExporter is null");
      return;
    }

    // map the engine quality to the exporter quality level
    int kuatoQuality = 0;
    // For example, Constants.EXPORT_QUALITY_HIGH gives level 1. Every other value, including
    // unknown ones, stays at 0.
    switch (quality) {
      case Constants.EXPORT_QUALITY_HIGH: {
        kuatoQuality = 1;
        break;
      }
    }
    // Stored before the remote calls, so startExport still finds the path even if setting the
    // quality or the listener fails.
    mExportParam = new ExportParam(filePath, kuatoQuality, listener);

    try {
      LogKuatoApi.d(TAG, "+++ IExporter.setQualityLevel() - kuatoQuality: " + kuatoQuality);
      exporter.setQualityLevel(kuatoQuality);
      LogKuatoApi.d(TAG, "--- IExporter.setQualityLevel()");

      LogKuatoApi.d(TAG, "+++ IExporter.setExporterListener()");
      exporter.setExporterListener(new IExporterListener.Stub() {
        private final String clzName = IExporterListener.class.getSimpleName();

        @Override
        public void onProgressUpdate(float percentage) {
          LogKuatoApi.d(TAG, clzName + ".onProgressUpdate() - progress: " + percentage);
          if (listener != null) {
            // The percentage is truncated toward zero before it is passed on, so 99.9 is reported
            // as 99.
            listener.onProgress((int) percentage);
          }
        }

        @Override
        public void onExportComplete() {
          LogKuatoApi.d(TAG, clzName + ".onExportComplete()");
          if (listener != null) {
            listener.onComplete();
          }
        }

        @Override
        public void onError(int errorCode, String reason) {
          LogKuatoApi.d(TAG, clzName + ".onError() - errorCode: " + errorCode + "  errorMsg: " + reason);
          switch (errorCode) {
            case 3: { // export canceled
              if (listener != null) {
                listener.onCanceled();
              }
              break;
            }

            // All other codes are passed on as ErrorCode.VIDEO_ENGINE_ERROR, together with the
            // service's reason text.
            default: {
              if (listener != null) {
                listener.onError(ErrorCode.VIDEO_ENGINE_ERROR, reason);
              }
            }
          }
        }

        @Override
        public void onExportStarted(String path) {
          LogKuatoApi.d(TAG, clzName + ".onExportStarted() - " + path);
          if (listener != null) {
            listener.onStart();
          }
        }

        @Override
        public void onExportPaused() {
          LogKuatoApi.d(TAG, clzName + ".onExportPaused()");
          if (listener != null) {
            listener.onPaused();
          }
        }

        @Override
        public void onExportResumed() {
          LogKuatoApi.d(TAG, clzName + ".onExportResumed()");
          if (listener != null) {
            listener.onResumed();
          }
        }
      });
      LogKuatoApi.d(TAG, "--- IExporter.setExporterListener()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }

    Log.d(TAG, "--- prepareExport()");
  }

  /**
   * Runs the remote startExport on a new thread and returns without waiting. Failures on that
   * thread are only logged. Progress, completion and errors arrive through the listener installed
   * by prepareExport. Each call starts another thread.
   */
  @Override
  public void startExport() throws VideoEngineException {
    Log.d(TAG, "+++ startExport()");

    final IExporter exporter = mZoeSessionHelper.getExporter();
    if (exporter == null) {
      throw new VideoEngineException("IExporter is null");
    }

    Thread export = new Thread("Export thread") {
      public void run() {
        try {
          // mScript and mExportParam are read when the thread runs, not when startExport was
          // called. A generate() or load() in between changes what gets exported.
          LogKuatoApi.d(TAG, "+++ IExporter.startExport() - mScript: " + mScript + "  path: " + mExportParam.filePath);
          exporter.startExport(mScript, mExportParam.filePath);
          LogKuatoApi.d(TAG, "--- IExporter.startExport()");
        } catch (RemoteException e) {
          Log.w(TAG, "" + e, e);
        }
      }
    };

    export.start();

    Log.d(TAG, "--- startExport()");
  }

  /**
   * Unlike startExport, this method and resumeExport and cancelExport rethrow a RemoteException as
   * VideoEngineException. A missing exporter also throws instead of returning quietly.
   */
  @Override
  public void pauseExport() throws VideoEngineException {
    Log.d(TAG, "+++ pauseExport()");

    IExporter exporter = mZoeSessionHelper.getExporter();
    if (exporter == null) {
      throw new VideoEngineException("IExporter is null");
    }

    try {
      LogKuatoApi.d(TAG, "+++ IExporter.pauseExport()");
      exporter.pauseExport();
      LogKuatoApi.d(TAG, "--- IExporter.pauseExport()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
      throw new VideoEngineException(e);
    }

    Log.d(TAG, "--- pauseExport()");
  }

  @Override
  public void resumeExport() throws VideoEngineException {
    Log.d(TAG, "+++ resumeExport()");

    IExporter exporter = mZoeSessionHelper.getExporter();
    if (exporter == null) {
      throw new VideoEngineException("IExporter is null");
    }

    try {
      LogKuatoApi.d(TAG, "+++ IExporter.resumeExport()");
      exporter.resumeExport();
      LogKuatoApi.d(TAG, "--- IExporter.resumeExport()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
      throw new VideoEngineException(e);
    }

    Log.d(TAG, "--- resumeExport()");
  }

  @Override
  public void cancelExport() throws VideoEngineException {
    Log.d(TAG, "+++ cancelExport()");

    IExporter exporter = mZoeSessionHelper.getExporter();
    if (exporter == null) {
      throw new VideoEngineException("IExporter is null");
    }

    try {
      LogKuatoApi.d(TAG, "+++ IExporter.cancelExport()");
      exporter.cancelExport();
      LogKuatoApi.d(TAG, "--- IExporter.cancelExport()");
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
      throw new VideoEngineException(e);
    }

    Log.d(TAG, "--- cancelExport()");
  }

  /**
   * Ordered source list; duplicates are allowed. The order is kept when items are passed to the
   * generator, and the first item decides the cover.
   */
  private List<MediaItem> mMediaItemList = new ArrayList<MediaItem>();

  @Override
  public void addMediaItem(MediaItem mediaItem) {
    Log.d(TAG, "+++ addMediaItem() - mediaItem: " + mediaItem);

    // Null items are dropped without any error.
    if (mediaItem != null) {
      mMediaItemList.add(mediaItem);
    }
  }

  @Override
  public void clearMediaItem() {
    Log.d(TAG, "+++ clearMediaItem()");
    mMediaItemList.clear();
  }

  @Override
  public List<MediaItem> getAllMediaItems() {
    // A new list, so callers cannot change the engine's list. The MediaItem objects themselves are
    // shared.
    return new ArrayList<MediaItem>(mMediaItemList);
  }

  /**
   * Music chosen by the user. If it is null when a script is produced, updateAudioTrackIfNeed
   * fills it from the script's own music.
   */
  AudioTrack mAudioTrack;

  @Override
  public void setAudioTrack(AudioTrack audioTrack) {
    Log.d(TAG, "+++ setAudioTrack() - audio: " + audioTrack);
    this.mAudioTrack = audioTrack;
  }

  @Override
  public AudioTrack getAudioTrack() {
    return mAudioTrack;
  }

  @Override
  public void setTheme(String theme) {
    mTheme = theme;
  }

  @Override
  public String getTheme() {
    return mTheme;
  }

  @Override
  public void setTitle(String title) {
    mTitle = title;
  }

  @Override
  public String getTitile() {
    return mTitle;
  }

  /**
   * Defaults to true, so the clips' own audio is muted unless setVideoAudioMute(false) is called.
   */
  private boolean mVideoAudioMute = true;

  @Override
  public void setVideoAudioMute(boolean bMute) {
    mVideoAudioMute = bMute;
  }

  @Override
  public void setUseFullVideo(boolean bUseFull) {
    mUseFullVideo = bUseFull;
  }

  /**
   * Configures the generator in a fixed order (theme, media list, music, volume, full-video flag,
   * title, thumbnails) and then renders a script. It returns true only when a script was produced.
   * A RemoteException is logged and gives false. mScript is overwritten even with null, so a
   * failed run clears the previous script.
   */
  @Override
  public boolean generate() throws IOException {
    Log.d(TAG, "+++ generate()");

    boolean succ = false;
    IScript script = null;

    IGenerator generator = mZoeSessionHelper.getGenerator();
    if (generator == null) {
      Log.e(TAG, "IGenerator is null");
      return succ;
    }

    IThemeManager themeManager = mZoeSessionHelper.getThemeManager();
    if (themeManager == null) {
      Log.e(TAG, "ThemeManager is null");
      return succ;
    }

    try {
      ITheme theme = null;

      // Lookup happens only for a non-empty name. An unknown name gives null and falls through to
      // shuffling.
      if (!TextUtils.isEmpty(mTheme)) {
        LogKuatoApi.d(TAG, "+++ IThemeManager.findTheme() - mTheme: " + mTheme);
        theme = themeManager.findTheme(mTheme);
        LogKuatoApi.d(TAG, "--- IThemeManager.findTheme() - theme: " + theme);
      }

      if (theme != null) {
        LogKuatoApi.d(TAG, "+++ IGenerator.useTheme() - theme: " + theme + "  title: " + theme.getTitle());
        generator.useTheme(theme); // only set theme
        LogKuatoApi.d(TAG, "--- IGenerator.useTheme");
      } else {
        LogKuatoApi.d(TAG, "+++ IGenerator.shuffleTheme()");
        // The shuffled theme's name is stored back, so getTheme reports it and the next generate()
        // reuses it unless setTheme changes it.
        mTheme = generator.shuffleTheme();
        LogKuatoApi.d(TAG, "--- IGenerator.shuffleTheme() - mTheme: " + mTheme);
      }

      List<KuatoMediaItem> kuatoMediaList = new ArrayList<KuatoMediaItem>(mMediaItemList.size());
      for (MediaItem mediaItem : mMediaItemList) {
        Log.d(TAG, "mediaItem: " + mediaItem);
        // Each MediaItem is converted in list order, so the generator receives the clips in the
        // order they were added.
        KuatoMediaItem item = KuatoUtils.createKuatoMediaItem(mediaItem);
        LogKuatoApi.d(TAG, "create KuatoMediaItem: " + item);
        kuatoMediaList.add(item);
      }
      LogKuatoApi.d(TAG, "+++ IGenerator.setMediaList() - kuatoMediaList size: " + kuatoMediaList.size());
      generator.setMediaList(kuatoMediaList);
      LogKuatoApi.d(TAG, "--- IGenerator.setMediaList()");

      // The track's boundary times are long values cast to int milliseconds for the music item.
      if (mAudioTrack != null) {
        // use musicItem's data instead of musicItem itself
        KuatoMusicItem musicItem = new KuatoMusicItem(mAudioTrack.getFilename(), (int) mAudioTrack.getBoundaryBeginTime(),
            (int) mAudioTrack.getBoundaryEndTime());
        Log.d(TAG, "create KuatoMusicItem: " + musicItem);
        LogKuatoApi.d(TAG, "+++ IGenerator.setMusic() - mMusicItem: " + musicItem);
        generator.setMusic(musicItem);
        LogKuatoApi.d(TAG, "--- IGenerator.setMusic()");
      }

      float volume = VOLUME_OFF;
      if (!mVideoAudioMute) {
        volume = VOLUME_ON;
      }
      LogKuatoApi.d(TAG, "+++ IGenerator.setMediaVolumePercentage() - volume: " + volume);
      generator.setMediaVolumePercentage(volume);
      LogKuatoApi.d(TAG, "--- IGenerator.setMediaVolumePercentage()");

      LogKuatoApi.d(TAG, "+++ IGenerator.setUseFullVideo() - mUseFullVideo: " + mUseFullVideo);
      generator.setUseFullVideo(mUseFullVideo);
      LogKuatoApi.d(TAG, "--- IGenerator.setUseFullVideo()");

      String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
      LogKuatoApi.d(TAG, "+++ IGenerator.setTitle() - title: " + title);
      generator.setTitle(mTitle);
      LogKuatoApi.d(TAG, "--- IGenerator.setTitle()");

      boolean enableThumbnails = false;
      // Thumbnail insertion is on only for low-end devices with a resolved cache directory. The
      // path is passed even when insertion is off, and then it may be null.
      if (IS_DEVICE_LOW_END && sThumbnailCachePath != null) {
        enableThumbnails = true;
      }
      LogKuatoApi.d(TAG, "+++ IGenerator.setEnableInsertVideoThumbnails() - enableInsertThumbnails: " + enableThumbnails + "  sThumbnailCachePath: "
          + sThumbnailCachePath);
      generator.setEnableInsertVideoThumbnails(enableThumbnails, sThumbnailCachePath);
      LogKuatoApi.d(TAG, "--- IGenerator.setEnableInsertVideoThumbnails()");

      LogKuatoApi.d(TAG, "+++ IGenerator.renderToScript()");
      script = generator.renderToScript();
      LogKuatoApi.d(TAG, "--- IGenerator.renderToScript()");

      // updateFromScript may fill mAudioTrack from the script. An IOException from generateCover
      // is not caught here: it propagates out of generate() before mScript is assigned.
      updateFromScript(script);
      generateCover();
    } catch (RemoteException e) {
      Log.e(TAG, "" + e, e);
    }

    mScript = script;

    Log.d(TAG, "--- generate() - script: " + script);

    succ = script != null;
    return succ;
  }

  /**
   * Rebuilds a script from serialized text. During initializeFromScript the generator calls back
   * to turn each stored path into a media or music item taken from this engine's current state.
   */
  @Override
  public boolean load(String scriptText) throws IOException {
    Log.d(TAG, "+++ load()");

    boolean succ = false;
    IScript script = null;

    if (scriptText == null) {
      Log.e(TAG, "scriptText is null");
      return succ;
    }
    IGenerator generator = mZoeSessionHelper.getGenerator();
    if (generator == null) {
      Log.e(TAG, "IGenerator is null");
      return succ;
    }

    // Keyed by filename. When two items share a filename, the later one replaces the earlier one.
    final HashMap<String, IMediaItem> mediaItemMap = new HashMap<String, IMediaItem>(mMediaItemList.size());
    {
      for (MediaItem item : mMediaItemList) {
        KuatoMediaItem mediaItem = KuatoUtils.createKuatoMediaItem(item);
        mediaItemMap.put(item.getFilename(), mediaItem);
      }
    }

    try {
      LogKuatoApi.d(TAG, "+++ IGenerator.initializeFromScript() - scriptText: " + scriptText);
      script = generator.initializeFromScript(scriptText, new IMarshallingCallbacks.Stub() {
        private final String clzName = IMarshallingCallbacks.class.getSimpleName();

        @Override
        public IMusicItem loadMusicItem(String path) {
          LogKuatoApi.d(TAG, "+++ " + clzName + ".loadMusicItem() - path: " + path);

          Log.d(TAG, "mAudioTrack: " + mAudioTrack);
          KuatoMusicItem retMusicItem;
          // Only a path equal to the current mAudioTrack filename resolves. The range comes from
          // mAudioTrack, not from the script. Any other path, or no track at all, throws
          // IllegalArgumentException out of the callback.
          if (path != null && mAudioTrack != null && path.equals(mAudioTrack.getFilename())) {
            retMusicItem = new KuatoMusicItem(mAudioTrack.getFilename(), (int) mAudioTrack.getBoundaryBeginTime(), (int) mAudioTrack.getBoundaryEndTime());
          } else {
            Log.e(TAG, "can't find MusicItem");
            throw new IllegalArgumentException("can't find MusicItem by path: " + path);
          }

          LogKuatoApi.d(TAG, "--- " + clzName + ".loadMusicItem() - retMusicItem: " + retMusicItem);
          return retMusicItem;
        }

        @Override
        public IMediaItem loadMediaItem(String path) {
          LogKuatoApi.d(TAG, "+++ " + clzName + ".loadMediaItem() - path: " + path);

          // Looks up the map built before the remote call, so only media items added before load()
          // can be found.
          IMediaItem mediaItem = mediaItemMap.get(path);
          if (mediaItem == null) {
            Log.e(TAG, "can't find MediaItem");
            throw new IllegalArgumentException("can't find MediaItem by path: " + path);
          }

          LogKuatoApi.d(TAG, "--- " + clzName + ".loadMediaItem() - mediaItem: " + mediaItem);
          return mediaItem;
        }
      });
      LogKuatoApi.d(TAG, "--- IGenerator.initializeFromScript() - script: " + script);

      updateFromScript(script);
      generateCover();
    } catch (RemoteException e) {
      Log.w(TAG, "" + e, e);
    }

    mScript = script;

    Log.d(TAG, "--- load() - script: " + script);

    succ = script != null;
    return succ;
  }

  /**
   * Returns 0 when there is no script or the remote call fails.
   */
  @Override
  public long getDuration() {
    Log.d(TAG, "+++ getDuration()");

    long ret = 0;
    IScript script = mScript;
    if (script == null) {
      Log.e(TAG, "mScript is null");
    } else {
      try {
        LogKuatoApi.d(TAG, "+++ IScript.getPlaybackTimeMs()");
        ret = script.getPlaybackTimeMs();
        LogKuatoApi.d(TAG, "--- IScript.getPlaybackTimeMs() - duration: " + ret);
      } catch (RemoteException e) {
        Log.d(TAG, "" + e, e);
      }
      Log.d(TAG, "--- getDuration() - duration: " + ret);
    }

    return ret;
  }

  @Override
  public Bitmap getCover() {
    Log.d(TAG, "--- getCover() - cover: " + mCover);
    return mCover != null ? mCover.bitmap : null;
  }

  /**
   * Called after each script is produced. A null script is only logged.
   */
  private void updateFromScript(IScript script) throws RemoteException {
    if (script == null) {
      Log.w(TAG, "script is null");
      return;
    }

    updateAudioTrackIfNeed(script);
  }

  private void updateAudioTrackIfNeed(IScript script) throws RemoteException {
    Log.d(TAG, "+++ updateAudioTrackIfNeed()");

    // A track already chosen by the user wins. Only when none is set does the script's music
    // become mAudioTrack.
    if (this.mAudioTrack != null) {
      return;
    }

    if (script == null) {
      Log.w(TAG, "script is null");
      return;
    }

    LogKuatoApi.d(TAG, "+++ IScript.getMusicItem()");
    IMusicItem musicItem = script.getMusicItem();
    LogKuatoApi.d(TAG, "--- IScript.getMusicItem() - musicItem: " + musicItem);
    if (musicItem == null) {
      Log.w(TAG, "musicItem is null");
      return;
    }

    try {
      // If the AudioTrack constructor throws IOException, mAudioTrack stays null and the failure
      // is only logged.
      mAudioTrack = new AudioTrack(musicItem.getFilename(), musicItem.getStartTimeMs(), musicItem.getEndTimeMs());
    } catch (IOException e) {
      Log.w(TAG, "Save default music fail", e);
    }

    Log.d(TAG, "--- updateAudioTrackIfNeed() - mAudioTrack: " + mAudioTrack);
  }

  /**
   * Copies the size Point, so later changes to the caller's Point do not affect it. The surface
   * and listener are kept by reference.
   */
  private static class PreviewParam {
    public Surface surface;
    public Point size;
    public PreviewProgressListener listener;

    public PreviewParam(Surface surface, Point size, PreviewProgressListener listener) {
      this.surface = surface;
      this.size = size != null ? new Point(size) : null;
      this.listener = listener;
    }
  }

  /**
   * Snapshot of one prepareExport call, read by the export thread. quality holds the mapped
   * exporter level, not the engine constant.
   */
  static class ExportParam {
    public String filePath;
    public int quality;
    public ExportProgressListener listener;

    public ExportParam(String filePath, int quality, ExportProgressListener listener) {
      this.filePath = filePath;
      this.quality = quality;
      this.listener = listener;
    }

    @Override
    public String toString() {
      return "filePath: " + filePath + "  quality: " + quality + "  listener: " + listener;
    }
  }

  private static final boolean IS_DEVICE_LOW_END;
  static {
    // Evaluated once when the class loads: any device not on the whitelist counts as low end.
    IS_DEVICE_LOW_END = !DeviceWhiteList.isDeviceInWhiteList();
  }
  /**
   * Static and filled by the first constructor on a low-end device, then shared by all instances.
   */
  private static String sThumbnailCachePath = null;

  /**
   * Returns null when there is no script or serialization fails.
   */
  @Override
  public String getScriptText() {
    String ret = null;

    IScript script = mScript;
    if (script == null) {
      Log.e(TAG, "mScript is null");
      return ret;
    }

    try {
      LogKuatoApi.d(TAG, "+++ IScript.serialize()");
      ret = script.serialize();
      LogKuatoApi.d(TAG, "--- IScript.serialize() - scriptText: " + ret);
    } catch (RemoteException e) {
      Log.e(TAG, "" + e, e);
    }

    return ret;
  }

  /**
   * Scripts are stored under this fixed name inside the given folder, so each folder holds at most
   * one script.
   */
  private static final String SCRIPT_FILE_NAME = "script.txt";

  public static boolean scriptExists(String folderPath) {
    return getScriptFile(folderPath).exists();
  }

  /**
   * A null text returns false without touching the file. Otherwise the result is whether the file
   * exists after the write.
   */
  public static boolean saveScript(String folderPath, String scriptText) {
    if (scriptText == null) {
      return false;
    }
    FileUtils.writeTextToFile(getScriptFile(folderPath), scriptText);
    return scriptExists(folderPath);
  }

  /**
   * File.delete returns false when the file is missing or cannot be removed.
   */
  public static boolean deleteScript(String folderPath) {
    return getScriptFile(folderPath).delete();
  }

  /**
   * A null or empty folder returns null. Otherwise the result is whatever FileUtils.loadTextFile
   * reads from script.txt.
   */
  public static String loadScript(String folderPath) {
    Log.d(TAG, "+++ loadScript()");

    String ret = null;
    if (TextUtils.isEmpty(folderPath)) {
      Log.e(TAG, "can't load iscript file because folderPath is empty");
      return ret;
    }

    File scriptFile = getScriptFile(folderPath);
    ret = FileUtils.loadTextFile(scriptFile);

    Log.d(TAG, "--- loadScript() - scriptText: " + ret);
    return ret;
  }

  private static File getScriptFile(String folderPath) {
    return new File(folderPath, SCRIPT_FILE_NAME);
  }

  /**
   * Keeps the static cover when the first item's path matches it. Otherwise it makes a new bitmap,
   * and a null bitmap clears the cover. An empty list also clears it.
   */
  private void generateCover() throws IOException {
    // only take first one
    if (mMediaItemList != null && mMediaItemList.size() > 0) {
      MediaItem firstItem = mMediaItemList.get(0);
      String path = firstItem.getFilename();

      if (mCover != null && mCover.equalPath(path)) { // use cache to avoid duplicate generate cover while calling
        Log.d(TAG, "generateCover - found the same file path, use previous generated cover " + path);
      } else {
        Bitmap bitmap = MediaItemUtils.generateCover(mContext, firstItem);
        mCover = bitmap != null ? new Cover(path, bitmap) : null;
      }
    } else {
      Log.w(TAG, "generateCover - fail by mMediaItemList is empty");
      mCover = null;
    }
  }

  private static class Cover {
    String path;
    Bitmap bitmap;

    Cover(String path, Bitmap bitmap) {
      this.path = path;
      this.bitmap = bitmap;
    }

    boolean equalPath(String path) {
      // A null path never matches, even if the cover's own path is null.
      return path == null ? false : path.equals(this.path);
    }
  }

  /**
   * Set by generate() and load(), even to null, and cleared by release(). Preview, export,
   * getDuration and getScriptText all read it.
   */
  IScript mScript;
}
