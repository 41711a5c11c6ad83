/*
 * Drives playlist building for a video editor in two modes: generating a new playlist from feed
 * items and script items, or loading an existing project from a path. Each mode needs a prepare
 * call first. That call stores the settings and builds a fresh PlayListHandle or PlayListLoader.
 * Then one or more do calls feed script items in chunks, with isLast marking the final chunk.
 * After each successful chunk, mVideoEditor is replaced by the helper's result. Failures are
 * printed and rethrown as plain Exceptions whose message is one of the four stage constants.
 */
package com.htc.zeroediting.generator;

import android.content.Context;
import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.framework.HtcVideoEditorImpl;
import com.htc.zeroediting.playlist.v2.PlayListHandle;
import com.htc.zeroediting.playlist.v2.PlayListLoader;
import com.htc.zeroediting.script.component.ScriptItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistGenerator {
    private final static String LOGTAG = "PlaylistGenerator";
    /**
     * These four strings are the only messages the prepare and do methods use when they wrap a
     * failure, so callers can tell the failed stage apart by getMessage(). The original exception
     * is printed, not chained as a cause.
     */
    public static final String EXCEPTION_PREPARE_PLAYLIST_GENERATION = "EXCEPTION_PREPARE_PLAYLIST_GENERATION";
    public static final String EXCEPTION_PLAYLIST_GENERATION = "EXCEPTION_PLAYLIST_GENERATION";
    public static final String EXCEPTION_PREPARE_PLAYLIST_LOAD = "EXCEPTION_PREPARE_PLAYLIST_LOAD";
    public static final String EXCEPTION_PLAYLIST_LOAD = "EXCEPTION_PLAYLIST_LOAD";
    private Context mContext = null;
    private HtcVideoEditorImpl mVideoEditor = null;
    private String mProjectPath = null;
    private LocalImageVideoAssetsLoader.FeedItem mBucket = null;
    private List<LocalImageVideoAssetsLoader.FeedItem> mCoverFeedItemList = null;
    private List<LocalImageVideoAssetsLoader.FeedItem> mSelectFeedItemList = null;
    private List<LocalImageVideoAssetsLoader.FeedItem> mPlaylistFeedItemList = null;
    private PlayListHandle mPlayListHandle = null;
    private PlayListLoader mPlayListLoader = null;
    private int mMediaSampleType;
    private int mPlaylistOption;
    private String mZeroTheme;
    private List<ScriptItem> mScriptItemList = null;
    private boolean bAudioMute = false;
    private long mVideoAudioVolumePercentage = 100;
    private boolean mVideoAudioMute = true;
    private String mAudioPathName;
    /**
     * Only praparePartialLoad sets this, so on the generation path getMediaItemLength returns the
     * last loaded value, or 0 if no load was ever prepared.
     */
    private long mMediaItemLength = 0;

    /**
     * Each call builds a new PlayListHandle, replacing any earlier one. startTimeUs and endTimeUs
     * go only to setAudioPathFile and are not kept in a field.
     */
    public void praparePartialGeneration(Context context, HtcVideoEditorImpl videoEditor, LocalImageVideoAssetsLoader.FeedItem feedItemBucket,
                                         List<LocalImageVideoAssetsLoader.FeedItem> coverFeedItemList, List<LocalImageVideoAssetsLoader.FeedItem> selectFeedItemList, List<LocalImageVideoAssetsLoader.FeedItem> playlistFeedItemList,
                                         List<ScriptItem> scriptItemList, int mediaSampleType, int playlistOption, String zeroTheme,
                                         String audioPathName, long startTimeUs, long endTimeUs, boolean audioMute,
                                         long videoAudioVolumePercentage, boolean videoAudioMute, boolean needExtractSubMedia, boolean reencodeVideos) throws Exception {
        Log.d(LOGTAG, "[MBEAT] praparePartialGeneration++");
        mContext = context;
        mVideoEditor = videoEditor;
        mBucket = feedItemBucket;
        mCoverFeedItemList = coverFeedItemList;
        mSelectFeedItemList = selectFeedItemList;
        mPlaylistFeedItemList = playlistFeedItemList;
        mScriptItemList = scriptItemList;
        mMediaSampleType = mediaSampleType;
        mPlaylistOption = playlistOption;
        mZeroTheme = zeroTheme;
        mAudioPathName = audioPathName;
        bAudioMute = audioMute;
        mVideoAudioVolumePercentage = videoAudioVolumePercentage;
        mVideoAudioMute = videoAudioMute;

        // The constructor runs outside the try, so any exception it throws reaches the caller
        // unwrapped rather than as EXCEPTION_PREPARE_PLAYLIST_GENERATION.
        mPlayListHandle = new PlayListHandle(mContext, mVideoEditor, mBucket, mCoverFeedItemList, mSelectFeedItemList,
                mPlaylistFeedItemList, mMediaSampleType, mPlaylistOption, mZeroTheme, needExtractSubMedia, reencodeVideos);
        try {
            // Audio path, mute and volume are pushed before preparePartialGeneration, so the
            // handle holds them when preparation starts.
            mPlayListHandle.setAudioPathFile(mAudioPathName, startTimeUs, endTimeUs);
            mPlayListHandle.setAudioMute(bAudioMute);
            mPlayListHandle.setAudioVideoVolume(mVideoAudioVolumePercentage, mVideoAudioMute);
            // The script list must actually be an ArrayList. Any other List type fails the cast,
            // and that failure surfaces as EXCEPTION_PREPARE_PLAYLIST_GENERATION.
            mPlayListHandle.preparePartialGeneration((ArrayList<ScriptItem>) mScriptItemList);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(EXCEPTION_PREPARE_PLAYLIST_GENERATION);
        }

        Log.d(LOGTAG, "[MBEAT] praparePartialGeneration--");
    }

    /**
     * Needs praparePartialGeneration to have run first. Otherwise mPlayListHandle is null, and the
     * resulting NullPointerException is caught and rethrown as EXCEPTION_PLAYLIST_GENERATION.
     */
    public void doPartialGeneration(List<ScriptItem> scriptItemList, boolean isLast) throws Exception {
        Log.d(LOGTAG, "[MBEAT] doPartialGeneration++");
        Log.d(LOGTAG, "[MBEAT] doPartialGeneration isLast = " + isLast);

        // A null chunk is a no-op: nothing is performed and no exception is thrown, even when
        // isLast is true.
        if(scriptItemList != null) {
            Log.d(LOGTAG, "[MBEAT][doPartialGeneration] scriptItemList.size() = " + scriptItemList.size());
            try {
                // A false return is turned into an exception inside the try, so it is also
                // reported to the caller as EXCEPTION_PLAYLIST_GENERATION.
                if (!mPlayListHandle.performPartialGeneration((ArrayList<ScriptItem>) scriptItemList, isLast)) {
                    Log.d(LOGTAG, "[MBEAT][doPartialGeneration] Perform fail!!");
                    throw new Exception("Partial playlist generation perform fail!!");
                }
                // After every successful chunk the field points at the handle's current result
                // editor, and the theme stored at prepare time is applied to it.
                mVideoEditor = mPlayListHandle.getResult();
                mVideoEditor.setZTheme(mZeroTheme);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(EXCEPTION_PLAYLIST_GENERATION);
            }

            Log.d(LOGTAG, "[MBEAT] doPartialGeneration--");
        }
    }

    /**
     * Does nothing when no generation has been prepared. An IOException from the handle is printed
     * and swallowed, so the caller gets no failure signal.
     */
    public void updateProjectEndTime(long projectEndTimeUs) {
        if(mPlayListHandle != null) {
            try {
                mPlayListHandle.updateProjectEndTime(projectEndTimeUs);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public long getMediaItemLength() {
        return mMediaItemLength;
    }

    /**
     * Load-mode counterpart of praparePartialGeneration. It builds a new PlayListLoader for
     * projectPath, and the audio settings are not stored anywhere else.
     */
    public void praparePartialLoad(Context context, HtcVideoEditorImpl videoEditor, String projectPath, List<ScriptItem> scriptItemList,
                                   String zeroTheme, boolean audioMute, long videoAudioVolumePercentage, boolean videoAudioMute) throws Exception {
        Log.d(LOGTAG, "[MBEAT] praparePartialLoad++");
        mContext = context;
        mVideoEditor = videoEditor;
        mProjectPath = projectPath;
        mScriptItemList = scriptItemList;
        mZeroTheme = zeroTheme;

        bAudioMute = audioMute;
        mVideoAudioVolumePercentage = videoAudioVolumePercentage;
        mVideoAudioMute = videoAudioMute;

        mPlayListLoader = new PlayListLoader(mContext, mVideoEditor, mProjectPath);
        try {
            mPlayListLoader.setAudioMute(bAudioMute);
            mPlayListLoader.setAudioVideoVolume(mVideoAudioVolumePercentage, mVideoAudioMute);
            mPlayListLoader.preparePartialLoad((ArrayList<ScriptItem>) mScriptItemList);
            // The media item length is read from the loader right after preparation and cached
            // here for getMediaItemLength.
            mMediaItemLength = mPlayListLoader.getMediaItemLength();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(EXCEPTION_PREPARE_PLAYLIST_LOAD);
        }

        Log.d(LOGTAG, "[MBEAT] praparePartialLoad--");
    }

    /**
     * Same chunk contract as doPartialGeneration, but on mPlayListLoader. Called before
     * praparePartialLoad, it fails as EXCEPTION_PLAYLIST_LOAD, and a null chunk does nothing.
     */
    public void doPartialLoad(List<ScriptItem> scriptItemList, boolean isLast) throws Exception {
        Log.d(LOGTAG, "[MBEAT] doPartialLoad++");
        Log.d(LOGTAG, "[MBEAT][doPartialLoad] isLast = " + isLast);

        if(scriptItemList != null) {
            Log.d(LOGTAG, "[MBEAT][doPartialLoad] scriptItemList.size() = " + scriptItemList.size());
            try {
                if (!mPlayListLoader.performPartialLoad((ArrayList<ScriptItem>) scriptItemList, isLast)) {
                    Log.d(LOGTAG, "[MBEAT][doPartialLoad] Perform fail!!");
                    throw new Exception("Partial playlist load perform fail!!");
                }
                // As in generation, the editor field is swapped for the loader's result and given
                // the stored theme after each chunk.
                mVideoEditor = mPlayListLoader.getResult();
                mVideoEditor.setZTheme(mZeroTheme);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(EXCEPTION_PLAYLIST_LOAD);
            }

            Log.d(LOGTAG, "[MBEAT] doPartialLoad--");
        }
    }

    /**
     * Both audio time getters return 0 until praparePartialLoad has created a loader.
     */
    public long getAudioStartTimeUs() {
        return mPlayListLoader != null ? mPlayListLoader.getAudioStartTimeUs() : 0;
    }

    public long getAudioEndTimeUs() {
        return mPlayListLoader != null ? mPlayListLoader.getAudioEndTimeUs() : 0;
    }

    /**
     * Returns null until praparePartialGeneration has built a handle. The handle is never cleared,
     * so a later load does not reset it.
     */
    public String getCover() {
        return mPlayListHandle != null ? mPlayListHandle.getCover() : null;
    }

    public interface PlaylistGeneratorListener {
        public void onPlaylistUpdate();
    }
}
