// Stand-in for the native render engine (libkuatojni.so, cannot be had): the natives of the engine's Java peers, as Robolectric shadows; it renders nothing.
package com.htc.zoe.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.htc.zoe.Beat;
import com.htc.zoe.IExporterListener;
import com.htc.zoe.IMarshallingCallbacks;
import com.htc.zoe.IMediaItem;
import com.htc.zoe.IMusicItem;
import com.htc.zoe.IPlayerListener;
import com.htc.zoe.ISnapshotCallback;

import example.device.DeviceMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * What the engine keeps and reports, worked out from its Java callers: the themes ThemeMapping
 * names and one music each, a generator that keeps its settings and renders a script whose content selections are
 * the media items in order (a photo PHOTO_MS long, a video its own length from its trimmed offset,
 * at most VIDEO_MAX_MS unless the full video is asked for), a player clock on the main looper,
 * and an exporter that reports 0..100 and writes an mp4 of plain frames as long as the script, its
 * frame size by the quality asked.
 * Registered for every test and the start in src/test/resources/robolectric.properties.
 */
public class KuatoEngine {

    private static final String TAG = "KuatoEngine";
    static final int PHOTO_MS = 3000;
    static final int VIDEO_MAX_MS = 6000;
    static final int FRAME_MS = 40;
    /** In the order of ThemeMapping's title table. */
    public static final String[] THEMES = {"zero", "clean", "swellington", "islandia", "noirin", "jardinia",
            "windmere", "foreston", "los_dales", "minneland", "muiro", "rosala", "satura"};
    /**
     * One counter for every wrapper made here; each new id is passed as both of the wrapper
     * constructor's first two arguments.
     */
    private static int sNextId = 1;

    static synchronized int nextId() {
        return sNextId++;
    }

    @Implements(ZoeSession.class)
    public static class ShadowZoeSession {
        String mPackageResourcePath;

        @Implementation
        protected void nativeSetPackageResourcePath(String packageResourcePath) {
            mPackageResourcePath = packageResourcePath;
        }
    }

    /**
     * Empty: the wrappers made here hold only counter ids and no native objects, so there is
     * nothing to close or dispose.
     */
    @Implements(className = "com.htc.fusion.fx.NativeId")
    public static class ShadowNativeId {
        @Implementation
        protected static void closeNativeWeakId(int idValue, int idCode) {
        }

        @Implementation
        protected static void disposeNativeWeakId(int idValue, int idCode) {
        }

        @Implementation
        protected static void treeDisposeNativeWeakId(int idValue, int idCode) {
        }
    }

    @Implements(ThemeManagerWrapper.class)
    public static class ShadowThemeManagerWrapper {
        String mAssetRootPath;

        @Implementation
        protected static ThemeManagerWrapper New(String assetRootPath) {
            int id = nextId();
            ThemeManagerWrapper wrapper = new ThemeManagerWrapper(id, id, true);
            ((ShadowThemeManagerWrapper) Shadow.extract(wrapper)).mAssetRootPath = assetRootPath;
            return wrapper;
        }

        @Implementation
        protected ThemeWrapper nativeFindTheme(String uri) {
            for (int i = 0; i < THEMES.length; i++) {
                if (("zoe:theme:" + THEMES[i]).equals(uri)) {
                    return nativeGetTheme(i);
                }
            }
            return null;
        }

        @Implementation
        protected int nativeGetThemeCount() {
            return THEMES.length;
        }

        /**
         * Each call builds a new wrapper, so one theme looked up twice gives two distinct objects;
         * an index outside THEMES throws ArrayIndexOutOfBoundsException.
         */
        @Implementation
        protected ThemeWrapper nativeGetTheme(int index) {
            int id = nextId();
            ThemeWrapper wrapper = new ThemeWrapper(id, id, true);
            ShadowThemeWrapper theme = Shadow.extract(wrapper);
            theme.mName = THEMES[index];
            theme.mIconFilename = new File(mAssetRootPath, "themes/" + THEMES[index] + "/icon.png").getPath();
            return wrapper;
        }

        /** One music per theme, in the theme's folder; its genre (0-4, the picker's groups) by the theme's place. */
        @Implementation
        protected int nativeGetMusicCount() {
            return THEMES.length;
        }

        @Implementation
        protected MusicItemWrapper nativeGetMusic(int index) {
            int id = nextId();
            MusicItemWrapper wrapper = new MusicItemWrapper(id, id, true);
            ShadowMusicItemWrapper music = Shadow.extract(wrapper);
            music.mId = "zoe:music:" + THEMES[index];
            music.mTitle = THEMES[index];
            music.mFilename = new File(mAssetRootPath, "themes/" + THEMES[index] + "/music.mp3").getPath();
            // Worked: islandia at index 3 gets genre 3, muiro at index 10 gets genre 0.
            music.mGenres = new int[] {index % 5};
            // No music made here reports any beats.
            music.mBeats = new Beat[0];
            return wrapper;
        }

        @Implementation
        protected MusicItemWrapper nativeGetMusicURI(String uri) {
            for (int i = 0; i < THEMES.length; i++) {
                if (("zoe:music:" + THEMES[i]).equals(uri)) {
                    return nativeGetMusic(i);
                }
            }
            return null;
        }

        @Implementation
        protected boolean nativeHasMusic(String uri) {
            return nativeGetMusicURI(uri) != null;
        }
    }

    @Implements(ThemeWrapper.class)
    public static class ShadowThemeWrapper {
        String mName;
        String mIconFilename;

        @Implementation
        protected String nativeGetUri() {
            return "zoe:theme:" + mName;
        }

        @Implementation
        protected String nativeGetTitle() {
            return mName;
        }

        @Implementation
        protected String nativeGetIconFilename() {
            return mIconFilename;
        }

        /**
         * No theme recommends any music here.
         */
        @Implementation
        protected String[] nativeGetRecommendedMusicUris() {
            return new String[0];
        }
    }

    @Implements(MediaItemWrapper.class)
    public static class ShadowMediaItemWrapper {
        IMediaItem mItem;

        static MediaItemWrapper wrap(IMediaItem item) {
            int id = nextId();
            MediaItemWrapper wrapper = new MediaItemWrapper(id, id, true);
            ((ShadowMediaItemWrapper) Shadow.extract(wrapper)).mItem = item;
            return wrapper;
        }

        @Implementation
        protected int nativeGetMediaItemType() throws RemoteException {
            return mItem.getMediaItemType();
        }

        @Implementation
        protected int nativeGetMediaItemFormat() throws RemoteException {
            return mItem.getMediaItemFormat();
        }

        @Implementation
        protected String nativeGetFilename() throws RemoteException {
            return mItem.getFilename();
        }

        @Implementation
        protected int getDurationMs() throws RemoteException {
            return mItem.getDurationMs();
        }

        @Implementation
        protected String nativeGetId() throws RemoteException {
            return mItem.getId();
        }

        @Implementation
        protected IMediaItem nativeGetJavaImpl() {
            return mItem;
        }

        @Implementation
        protected int getTrimmedOffsetMs() throws RemoteException {
            return mItem.getTrimmedOffsetMs();
        }
    }

    @Implements(MusicItemWrapper.class)
    public static class ShadowMusicItemWrapper {
        String mFilename;
        int mStartTimeMs;
        int mEndTimeMs;
        Beat[] mBeats;
        String mId;
        String mTitle;
        int[] mGenres;

        @Implementation
        protected static MusicItemWrapper New(IMusicItem musicItem) throws RemoteException {
            int id = nextId();
            MusicItemWrapper wrapper = new MusicItemWrapper(id, id, true);
            ShadowMusicItemWrapper music = Shadow.extract(wrapper);
            music.mFilename = musicItem.getFilename();
            music.mStartTimeMs = musicItem.getStartTimeMs();
            music.mEndTimeMs = musicItem.getEndTimeMs();
            music.mBeats = musicItem.getBeats();
            music.mId = musicItem.getId();
            music.mTitle = musicItem.getTitle();
            music.mGenres = musicItem.getGenres();
            return wrapper;
        }

        @Implementation
        protected String nativeGetFilename() {
            return mFilename;
        }

        @Implementation
        protected int nativeGetStartTimeMs() {
            return mStartTimeMs;
        }

        @Implementation
        protected int nativeGetEndTimeMs() {
            return mEndTimeMs;
        }

        @Implementation
        protected Beat[] nativeGetBeats() {
            return mBeats;
        }

        @Implementation
        protected String nativeGetId() {
            return mId;
        }

        @Implementation
        protected String nativeGetTitle() {
            return mTitle;
        }

        @Implementation
        protected int[] nativeGetGenres() {
            return mGenres;
        }
    }

    @Implements(GeneratorWrapper.class)
    public static class ShadowGeneratorWrapper {
        final List<IMediaItem> mMediaList = new ArrayList<IMediaItem>();
        String mTheme;
        IMusicItem mMusic;
        String mTitle;
        float mVolume = 1;
        boolean mUseFullVideo;
        boolean mInsertVideoThumbnails;
        String mThumbnailPath;

        /**
         * The theme manager is not kept; themes come only from the static THEMES table.
         */
        @Implementation
        protected static GeneratorWrapper New(ThemeManagerWrapper themeManagerWrapper) {
            int id = nextId();
            return new GeneratorWrapper(id, id, true);
        }

        @Implementation
        protected static GeneratorWrapper RestoreGenerator(String script,
                IMarshallingCallbacks marshallingCallbacks, ThemeManagerWrapper themeManagerWrapper) {
            GeneratorWrapper wrapper = New(themeManagerWrapper);
            ShadowGeneratorWrapper generator = Shadow.extract(wrapper);
            return generator.nativeInitializeFromScript(script, marshallingCallbacks) != null ? wrapper : null;
        }

        /** Null when the text is no script of this engine or a callback refuses one of its items. */
        @Implementation
        protected ScriptWrapper nativeInitializeFromScript(String script, IMarshallingCallbacks marshallingCallbacks) {
            try {
                JSONObject json = new JSONObject(script);
                List<IMediaItem> mediaList = new ArrayList<IMediaItem>();
                JSONArray media = json.getJSONArray("media");
                for (int i = 0; i < media.length(); i++) {
                    mediaList.add(marshallingCallbacks.loadMediaItem(media.getString(i)));
                }
                JSONObject music = json.optJSONObject("music");
                mMusic = music == null ? null : marshallingCallbacks.loadMusicItem(music.getString("path"));
                mMediaList.clear();
                // The new list replaces the old one only after every media id has loaded, so a
                // failure inside that loop leaves the current list as it was.
                mMediaList.addAll(mediaList);
                mTheme = json.optString("theme", null);
                mTitle = json.optString("title", null);
                // Here "volume" and "fullVideo" must be present, as getDouble and getBoolean throw
                // JSONException when a key is absent, which makes this return null. By contrast,
                // "theme" and "title" may be missing and then read as null.
                mVolume = (float) json.getDouble("volume");
                mUseFullVideo = json.getBoolean("fullVideo");
                return nativeRenderToScript();
            } catch (JSONException | RemoteException | RuntimeException e) {
                Log.w(TAG, "initializeFromScript: " + e);
                return null;
            }
        }

        @Implementation
        protected void nativeUseTheme(ThemeWrapper theme) {
            mTheme = ((ShadowThemeWrapper) Shadow.extract(theme)).nativeGetUri();
        }

        @Implementation
        protected boolean nativeSetMediaList(IMediaItem[] mediaList) {
            mMediaList.clear();
            mMediaList.addAll(Arrays.asList(mediaList));
            return true;
        }

        @Implementation
        protected Object[] nativeGetMediaList() {
            Object[] result = new Object[mMediaList.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = nativeGetMediaItem(i);
            }
            return result;
        }

        @Implementation
        protected int nativeGetMediaItemCount() {
            return mMediaList.size();
        }

        @Implementation
        protected Object nativeGetMediaItem(int index) {
            return ShadowMediaItemWrapper.wrap(mMediaList.get(index));
        }

        @Implementation
        protected void nativeClearMediaItemList() {
            mMediaList.clear();
        }

        @Implementation
        protected void nativeSetMusic(IMusicItem music) {
            mMusic = music;
        }

        /** The themes' music cannot be had (on the device, from the expansion file, only a silent placeholder each), so a theme's default music is none. */
        @Implementation
        protected void nativeRestoreDefaultThemeMusic() {
            mMusic = null;
        }

        @Implementation
        protected void nativeSetMediaVolumePercentage(float percents) {
            mVolume = percents;
        }

        @Implementation
        protected void nativeShuffleMedia(boolean preserveTrimmedMediaArlyPosition, boolean removeGroups) {
            // Both flags are ignored here, and the whole list is shuffled.
            Collections.shuffle(mMediaList);
        }

        @Implementation
        protected void nativeSetUseFullVideo(boolean useFullVideo) {
            mUseFullVideo = useFullVideo;
        }

        /** Picks one of the themes other than "zero" and uses it. */
        @Implementation
        protected String nativeShuffleTheme() {
            // Worked: nextInt(12) gives 0 to 11, and adding 1 gives index 1 to 12, so any theme
            // but "zero" can be picked.
            mTheme = "zoe:theme:" + THEMES[1 + new Random().nextInt(THEMES.length - 1)];
            return mTheme;
        }

        @Implementation
        protected int nativeGetPlaybackType() {
            // A fixed 0 here, whatever the script.
            return 0;
        }

        @Implementation
        protected void nativeSetTitle(String title) {
            mTitle = title;
        }

        @Implementation
        protected ScriptWrapper nativeRenderToScript() {
            try {
                int id = nextId();
                ScriptWrapper wrapper = new ScriptWrapper(id, id, true);
                ShadowScriptWrapper script = Shadow.extract(wrapper);
                // The script takes a copy of the list as it is now, so later changes to the
                // generator do not reach an already rendered script.
                script.mMediaList.addAll(mMediaList);
                script.mUseFullVideo = mUseFullVideo;
                script.mMusic = mMusic == null ? null : ShadowMusicItemWrapper.New(mMusic);
                script.mText = nativeSerialize();
                script.nativeUpdateForTrimmedMedia();
                return wrapper;
            } catch (RemoteException e) {
                Log.w(TAG, "renderToScript: " + e);
                return null;
            }
        }

        @Implementation
        protected int nativeGetMaxMediaListSize() {
            // A fixed limit of 50 here.
            return 50;
        }

        @Implementation
        protected String nativeSerialize() {
            try {
                JSONArray media = new JSONArray();
                for (IMediaItem item : mMediaList) {
                    media.put(item.getId());
                }
                // org.json drops a key whose value is null, so a null theme or title is left out
                // of the text. On restore, optString then gives null again.
                JSONObject json = new JSONObject().put("media", media).put("theme", mTheme).put("title", mTitle)
                        .put("volume", mVolume).put("fullVideo", mUseFullVideo);
                if (mMusic != null) {
                    json.put("music", new JSONObject().put("path", mMusic.getFilename())
                            .put("start", mMusic.getStartTimeMs()).put("end", mMusic.getEndTimeMs()));
                }
                return json.toString();
            } catch (JSONException | RemoteException e) {
                Log.w(TAG, "serialize: " + e);
                return null;
            }
        }

        @Implementation
        protected void nativeSetEnableInsertVideoThumbnails(boolean insertVideoThumbnails, String filename) {
            mInsertVideoThumbnails = insertVideoThumbnails;
            mThumbnailPath = filename;
        }
    }

    @Implements(ScriptWrapper.class)
    public static class ShadowScriptWrapper {
        final List<IMediaItem> mMediaList = new ArrayList<IMediaItem>();
        boolean mUseFullVideo;
        MusicItemWrapper mMusic;
        String mText;
        int[] mStartMs = new int[0];
        int[] mDurationMs = new int[0];

        @Implementation
        protected int nativeGetPlaybackTimeMs() {
            int total = 0;
            for (int duration : mDurationMs) {
                total += duration;
            }
            return total;
        }

        @Implementation
        protected String nativeSerialize() {
            return mText;
        }

        @Implementation
        protected MusicItemWrapper nativeGetMusicItem() {
            return mMusic;
        }

        @Implementation
        protected int nativeGetMediaItemContentSelectionCount() {
            return mMediaList.size();
        }

        @Implementation
        protected String nativeGetMediaItemContentSelectionId(int index) throws RemoteException {
            return mMediaList.get(index).getId();
        }

        @Implementation
        protected int nativeGetMediaItemContentSelectionStartMs(int index) {
            return mStartMs[index];
        }

        @Implementation
        protected int nativeGetMediaItemContentSelectionDurationMs(int index) {
            return mDurationMs[index];
        }

        /** Computes each selection from its item as it is now (type 1 photo, 2 video). */
        @Implementation
        protected void nativeUpdateForTrimmedMedia() throws RemoteException {
            mStartMs = new int[mMediaList.size()];
            mDurationMs = new int[mMediaList.size()];
            for (int i = 0; i < mMediaList.size(); i++) {
                IMediaItem item = mMediaList.get(i);
                if (item.getMediaItemType() == 2) {
                    mStartMs[i] = item.getTrimmedOffsetMs();
                    int length = Math.max(0, item.getDurationMs() - mStartMs[i]);
                    // Worked: for a 10000 ms video trimmed at 2000, the length is 8000. That is
                    // capped to 6000 unless the full video is asked for. A photo then adds 3000,
                    // for 9000 in all.
                    mDurationMs[i] = mUseFullVideo ? length : Math.min(length, VIDEO_MAX_MS);
                } else {
                    mDurationMs[i] = PHOTO_MS;
                }
            }
        }
    }

    @Implements(PlayerWrapper.class)
    public static class ShadowPlayerWrapper {
        /**
         * Ticks run only as the main looper runs its posted messages, so in a test the position
         * moves only as that looper is run.
         */
        private final Handler mClock = new Handler(Looper.getMainLooper());
        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };
        IPlayerListener mListener;
        ScriptWrapper mScript;
        Surface mSurface;
        int mWidth;
        int mHeight;
        int mFormat;
        boolean mPlaying;
        boolean mMuted;
        long mPositionMs;
        long mLastTickMs;
        Context mContext;
        String mDeviceCachePath;
        boolean mSession;

        @Implementation
        protected static PlayerWrapper New() {
            int id = nextId();
            return new PlayerWrapper(id, id, true);
        }

        private synchronized long duration() {
            return mScript == null ? 0 : ((ShadowScriptWrapper) Shadow.extract(mScript)).nativeGetPlaybackTimeMs();
        }

        private void tick() {
            IPlayerListener listener;
            long position;
            boolean end;
            synchronized (this) {
                if (!mPlaying) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // Worked: at 5980 ms of a 6000 ms script, a tick 40 ms later caps the position at
                // 6000. That ends playback, posts no further tick, and reports onComplete after
                // the time update.
                mPositionMs = Math.min(mPositionMs + now - mLastTickMs, duration());
                mLastTickMs = now;
                position = mPositionMs;
                end = position >= duration();
                mPlaying = !end;
                listener = mListener;
                if (!end) {
                    mClock.postDelayed(mTick, FRAME_MS);
                }
            }
            // The listener is called outside the lock, so a listener that calls back into the
            // player does not run while this object is locked.
            try {
                if (listener != null) {
                    listener.onTimeUpdate(position);
                    if (end) {
                        listener.onComplete();
                    }
                }
            } catch (RemoteException e) {
                Log.w(TAG, "player listener: " + e);
            }
        }

        @Implementation
        protected synchronized void nativeSetPlayerListener(IPlayerListener playerListener) {
            mListener = playerListener;
        }

        @Implementation
        protected synchronized void nativeSetScript(ScriptWrapper script) {
            mScript = script;
            mPositionMs = 0;
        }

        @Implementation
        protected synchronized void nativeSetSurface(Surface surface, int width, int height, int format) {
            mSurface = surface;
            mWidth = width;
            mHeight = height;
            mFormat = format;
        }

        @Implementation
        protected synchronized void nativeSetOffscreenSurface(int width, int height, int format) {
            mSurface = null;
            mWidth = width;
            mHeight = height;
            mFormat = format;
        }

        @Implementation
        protected void nativeWaitRendering() {
        }

        @Implementation
        protected synchronized void nativeClearSurface() {
            mSurface = null;
        }

        /** From the start again once the end was reached. */
        @Implementation
        protected void nativeStartPlayback() throws RemoteException {
            IPlayerListener listener;
            synchronized (this) {
                if (mPlaying || mScript == null) {
                    return;
                }
                if (mPositionMs >= duration()) {
                    mPositionMs = 0;
                }
                mPlaying = true;
                mLastTickMs = SystemClock.uptimeMillis();
                mClock.post(mTick);
                listener = mListener;
            }
            if (listener != null) {
                listener.onPlaybackStarted();
            }
        }

        @Implementation
        protected synchronized void nativePausePlayback() {
            if (mPlaying) {
                mPositionMs = Math.min(mPositionMs + SystemClock.uptimeMillis() - mLastTickMs, duration());
                mPlaying = false;
                mClock.removeCallbacks(mTick);
            }
        }

        @Implementation
        protected synchronized void nativeSeekToTimeMs(long timeMs) {
            // Resetting mLastTickMs makes a running clock count on from the sought time, not from
            // the last tick.
            mPositionMs = Math.max(0, Math.min(timeMs, duration()));
            mLastTickMs = SystemClock.uptimeMillis();
        }

        @Implementation
        protected synchronized void nativeStopPlayback() {
            mPlaying = false;
            mClock.removeCallbacks(mTick);
            mPositionMs = 0;
        }

        @Implementation
        protected synchronized void nativeMutePlayback() {
            mMuted = true;
        }

        @Implementation
        protected synchronized void nativeUnmutePlayback() {
            mMuted = false;
        }

        @Implementation
        protected synchronized long nativeGetCurrentPlaybackPositionMs() {
            return mPlaying ? Math.min(mPositionMs + SystemClock.uptimeMillis() - mLastTickMs, duration()) : mPositionMs;
        }

        @Implementation
        protected long nativeGetPlaybackTimeMs() {
            return duration();
        }

        /** Nothing is rendered, so there is no frame to hand back. */
        @Implementation
        protected void nativeGetSnapshotAsync(ISnapshotCallback snapshotCallback) throws RemoteException {
            // Every snapshot is null here.
            snapshotCallback.onSnapshot(null);
        }

        @Implementation
        protected synchronized void nativeCreateSession() {
            mSession = true;
        }

        @Implementation
        protected synchronized void nativeDestroySession() {
            mSession = false;
        }

        @Implementation
        protected synchronized void nativeSetJavaContext(Context context) {
            mContext = context;
        }

        @Implementation
        protected synchronized void nativeSetDeviceCachePath(String path) {
            mDeviceCachePath = path;
        }
    }

    @Implements(ExporterWrapper.class)
    public static class ShadowExporterWrapper {
        /** The bytes of each exported frame: nothing is rendered, so every frame is the same plain one. */
        static final byte[] FRAME = new byte[16];
        static final int EXPORT_CANCELED = 3;
        static final int EXPORT_IO_ERROR = 1;
        static final int STEP_MS = 20;
        IExporterListener mListener;
        boolean mPaused;
        boolean mCanceled;

        @Implementation
        protected static ExporterWrapper New() {
            int id = nextId();
            return new ExporterWrapper(id, id, true);
        }

        /** Runs on the caller's thread until the export ends, as the engine's export call does. */
        @Implementation
        protected void nativeStartExport(ScriptWrapper script, int quality, String filename) throws RemoteException {
            IExporterListener listener;
            synchronized (this) {
                listener = mListener;
            }
            listener.onExportStarted(filename);
            // Eleven steps, 0 to 100 by 10, each waiting STEP_MS unless woken, so an unpaused
            // export takes about 220 ms. The file is written just before 100 is reported.
            for (int progress = 0; progress <= 100; progress += 10) {
                synchronized (this) {
                    try {
                        wait(STEP_MS); // a pause or cancel wakes it
                        while (mPaused && !mCanceled) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is handled as a cancel: the file is deleted and
                        // EXPORT_CANCELED is reported.
                        mCanceled = true;
                    }
                }
                if (mCanceled) {
                    new File(filename).delete();
                    ended();
                    listener.onError(EXPORT_CANCELED, "export canceled");
                    return;
                }
                if (progress == 100) {
                    try {
                        write(script, quality, new File(filename));
                    } catch (Exception e) {
                        ended();
                        listener.onError(EXPORT_IO_ERROR, e.toString());
                        return;
                    }
                }
                listener.onProgressUpdate(progress);
            }
            ended();
            listener.onExportComplete();
        }

        /** A pause or cancel sent before the export started holds for it; once it ends, the next one starts clear. */
        synchronized void ended() {
            mPaused = false;
            mCanceled = false;
        }

        /** An mp4 of plain frames FRAME_MS apart over the script's length, 1280x720, or 1920x1080 at quality 1 (high). */
        static void write(ScriptWrapper script, int quality, File file) throws Exception {
            int durationMs = ((ShadowScriptWrapper) Shadow.extract(script)).nativeGetPlaybackTimeMs();
            List<ByteBuffer> frames = new ArrayList<ByteBuffer>();
            // The frame count rounds up. Worked: 9000 ms gives 225 frames of 40 ms, and 9010 ms
            // gives 226, the last lasting 10 ms.
            long[] deltas = new long[(durationMs + FRAME_MS - 1) / FRAME_MS];
            for (int i = 0; i < deltas.length; i++) {
                frames.add(ByteBuffer.wrap(FRAME));
                deltas[i] = Math.min(FRAME_MS, durationMs - i * FRAME_MS);
            }
            DeviceMedia.Muxer.write(file, frames, deltas, null, 1000, quality == 1 ? 1920 : 1280, quality == 1 ? 1080 : 720, 0);
        }

        @Implementation
        protected void nativeResumeExport() throws RemoteException {
            synchronized (this) {
                mPaused = false;
                notifyAll();
            }
            mListener.onExportResumed();
        }

        @Implementation
        protected void nativePauseExport() throws RemoteException {
            synchronized (this) {
                mPaused = true;
            }
            mListener.onExportPaused();
        }

        @Implementation
        protected synchronized void nativeCancelExport() {
            mCanceled = true;
            notifyAll();
        }

        @Implementation
        protected synchronized void nativeSetExporterListener(IExporterListener listener) {
            mListener = listener;
        }
    }

    @Implements(PlayerListenerWrapper.class)
    public static class ShadowPlayerListenerWrapper {
        @Implementation
        protected static PlayerListenerWrapper New() {
            int id = nextId();
            return new PlayerListenerWrapper(id, id, true);
        }
    }

    @Implements(ExporterListenerWrapper.class)
    public static class ShadowExporterListenerWrapper {
        @Implementation
        protected static ExporterListenerWrapper New() {
            int id = nextId();
            return new ExporterListenerWrapper(id, id, true);
        }
    }

    @Implements(MarshallingCallbacksWrapper.class)
    public static class ShadowMarshallingCallbacksWrapper {
        @Implementation
        protected static MarshallingCallbacksWrapper New() {
            int id = nextId();
            return new MarshallingCallbacksWrapper(id, id, true);
        }
    }
}
