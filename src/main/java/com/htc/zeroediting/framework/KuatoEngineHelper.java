/*
 * Drives an external video-composition service for the editor: it turns the editor's clips, music,
 * theme and title into a service-side script, plays that script on a surface, and saves it to or
 * loads it from a folder as text. Clips enter through addMediaItem, generate or load builds the
 * current script, and doPreview must then bind that script, the surface and a progress listener to
 * the player before startPreview, seekPreview and pausePreview take effect. After each script is
 * built, the music the service chose and the clip time ranges it picked are copied back into the
 * editor's objects, and a cover bitmap is made from the first clip. The session helper owns the
 * binder connection; release closes it and drops the script, and resumePreview rebinds and reloads
 * from the saved file.
 */
package com.htc.zeroediting.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.zeroediting.framework.VideoEditor.PreviewProgressListener;
import com.htc.zeroediting.util.kuato.BindZoeSessionException;
import com.htc.zeroediting.util.kuato.KuatoMediaItem;
import com.htc.zeroediting.util.kuato.KuatoMusicItem;
import com.htc.zeroediting.util.kuato.KuatoUtils;
import com.htc.zeroediting.util.kuato.LogKuatoApi;
import com.htc.zeroediting.util.kuato.ZoeSessionHelper;
import com.htc.zoe.IGenerator;
import com.htc.zoe.IMarshallingCallbacks;
import com.htc.zoe.IMediaItem;
import com.htc.zoe.IMusicItem;
import com.htc.zoe.IPlayer;
import com.htc.zoe.IPlayerListener;
import com.htc.zoe.IScript;
import com.htc.zoe.ITheme;
import com.htc.zoe.IThemeManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KuatoEngineHelper implements MAHelperInterface {
    static final String TAG = KuatoEngineHelper.class.getSimpleName();
    private static final String SCRIPT_FILE_NAME = "script.txt";

    /**
     * Passed as the format argument to every IPlayer.setSurface call, in doPreview and
     * setDisplayOrientation alike.
     */
    private static final int SET_SURFACE_FORMAT = 0;// set to default value

    // the value be set to IGenerator.setMediaVolumePercentage
    private static final float VOLUME_OFF = 0.0f;
    private static final float VOLUME_ON = 1.0f;

    /**
     * Static, so one cover is shared by all instances and outlives any one of them; generateCover
     * reuses it when the first clip's path is unchanged.
     */
    private static Cover mCover;

    /**
     * Time of the last overThreshold call, shared by every caller of that method.
     */
    private static long sLastTimeUpdate = 0;

    /**
     * Application context, kept only to reach the window manager when sizing the cover.
     */
    private Context mContext;// use for getScreenSize

    /**
     * Kept index-aligned with mMediaItemList: addMediaItem appends to both only after the
     * service-side item is built, and clearMediaItem empties both.
     */
    private List<IMediaItem> mKuatoMediaItemList = new ArrayList<IMediaItem>();
    
    // corresponding to mKuatoMediaItemList. 
    // It is used for updateMediaListTimeInfo() to correspond Kuato clip and MediaItem
    private List<MediaItem> mMediaItemList = new ArrayList<MediaItem>();

    /**
     * Current script, set by generate or load and cleared by release; doPreview, getDuration and
     * save all return early while it is null.
     */
    private IScript mScript;

    private ZoeSessionHelper mZoeSessionHelper;

    /**
     * Surface, size and listener from the last doPreview; setDisplayOrientation reuses the
     * surface, and resumePreview and seekPreview report to the listener.
     */
    private PreviewParam mPreviewParam;

    /**
     * Either set by the caller or, when still null after a script is built, filled from the music
     * the script chose.
     */
    AudioTrack mAudioTrack;
    private final VideoEditor mVideoEditor;
    /**
     * Mutes the player output; stored even when no player exists so that startPreview can apply it
     * later.
     */
    private boolean mAudioMute = false;

    /**
     * Controls the clips' own sound in the generated script: true gives volume 0.0 and false gives
     * 1.0. It starts as true, so clips are silent unless cleared.
     */
    private boolean mVideoAudioMute = true;

    private String  mTheme;

    private String  mTitle;

    /**
     * Built at field initialisation so it already exists when the constructor hands it to the
     * session helper.
     */
    private Reconnector mReconnector = new Reconnector(this);

    /**
     * Binds the service session at once; a BindZoeSessionException from initZoeSession propagates
     * and no instance is created.
     */
    public KuatoEngineHelper(Context context, String path, VideoEditor videoEditor) throws BindZoeSessionException {
        mContext = context.getApplicationContext();
        mVideoEditor = videoEditor;

        mZoeSessionHelper = new ZoeSessionHelper(context, mReconnector);
        mZoeSessionHelper.initZoeSession();
    }

    @Override
    public void doPreview(Surface surface, Point size, final PreviewProgressListener listener) {
        Log.d(TAG, "+++ doPreview()");
        // Each player call below is a binder call, so every method fetches the player afresh and
        // returns quietly when the session has none.
        final IPlayer player = mZoeSessionHelper.getPlayer();
        if (player == null) {
            Log.e(TAG, "IPlayer is null");
            return;
        }

        final IScript script = mScript;
        if (script == null) {
            Log.e(TAG, "mScript is null");
            return;
        }

        try {
            LogKuatoApi.d(TAG, "+++ IPlayer.setScript() - script: " + script);
            // The script must be set before the surface and listener; with no script, nothing here
            // runs and the listener is never registered.
            player.setScript(script);
            LogKuatoApi.d(TAG, "--- IPlayer.setScript()");

            // Recorded before setSurface so that a later orientation change or resume can reach
            // this surface and listener, even if a later call here fails.
            mPreviewParam = new PreviewParam(surface, size, listener);
            
            LogKuatoApi.d(TAG, "+++ IPlayer.setSurface() " +
                    "- surface: " + surface + "  isValid: " + surface.isValid() +
                    "  format: " + SET_SURFACE_FORMAT +
                    "  width: " + size.x +
                    "  height: " + size.y);
            player.setSurface(surface, SET_SURFACE_FORMAT, size.x, size.y);
            LogKuatoApi.d(TAG, "--- IPlayer.setSurface()");

            LogKuatoApi.d(TAG, "+++ IPlayer.setPlayerListener()");
            player.setPlayerListener(new IPlayerListener.Stub() {
                private final String clzName = IPlayerListener.class.getSimpleName();

                // Makes the first time update stand in for the prepared and started events, which
                // the player does not report through this listener.
                private boolean first = true;

                @Override
                public void onTimeUpdate(long timeMs) {
                    // Logs only when more than one second has passed since the previous
                    // overThreshold call; the timestamp resets on every call, so steady updates
                    // closer than that are never logged.
                    if (overThreshold(1000)) {//not to log too often
                        LogKuatoApi.d(TAG, clzName + ".onTimeUpdate() - timeMs: " + timeMs);
                    }

                    final PreviewProgressListener l = listener;
                    if (l != null) {
                        // On the first update the listener receives onNativePrepared, then
                        // onStart, then onProgress; every later update gives onProgress alone.
                        if (first) {
                            first = false;
                            l.onNativePrepared();
                            l.onStart();
                        }
                        l.onProgress(timeMs);
                    }
                }

                @Override
                public void onError(String message) {
                    LogKuatoApi.d(TAG, clzName + ".onError() - error: " + message);
                    final PreviewProgressListener l = listener;
                    if (l != null) {
                        // Any player error reaches the listener as the fixed code 520; the message
                        // text is only logged.
                        l.onError(520);
                    }
                }

                @Override
                public void onComplete() {
                    LogKuatoApi.d(TAG, clzName + ".onComplete()");
                    final PreviewProgressListener l = listener;
                    if (l != null) {
                        // Completion of playback is reported to the listener as a stop.
                        l.onStop();
                    }
                }

                @Override
                public void onPlaybackDelay() {
                    LogKuatoApi.d(TAG, clzName + ".onPlaybackDelay()");
                }

                @Override
                public void onPlaybackDelayResolved() {
                    LogKuatoApi.d(TAG, clzName + ".onPlaybackDelayResolved()");
                }

                @Override
                public void onPlaybackStarted() {
                    LogKuatoApi.d(TAG, clzName + ".onPlaybackStarted()");
                }
            });
            LogKuatoApi.d(TAG, "--- IPlayer.setPlayerListener()");
        } catch (RemoteException e) {
            Log.w(TAG, "" + e, e);
        }
    }

    @Override
    public void releasePreview() {
        Log.d(TAG, "+++ releasePreview()");
        // Delegates to release, so the script is dropped and the session closed; a new generate or
        // load is needed before previewing again.
        release();
    }

    @Override
    public void resumePreview() {
        Log.d(TAG, "+++ resumePreview()");
        // Only a lost connection triggers work: the session is rebound and the script rebuilt from
        // the file in the editor's folder through load.
        boolean disconnected = !mZoeSessionHelper.isConnected();
        boolean resumeFail = false;
        if (disconnected) {
            try {
                mZoeSessionHelper.initZoeSession();
                resumeFail = !load();
            } catch (BindZoeSessionException e) {
                resumeFail = true;
                Log.w(TAG, "resumePreview fail by " + e, e);
            }
        }

        // Failure is reported as code 540 to the listener of the last doPreview; with no earlier
        // doPreview nothing is reported.
        if (resumeFail && mPreviewParam != null) {
            mPreviewParam.listener.onError(540);
        }
    }

    @Override
    public void startPreview() {
        Log.d(TAG, "+++ doStartPreviewPlayback()");
        final IPlayer player = mZoeSessionHelper.getPlayer();
        if (player == null) {
            Log.e(TAG, "IPlayer is null");
            return;
        }

        try {
            // sync the audio mute status for kuato.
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
    public void seekPreview(long time) {
        Log.d(TAG, "+++ doSeekPreview()");
        final IPlayer player = mZoeSessionHelper.getPlayer();
        if (player == null) {
            Log.e(TAG, "IPlayer is null");
            return;
        }

        try {
            LogKuatoApi.d(TAG, "+++ IPlayer.seekToTimeMs() - fromMs: " + time);
            player.seekToTimeMs(time);
            LogKuatoApi.d(TAG, "--- IPlayer.seekToTimeMs()");

            // onSeekComplete fires as soon as seekToTimeMs returns, not from a player callback.
            if ((mPreviewParam != null) && (mPreviewParam.listener != null)) {
                mPreviewParam.listener.onSeekComplete();
            }
        } catch (RemoteException e) {
            Log.w(TAG, "" + e, e);
        }
    }

    @Override
    public void enableMute(boolean bMute) {
        Log.d(TAG, "+++ enableMute() - bMute: " + bMute);
        // Stored before the player check so startPreview can reapply the mute once a player
        // exists.
        mAudioMute = bMute;
        final IPlayer player = mZoeSessionHelper.getPlayer();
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
    public void addMediaItem(MediaItem mediaItem) {
        Log.d(TAG, "+++ addMediaItem()");
        if (mediaItem != null) {
            KuatoMediaItem kuatoMediaItem;
            try {
                // The service-side item is built from the clip's file name and a type derived from
                // the clip; if that throws IOException the clip is skipped and neither list
                // changes.
                kuatoMediaItem = new KuatoMediaItem(mediaItem.getFilename(),
                        KuatoUtils.toKuatoMediaType(mediaItem));
            } catch (IOException e) {
                Log.w(TAG, "addMediaItem - " + e, e);
                return;
            }
            Log.d(TAG, "create KuatoMediaItem: " + kuatoMediaItem);

            // Both lists grow together so that position i in each refers to the same clip.
            mMediaItemList.add(mediaItem);
            mKuatoMediaItemList.add(kuatoMediaItem);
        }
    }

    @Override
    public void clearMediaItem() {
        mMediaItemList.clear();
        mKuatoMediaItemList.clear();
    }

    @Override
    public void setAudioTrack(AudioTrack audio) {
        Log.d(TAG, "+++ setAudioTrack() - audio: " + audio);
        mAudioTrack = audio;
    }

    @Override
    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    @Override
    public void setDisplayOrientation(int orientation, Point size) {
        Log.d(TAG, "+++ setDisplayOrientation() -" +
                " orientation: " + orientation +
                "  size: " + size);
        final IPlayer player = mZoeSessionHelper.getPlayer();
        if (player == null) {
            Log.e(TAG, "mPlayer is null");
            return;
        }

        // Only the surface from doPreview is reused; the new size goes to the player but is not
        // stored in mPreviewParam.
        final Surface surface = (mPreviewParam != null) ? mPreviewParam.surface : null;
        if (surface == null) {
            Log.e(TAG, "mSurface is null");
            return;
        }

        try {
            LogKuatoApi.d(TAG, "+++ IPlayer.setSurface() " +
                    "- surface: " + surface + "  isValid: " + surface.isValid() +
                    "  format: " + SET_SURFACE_FORMAT +
                    "  width: " + size.x +
                    "  height: " + size.y);
            player.setSurface(surface, SET_SURFACE_FORMAT, size.x, size.y);
            LogKuatoApi.d(TAG, "--- IPlayer.setSurface()");
        } catch (RemoteException e) {
            Log.w(TAG, "" + e, e);
        }
    }

    @Override
    public void pausePreview() {
        Log.d(TAG, "+++ pausePreview()");
        final IPlayer player = mZoeSessionHelper.getPlayer();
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
    public void release() {
        Log.d(TAG, "+++ release()");
        final IPlayer player = mZoeSessionHelper.getPlayer();
        if (player != null) {
            try {
                LogKuatoApi.d(TAG, "+++ IPlayer.clearSurface()");
                // Detaches the surface before the session is closed below; any failure is logged
                // and the close still runs.
                player.clearSurface();
                LogKuatoApi.d(TAG, "--- IPlayer.clearSurface()");
            } catch (RemoteException e) {
                Log.w(TAG, "" + e, e);
            }
        }

        // Clearing the script makes doPreview, getDuration and save do nothing until generate or
        // load runs again.
        mScript = null;

        // should be unbound by ZoeSessionHelper completely.
        mZoeSessionHelper.closeZoeSession();
    }

    @Override
    public void stopPreview() {
        Log.d(TAG, "+++ stopPreview()");
        final IPlayer player = mZoeSessionHelper.getPlayer();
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
    public void setVideoAudioMute(boolean mute) {
        mVideoAudioMute = mute;
    }

    @Override
    public void generate() {
        Log.d(TAG, "+++ generate()");

        IGenerator generator = mZoeSessionHelper.getGenerator();
        if (generator == null) {
            Log.e(TAG, "IGenerator is null");
            return;
        }

        IThemeManager themeManager = mZoeSessionHelper.getThemeManager();
        if (themeManager == null) {
            Log.e(TAG, "ThemeManager is null");
            return;
        }

        IScript script = null;
        try {
            ITheme theme = null;
            // A null or empty theme name skips the lookup, so the service then shuffles a theme.
            if (!TextUtils.isEmpty(mTheme)) {
                LogKuatoApi.d(TAG, "+++ IThemeManager.findTheme() - mTheme: " + mTheme);
                theme = themeManager.findTheme(mTheme);
                LogKuatoApi.d(TAG, "--- IThemeManager.findTheme() - theme: " + theme);
            }

            if (theme != null) {
                LogKuatoApi.d(TAG, "+++ IGenerator.useTheme()" +
                        " - theme: " + theme +
                        "  title: " + theme.getTitle());
                generator.useTheme(theme);
                LogKuatoApi.d(TAG, "--- IGenerator.useTheme");
            } else {
                LogKuatoApi.d(TAG, "+++ IGenerator.shuffleTheme()");
                // The shuffled theme's name is stored, so getTheme reports the theme actually used
                // and a later generate picks the same one by name.
                mTheme = generator.shuffleTheme();
                LogKuatoApi.d(TAG, "--- IGenerator.shuffleTheme() - mTheme: " + mTheme);
            }

            LogKuatoApi.d(TAG, "+++ IGenerator.setMediaList()" +
                    " - mKuatoMediaItemList size: " +
                    ((mKuatoMediaItemList != null) ? mKuatoMediaItemList.size() : null));
            if (mKuatoMediaItemList != null) {
                for (IMediaItem mediaItem : mKuatoMediaItemList) {
                    LogKuatoApi.d(TAG, "mediaItem: " + mediaItem);
                }
            }
            // Every clip added so far goes to the generator in the order added; the generator
            // receives the list itself.
            generator.setMediaList(mKuatoMediaItemList);
            LogKuatoApi.d(TAG, "--- IGenerator.setMediaList()");

            if (mAudioTrack != null) {
                // Music range times are narrowed from long to int milliseconds; a range ending at
                // 90000 ms is passed as 90000.
                KuatoMusicItem mMusicItem = new KuatoMusicItem(mAudioTrack.getFilename(),
                        (int) mAudioTrack.getBoundaryBeginTime(),
                        (int) mAudioTrack.getBoundaryEndTime());
                Log.d(TAG, "create KuatoMusicItem: " + mMusicItem);
                LogKuatoApi.d(TAG, "+++ IGenerator.setMusic() - mMusicItem: " + mMusicItem);
                generator.setMusic(mMusicItem);
                LogKuatoApi.d(TAG, "--- IGenerator.setMusic()");
            }

            // With mVideoAudioMute at its default true, the generator receives 0.0, so the clips'
            // own sound is off.
            float volume = (mVideoAudioMute) ? VOLUME_OFF : VOLUME_ON;
            LogKuatoApi.d(TAG, "+++ IGenerator.setMediaVolumePercentage() - volume: " + volume);
            generator.setMediaVolumePercentage(volume);
            LogKuatoApi.d(TAG, "--- IGenerator.setMediaVolumePercentage()");

            final String title =  TextUtils.isEmpty(mTitle) ? "" : mTitle;
            LogKuatoApi.d(TAG, "+++ IGenerator.setTitle() - title: " + title);
            generator.setTitle(mTitle);
            LogKuatoApi.d(TAG, "--- IGenerator.setTitle()");

            LogKuatoApi.d(TAG, "+++ IGenerator.renderToScript()");
            // Once the script exists, the chosen music and clip ranges are copied back and the
            // cover is refreshed, both before mScript is replaced.
            script = generator.renderToScript();
            LogKuatoApi.d(TAG, "--- IGenerator.renderToScript()");
            updateFromScript(script);
            generateCover();
        } catch (RemoteException e) {
            Log.e(TAG, "" + e, e);
        }

        // Reached even after a RemoteException: if it came before renderToScript returned, mScript
        // becomes null and preview is unavailable.
        mScript = script;
        Log.d(TAG, "--- generate() - script: " + script);
    }

    @Override
    public boolean load() {
        Log.d(TAG, "+++ load()");
        boolean success = true;
        IGenerator generator = mZoeSessionHelper.getGenerator();
        if (generator == null) {
            Log.e(TAG, "IGenerator is null");
            return (success = false);
        }

        // The script text comes from script.txt in the editor's folder, as written by save.
        String scriptText = loadScript(mVideoEditor.getPath());
        if (scriptText == null) {
            Log.e(TAG, "scriptText is null");
            return (success = false);
        }

        IScript script = null;
        final List<IMediaItem> mediaItemList = mKuatoMediaItemList;
        // Maps each clip's file name to its service-side item so the callbacks can resolve the
        // paths stored in the script; a later item with the same file name replaces an earlier
        // one.
        final HashMap<String, IMediaItem> mediaItemMap =
                new HashMap<String, IMediaItem>(mediaItemList.size());
        if (mediaItemList != null) {
            for (IMediaItem mediaItem : mediaItemList) {
                try {
                    mediaItemMap.put(mediaItem.getFilename(), mediaItem);
                } catch (RemoteException e) {
                    Log.w(TAG, "" + e, e);
                }
            }
        }

        try {
            LogKuatoApi.d(TAG, "+++ IGenerator.initializeFromScript() - scriptText: " + scriptText);
            script = generator.initializeFromScript(scriptText,
                    new IMarshallingCallbacks.Stub() {
                        private final String clzName = IMarshallingCallbacks.class.getSimpleName();

                        @Override
                        public IMusicItem loadMusicItem(String path) {
                            LogKuatoApi.d(TAG, "+++ " + clzName + ".loadMusicItem() - path: " + path);
                            IMusicItem retMusicItem = null;

                            Log.d(TAG, "mAudioTrack: " + String.valueOf(mAudioTrack));
                            // Music can only be restored when the script's music path equals the
                            // current audio track's file name; any other path throws
                            // IllegalArgumentException instead of returning null.
                            if (path != null && mAudioTrack != null && path.equals(mAudioTrack.getFilename())) {
                                retMusicItem = new KuatoMusicItem(mAudioTrack.getFilename(),
                                    (int) mAudioTrack.getBoundaryBeginTime(),
                                    (int) mAudioTrack.getBoundaryEndTime());
                            } else {
                                Log.e(TAG, "can't find MusicItem");
                                throw new IllegalArgumentException("can't find MusicItem by path: " + path);
                            }

                            LogKuatoApi.d(TAG, "--- " + clzName + ".loadMusicItem() " +
                                    "- retMusicItem: " + retMusicItem);
                            return retMusicItem;
                        }

                        @Override
                        public IMediaItem loadMediaItem(String path) {
                            LogKuatoApi.d(TAG, "+++ " + clzName + ".loadMediaItem() - path: " + path);
                            // A path from the script with no matching added clip throws rather
                            // than returning null, so clips must be added before load is called.
                            IMediaItem mediaItem = mediaItemMap.get(path);
                            if (mediaItem == null) {
                                Log.e(TAG, "can't find MediaItem");
                                throw new IllegalArgumentException("can't find MediaItem by" +
                                        " path: " + path);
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

        // success is true only when a script was produced; a RemoteException leaves it null and
        // load returns false.
        mScript = script;
        success = (script != null);
        Log.d(TAG, "--- load() - script: " + script);
        return success;
    }

    @Override
    public long getDuration() {
        Log.d(TAG, "+++ getDuration()");
        // Returns 0 when there is no script or the binder call fails, so callers cannot tell
        // either case from an empty script.
        long duration = 0;
        IScript script = mScript;

        if (script == null) {
            Log.e(TAG, "mScript is null");
        } else {
            try {
                LogKuatoApi.d(TAG, "+++ IScript.getPlaybackTimeMs()");
                duration = script.getPlaybackTimeMs();
                LogKuatoApi.d(TAG, "--- IScript.getPlaybackTimeMs() - duration: " + duration);
            } catch (RemoteException e) {
                Log.d(TAG, "" + e, e);
            }
            Log.d(TAG, "--- getDuration() - duration: " + duration);
        }
        
        return duration;
    }

    @Override
    public Bitmap getCover() {
        // Returns the shared static cover from the most recent generateCover of any instance, or
        // null.
        Bitmap cover = (mCover != null) ? mCover.bitmap : null;
        Log.d(TAG, "--- getCover() - cover: " + mCover);
        return cover;
    }

    /**
     * Called after each successful generate or load so the editor's objects match the script the
     * service chose.
     */
    private void updateFromScript(IScript script) throws RemoteException {
        if (script == null) {
            Log.w(TAG, "script is null");
            return;
        }

        updateAudioTrackIfNeed(script);
        updateMediaListTimeInfo(script);
    }

    private void updateAudioTrackIfNeed(IScript script) throws RemoteException {
        Log.d(TAG, "+++ updateAudioTrackIfNeed()");
        // A track set by the caller is kept; only a missing one is filled from the script's music.
        if (mAudioTrack != null) {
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
            // Converts the script's music start and end into the editor's AudioTrack; if that
            // throws IOException, mAudioTrack stays null.
            mAudioTrack = new AudioTrack(musicItem.getFilename(),
                    musicItem.getStartTimeMs(),
                    musicItem.getEndTimeMs());
        } catch (IOException e) {
            Log.w(TAG, "Save default music fail", e);
        }
        Log.d(TAG, "--- updateAudioTrackIfNeed() - mAudioTrack: " + mAudioTrack);
    }

    // update the start and end time of the MediaVideoItems to the content selected by Kuato.
    private void updateMediaListTimeInfo(IScript script) {
        if (script == null) {
            Log.w(TAG, "script is null");
            return;
        }

        if (mMediaItemList == null) {
            Log.w(TAG, "mMediaItemList is null");
            return;
        }

        // start and end time of a selected content
        class TimeInfo {
            int start;
            int end;

            TimeInfo(int start, int end) {
                this.start = start;
                this.end = end;
            }

            @Override
            public String toString() {
                return "TimeInfo - start: " + start + "  end: " + end;
            }
        }

        // collect time info selected by kuato
        HashMap<String, TimeInfo> idToTimeInfo = new HashMap<String, TimeInfo>(); // id of IMediaItem -> timeinfo
        try {
            // Each content selection gives a start and a duration; for example start 2000 and
            // duration 3000 are stored as start 2000, end 5000 under that selection's id.
            for (int i = 0; i < script.getMediaItemContentSelectionCount(); ++i) {
                int start = script.getMediaItemContentSelectionStartMs(i);
                int duration = script.getMediaItemContentSelectionDurationMs(i);
                int end = start + duration;
                // The id used as key is later matched against each clip's file name, so it must
                // equal the path the service item was created from.
                idToTimeInfo.put(script.getMediaItemContentSelectionId(i), new TimeInfo(start, end));
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Fail to construct TimeInfo map", e);
            // A binder failure partway leaves every clip's times unchanged, since the map is
            // discarded before any clip is updated.
            return;
        }

        TimeInfo time;
        for (MediaItem mediaItem : mMediaItemList) {
            // currently, we only support to set time of Video
            if (mediaItem instanceof MediaVideoItem) {
                time = idToTimeInfo.get(mediaItem.getFilename());
                if (time != null) {
                    Log.d(TAG, "Find TimeInfo: " + time + "  for mediaItem: " + mediaItem.getFilename());

                    MediaVideoItem videoItem = (MediaVideoItem) mediaItem;
                    videoItem.setStartTime(time.start);
                    videoItem.setEndTime(time.end);
                } else {
                    Log.w(TAG, "Can't find TimeInfo for mediaItem: " + mediaItem.getFilename());
                }
            }
        }
    }

    @Override
    public boolean save(String folderPath) {
        boolean success = true;

        IScript script = mScript;
        if (script == null) {
            Log.e(TAG, "mScript is null");
            return (success = false);
        }

        String serializeScript = null;
        // The script is serialized by the service and then written by saveScript; null text counts
        // as failure and no file is written.
        try {
            LogKuatoApi.d(TAG, "+++ IScript.serialize()");
            serializeScript = script.serialize();
            LogKuatoApi.d(TAG, "--- IScript.serialize() - scriptStr: " + serializeScript);
        } catch (RemoteException e) {
            Log.e(TAG, "" + e, e);
            return (success = false);
        }

        if (serializeScript == null) {
            Log.e(TAG, "get empty serialize script string");
            return (success = false);
        }

        success = saveScript(folderPath, serializeScript);
        return success;
    }

    public static boolean saveScript(String folderPath, String scriptStr) {
        Log.d(TAG, "+++ saveIScript()");
        boolean success = false;
        
        if (scriptStr != null) {
            // Writes to script.txt inside the folder, the same file loadScript reads.
            final File scriptFile = getScriptFile(folderPath);
            BufferedWriter bfWriter = null;
            try {
                bfWriter = new BufferedWriter(new FileWriter(scriptFile));
                bfWriter.write(scriptStr);
                bfWriter.flush();
                success = true;
            } catch (IOException e) {
                Log.w(TAG, "" + e, e);
                // try to delete the fail file
                scriptFile.delete();
            } finally {
                closeSilently(bfWriter);
            }
            if (success) {
                Log.d(TAG, "--- saveIScript()");
            }
        } else {
            Log.e(TAG, "empty scriptStr");
        }

        return success;
    }

    public static String loadScript(String folderPath) {
        Log.d(TAG, "+++ loadIScript()");
        String scriptText = null;

        if (!TextUtils.isEmpty(folderPath)) {
            final File scriptFile = getScriptFile(folderPath);
            // Falls back to a newline when the system property is missing.
            final String lineSeperator =
                    (System.getProperty("line.separator") != null) ? System.getProperty("line.separator") : "\n";
            BufferedReader bfReader = null;

            try {
                bfReader = new BufferedReader(new FileReader(scriptFile));
                StringBuilder stringBuilder = new StringBuilder();
                String line = bfReader.readLine();
                // Every line, the last included, gets a separator appended, so a file ending
                // without a newline is read back with one.
                while (line != null) {
                    stringBuilder.append(line);
                    stringBuilder.append(lineSeperator);
                    line = bfReader.readLine();
                }

                scriptText = stringBuilder.toString();
            } catch (IOException e) {
                Log.w(TAG, "" + e, e);
            } finally {
                closeSilently(bfReader);
            }
            if (scriptText != null) {
                Log.d(TAG, "--- loadIScript() - scriptText: " + scriptText);
            }
        } else {
            Log.e(TAG, "can't load iscript file because folderPath is empty");
        }

        return scriptText;
    }

    /**
     * Close errors are dropped so they cannot mask the result already decided in the try block.
     */
    private static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static File getScriptFile(String folderPath) {
        return new File(folderPath, SCRIPT_FILE_NAME);
    }

    /**
     * True only when more than threshold ms passed since the previous call; every call resets the
     * timestamp, whatever the result.
     */
    static boolean overThreshold(long threshold) {
        long now = System.currentTimeMillis();
        long diff = (now - sLastTimeUpdate);
        boolean overThreshold = diff > threshold;
        sLastTimeUpdate = now;
        return overThreshold;
    }

    private void generateCover() {
        // With no clips the shared cover is cleared, so getCover returns null.
        if (mMediaItemList == null || mMediaItemList.size() <= 0) {
            Log.w(TAG, "generateCover - fail by mMediaItemList is empty");
            mCover = null;
            return;
        }

        MediaItem mediaItem = mMediaItemList.get(0);
        String filePath = mediaItem.getFilename();
        // reuse prevous generated cover if possible
        if (mCover != null && mCover.equalPath(filePath)) {
            Log.d(TAG, "generateCover - found the same file path, use previous generated cover " + filePath);
            return;
        } // otherwise, re-generate cover

        // get the screen resolution
        final Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The real display size, including system bars, is the target the cover is sized against.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        Log.d(TAG, "generateCover - screen resolution: " + screenSize);

        Log.d(TAG, "generateCover - first clip filePath: " +  filePath);
        Bitmap coverBitmap = null;
        if (mediaItem instanceof MediaImageItem) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image bounds, giving width and height without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                final int imageWidth = options.outWidth;
                final int imageHeight = options.outHeight;

                // Decoded at full size when either side already fits the screen; on a 1080x1920
                // screen a 1000x3000 image takes this path because 1000 <= 1080.
                if (imageWidth <= screenSize.x || imageHeight <= screenSize.y) {
                    coverBitmap = BitmapFactory.decodeFile(filePath);
                } else {
                    // the smallest scale at which the image still covers the whole screen
                    final float scaleWidth = screenSize.x / (float)imageWidth;
                    final float scaleHeight = screenSize.y / (float)imageHeight;
                    final float scale = Math.max(scaleWidth, scaleHeight);

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Continuing the example, 1/0.64 is 1.5625, which rounds to 2, so the image is
                    // decoded at 2000x1500.
                    opt.inSampleSize = Math.round((1/scale));

                    Log.d(TAG, "generateCover - scale: " + scale + "  inSampleSize: " + opt.inSampleSize);
                    coverBitmap = BitmapFactory.decodeFile(filePath, opt);
                }
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "generateCover - Can't decode bitmap: " + filePath, e);
            }

            // rotate the cover according to the image's EXIF orientation
            if (coverBitmap != null) {
                try {
                    int rotation = 0;
                    final ExifInterface exif = new ExifInterface(filePath);
                    final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Only the three rotate orientations are handled; mirrored and unknown values
                    // leave the bitmap unrotated.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                    }

                    if (rotation != 0) {
                        Log.d(TAG, "generateCover - rotate cover image with degree: " + rotation);
                        coverBitmap = MediaAggregatorUtils.rotateImage(coverBitmap, rotation);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "generateCover - "+  e, e);
                }
            }

            Log.d(TAG, "generateCover - by image : " + coverBitmap);
        } else if (mediaItem instanceof MediaVideoItem) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // A negative time asks MediaMetadataRetriever for a representative frame of its
                // choosing rather than one at a fixed time.
                coverBitmap = retriever.getFrameAtTime(-1);
            } catch (Exception e) {
                Log.w(TAG, "generateCover - fail by " + e, e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.w(TAG, "generateCover - " + e, e);
                }
            }
            Log.d(TAG, "generateCover - by video : " + coverBitmap);
        }

        if (coverBitmap != null) {
            Log.d(TAG, "generateCover - cover with: " + coverBitmap.getWidth() + " height: " + coverBitmap.getHeight());

            // the smallest scale at which the cover still covers the whole screen
            final float scaleWidth = screenSize.x / (float)coverBitmap.getWidth();
            final float scaleHeight = screenSize.y / (float)coverBitmap.getHeight();
            // Picks the larger ratio so the result still covers the whole screen; for the
            // 2000x1500 decode above the ratios are 0.54 and 1.28, so scale is 1.28.
            final float scale = Math.max(scaleWidth, scaleHeight);
            Log.d(TAG, "generateCover - scale: " + scale);

            // create the scaled bitmap
            if (scale < 1 && scale > 0) {
                try {
                    // Both sides use the same scale, so the aspect ratio holds; the int casts
                    // round each side down.
                    coverBitmap = Bitmap.createScaledBitmap(coverBitmap, (int)(coverBitmap.getWidth() * scale), (int)(coverBitmap.getHeight() * scale), true);
                    Log.d(TAG, "generateCover - scaled cover width: " + coverBitmap.getWidth() + " height: " + coverBitmap.getHeight());
                } catch (RuntimeException e) {
                    Log.w(TAG, "generateCover - scale fail by " + e, e);
                }
            }
        }

        // always update to use the newest cover
        mCover = (coverBitmap != null) ? new Cover(filePath, coverBitmap) : null;
    }

    /**
     * Pairs a cover bitmap with the file path it was made from, so generateCover can skip work for
     * an unchanged first clip.
     */
    static class Cover {
        String path;
        Bitmap bitmap;

        Cover(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        /**
         * A null path never matches, even when the stored path is null.
         */
        boolean equalPath(String other) {
            return (other != null) ? other.equals(path) : false;
        }
    }

    /**
     * Holds what doPreview received so later calls can reach the same surface and listener.
     */
    static class PreviewParam {
        public Surface surface;
        public Point size;
        public PreviewProgressListener listener;

        public PreviewParam(Surface surface, Point size, PreviewProgressListener listener) {
            this.surface = surface;
            // The size is copied, so later changes to the caller's Point do not alter it.
            this.size = new Point(size);
            this.listener = listener;
        }
    }

    /**
     * Receives connection events from the session helper; both callbacks only log, and the weak
     * reference lets the helper hold it without keeping this object alive.
     */
    static class Reconnector implements ZoeSessionHelper.ReconnectListener {
        private static final String clzName = Reconnector.class.getSimpleName();

        private WeakReference<KuatoEngineHelper> mRef;

        public Reconnector(KuatoEngineHelper helper) {
            mRef = new WeakReference<KuatoEngineHelper>(helper);
        }

        @Override
        public void onDisconnect() {
            Log.d(KuatoEngineHelper.TAG, "+++ " + clzName + ".onDisconnect()");
        }

        @Override
        public void onReconnect() {
            Log.d(KuatoEngineHelper.TAG, "+++ " + clzName + ".onReconnect()");
        }
    }
}
