/*
 * Drives one video-project generation run by coordinating a ScriptGenerator and a
 * PlaylistGenerator and reporting progress to a ZeroGeneratorListener. Callers go through
 * initProcess, resetProcess and startProcess, then stopProcess and releaseProcess, and these
 * lifecycle calls hold a shared lock while they move mZeroGeneratorState between STOP, STARTING,
 * RUN and STOPPING. Once a run has started, the script generator's first, middle, last or full
 * transition-script callbacks post message codes to a ZeroHandler on a private HandlerThread. That
 * handler runs the matching playlist step and then the effect step, which adds script items to the
 * HtcVideoEditorImpl and notifies the listener. An exception in a handler step stops the run and
 * is reported through onError with a code chosen from the exception message.
 */
package com.htc.zeroediting.generator;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;
import com.htc.zeroediting.framework.HtcVideoEditorImpl;
import com.htc.zeroediting.playlist.common.MediaSourceUtil;
import com.htc.zeroediting.script.component.ScriptItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from both generators and exposes the ZeroGeneratorInterface lifecycle.
 * Callback methods only post work to the handler thread, while the do* methods run there in the
 * order ZeroHandler calls them.
 */
public class ZeroGeneratorImpl implements ScriptGenerator.ScriptGeneratorListener, PlaylistGenerator.PlaylistGeneratorListener, ZeroGeneratorInterface {

    private static final String LOGTAG = "ZeroGeneratorImpl";

    /**
     * Duration thresholds that resetProcess compares against FeedItem.getDuration(). Both branches
     * add one extra clip, so any item of data type 1 longer than MEDIUM_DURATION counts once more,
     * whether or not it passes LONG_DURATION.
     */
    private static final int LONG_DURATION = 15;
    private static final int MEDIUM_DURATION = 10;

    /**
     * Message codes sent with sendEmptyMessageToZeroHandler. ZeroHandler.handleMessage switches on
     * them and ignores codes it has no case for.
     */
    private static final int ZERO_GENERATOR_MESSAGE_START_AUTO_GENERATE = 1000;
    private static final int ZERO_GENERATOR_MESSAGE_STOP_AUTO_GENERATE = 1001;

    private static final int ZERO_GENERATOR_MESSAGE_GENERATE_FULL_PLAYLIST = 1100;
    private static final int ZERO_GENERATOR_MESSAGE_GENERATE_PARTIAL_PLAYLIST = 1101;
    private static final int ZERO_GENERATOR_MESSAGE_GENERATE_FIRST_PARTIAL_PLAYLIST = 1102;
    private static final int ZERO_GENERATOR_MESSAGE_GENERATE_LAST_PARTIAL_PLAYLIST = 1103;
    private static final int ZERO_GENERATOR_MESSAGE_ADD_EXTRA_AUDIO_TRACK = 1104;
    private static final int ZERO_GENERATOR_MESSAGE_UPDATE_PROJECT_END_TIME = 1105;

    private static final int ZERO_GENERATOR_MESSAGE_LOAD_FULL_PLAYLIST = 1200;
    private static final int ZERO_GENERATOR_MESSAGE_LOAD_PARTIAL_PLAYLIST = 1201;
    private static final int ZERO_GENERATOR_MESSAGE_LOAD_FIRST_PARTIAL_PLAYLIST = 1202;
    private static final int ZERO_GENERATOR_MESSAGE_LOAD_LAST_PARTIAL_PLAYLIST = 1203;

    private static final int ZERO_GENERATOR_MESSAGE_GENERATE_PARTIAL_EFFECT = 1300;
    private static final int ZERO_GENERATOR_MESSAGE_GENERATE_FIRST_PARTIAL_EFFECT = 1301;

    /**
     * Background thread whose looper runs ZeroHandler. Every playlist and effect step therefore
     * runs off the caller's thread, one message at a time in posting order.
     */
    private HandlerThread mZeroHandlerThread = null;
    private ZeroHandler mZeroHandler = null;

    /**
     * Set by initProcess and cleared by releaseProcess. While it is true, repeated initProcess
     * calls do nothing and keep the first context and listener.
     */
    private boolean bInit = false;
    /**
     * Run state checked by every do* step. STARTING becomes RUN in onStart, RUN becomes STOPPING
     * in stopAllProcess, and terminateAllProcess returns it to STOP.
     */
    int mZeroGeneratorState = ZeroGeneratorInterface.STATE_UNKNOWN;
    /**
     * Lock held by initProcess, resetProcess, startProcess, stopProcess and releaseProcess, so
     * their state checks and changes do not interleave.
     */
    private final Object mZeroGeneratorStateLock = new Object();

    private Context mContext;

    /**
     * Editor supplied to resetProcess and handed to the playlist generator. The effect steps add
     * script items to it, and getGenerationResult returns it.
     */
    private HtcVideoEditorImpl mVideoEditor = null;
    private String mProjectPath = null;

    /**
     * Media inputs from resetProcess. The lists are passed unchanged to
     * PlaylistGenerator.praparePartialGeneration in generation mode, and mBucket is also used to
     * count clips.
     */
    private FeedItem mBucket = null;
    private List<FeedItem> mCoverFeedItemList = null;
    private List<FeedItem> mSelectFeedItemList = null;
    private List<FeedItem> mPlaylistFeedItemList = null;

    /**
     * Clip count used by the ScriptGenerator constructor and by the variable-duration end-time
     * formula in ZeroHandler. It is recomputed on every resetProcess.
     */
    int mUserClipNumber;
    private int mMediaSampleType;
    private int mPlaylistOption;
    private int mBeatDetectionOption = 0;

    private String mZeroTheme;

    /**
     * Audio range in milliseconds. The do*PlayList methods convert it from the generators'
     * microsecond values, and it is passed to the listener in every onReady.
     */
    long mAudioStartTimeMs = 0;
    long mAudioEndTimeMs = 0;
    private String mAudioPathName;

    /**
     * User-chosen music trim points, forwarded to ScriptGenerator.setMusicStartTime and
     * setMusicEndTime on each start.
     */
    private long mUserMusicStartTimeMs = 0;
    private long mUserMusicEndTimeMs = 0;

    private boolean bUserMusicMute = false;
    /**
     * Defaults that apply only until resetProcess overwrites them with the caller's mute and
     * volume settings.
     */
    private long mVideoAudioVolumePercentage = 100;
    private boolean mVideoAudioMute = true;
    /**
     * Run mode set by resetProcess: 0 and 1 start auto generation, 2 starts loading, and any other
     * value makes startProcess throw. It also selects which message the transition callbacks post.
     */
    private int mOption;

    /**
     * Receives onReady, onPartialUpdate, onLastPartialUpdate, onStop and onError. It is null
     * before initProcess and after releaseProcess, and several paths check for that.
     */
    ZeroGeneratorListener mZeroGeneratorListener;

    /**
     * Recreated on each start and set to null by terminateAllProcess. Steps that dereference them
     * rely on the RUN or STOPPING state, during which they stay set.
     */
    ScriptGenerator mScriptGenerator;
    PlaylistGenerator mPlaylistGenerator;

    /**
     * Read when a run starts, where they are passed to the ScriptGenerator constructor. In
     * generation mode they are also passed to the playlist generator.
     */
    private boolean mEnableNewOutro = false;
    private boolean mEnableDecorate3DContent = false;

    /**
     * When true, the first-partial onReady reports a computed project end time instead of 0.
     */
    boolean mEnableVariableProjectDuration = false;
    /**
     * Project end time in milliseconds, stored by onUpdateProjectEndTime and reported by
     * doFullEffectGeneration in generation mode. It keeps its value between runs.
     */
    long mProjectEndTimeMs = 0;

    /**
     * Takes effect on the next startProcess, because the flag is only read when the generators are
     * built and prepared.
     */
    public void enableNewOutro(boolean enable) {
        Log.d(LOGTAG, "[MBEAT] enableNewOutro = " + enable);
        mEnableNewOutro = enable;
    }

    public void enableDecorate3DContent(boolean enable) {
        Log.d(LOGTAG, "[MBEAT] enableDecorate3DContent = " + enable);
        mEnableDecorate3DContent = enable;
    }

    /**
     * Read at start by the ScriptGenerator and again by ZeroHandler when it computes the first
     * onReady end time.
     */
    @Override
    public void enableVariableProjectDuration(boolean isEnable) {
        mEnableVariableProjectDuration = isEnable;
    }

    /**
     * Returns the editor passed to resetProcess, which holds the script items added by the effect
     * steps so far.
     */
    public HtcVideoEditorImpl getGenerationResult() {
        return mVideoEditor;
    }

    /**
     * Leaves the instance in STATE_UNKNOWN with no handler thread. initProcess must run before any
     * other lifecycle call can succeed.
     */
    public ZeroGeneratorImpl() {
        Log.d(LOGTAG, "[MBEAT] Construction!!");
        bInit = false;
        mZeroGeneratorState = ZeroGeneratorInterface.STATE_UNKNOWN;
    }

    /**
     * Delegates to the current script generator, so it needs a run in progress.
     * terminateAllProcess sets mScriptGenerator to null.
     */
    public ArrayList<ScriptItem> getAllScriptItems() {
        return mScriptGenerator.getProcessedScriptItemList();
    }

    /**
     * Returns null, and logs, when there is no playlist generator, for example after a run has
     * terminated.
     */
    public String getCover() {
        String coverPath = null;
        if (mPlaylistGenerator != null) {
            coverPath = mPlaylistGenerator.getCover();
        } else {
            Log.d(LOGTAG, "[MBEAT] mPlaylistGenerator was null in getCover()");
        }
        return coverPath;
    }

    /**
     * The script generator's current batch of transition script items. Each playlist step passes
     * this batch to the playlist generator.
     */
    private List<ScriptItem> getProcessedTransitionScriptItemList() {
        return mScriptGenerator.getProcessedTransitionScriptItemList();
    }

    /**
     * Moves the script generator on to its next batch. ZeroHandler calls this after each first or
     * middle step, so the next message works on new items.
     */
    final void setNextProcessedTransitionScriptItemList() {
        mScriptGenerator.setNextProcessedTransitionScriptItemList();
    }

    /**
     * Builds fresh generators for a generation run (option 0 or 1) and starts the script
     * generator, which then drives everything through this object's listener callbacks.
     */
    private void startAutoGenerationProcess() {
        Log.d(LOGTAG, "[MBEAT] startAutoGenerationProcess++");

        // mUserClipNumber must already have been computed by resetProcess, because it is fixed
        // into the generator here.
        mScriptGenerator = new ScriptGenerator(mContext, mEnableNewOutro, mEnableDecorate3DContent, mUserClipNumber);
        // The listener is registered before any setter or start call, so callbacks from the
        // generator reach this object.
        mScriptGenerator.SetScriptGeneratorListener(this);
        mScriptGenerator.enableVariableProjectDuration(mEnableVariableProjectDuration);

        mPlaylistGenerator = new PlaylistGenerator();

        if (mScriptGenerator != null) {
            mScriptGenerator.setOption(mOption);
            mScriptGenerator.setProjectPath(mProjectPath);
            mScriptGenerator.setAudioPathName(mAudioPathName);
            mScriptGenerator.setBeatDetectionOption(mBeatDetectionOption);
            mScriptGenerator.setMusicStartTime(mUserMusicStartTimeMs);
            mScriptGenerator.setMusicEndTime(mUserMusicEndTimeMs);
            mScriptGenerator.setZeroTheme(mZeroTheme);
            // The configuration setters above run first, so the script generator starts with this
            // run's option, paths, music range and theme.
            mScriptGenerator.startAutoGenerationProcess();
        } else {
            terminateAllProcess();
        }

        Log.d(LOGTAG, "[MBEAT] startAutoGenerationProcess--");
    }

    /**
     * Ends a run without notifying the listener. Callers report onStop or onError themselves. Any
     * queued handler messages then skip their work because the state is no longer RUN.
     */
    final void terminateAllProcess() {
        // Reset Script/Playlist Generator in order to clean data
        mZeroGeneratorState = ZeroGeneratorInterface.STATE_STOP;
        mScriptGenerator = null;
        mPlaylistGenerator = null;
    }

    /**
     * Performs a stop request. Only a running run with a live script generator is stopped
     * asynchronously; every other case ends at once.
     */
    final void stopAllProcess() {
        Log.d(LOGTAG, "[MBEAT] stopAllProcess++");
        Log.d(LOGTAG, "[MBEAT][stopAllProcess] mZeroGeneratorState = "
              + getStateString(mZeroGeneratorState));

        // The state stays STOPPING after asking the script generator to stop. The last or full
        // effect steps report onStop when they find STOPPING and then terminate.
        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            if (mScriptGenerator != null) {
                mZeroGeneratorState = ZeroGeneratorInterface.STATE_STOPPING;
                mScriptGenerator.stopAllProcess();
            } else {
                mZeroGeneratorState = ZeroGeneratorInterface.STATE_STOP;
                if (mZeroGeneratorListener != null) {
                    mZeroGeneratorListener.onStop();
                }
            }
        } else {
            // For STARTING, STOP, STOPPING or UNKNOWN the state goes straight to STOP and onStop
            // is reported. A later onStart then sees STOP and calls terminateAllProcess.
            mZeroGeneratorState = ZeroGeneratorInterface.STATE_STOP;
            if (mZeroGeneratorListener != null) {
                mZeroGeneratorListener.onStop();
            }
        }

        Log.d(LOGTAG, "[MBEAT] stopAllProcess--");
    }

    /**
     * Same setup as startAutoGenerationProcess, but starts the script generator in loading mode
     * (option 2) for an existing project at mProjectPath.
     */
    private void startLoadingProcess() {
        Log.d(LOGTAG, "[MBEAT] startLoadingProcess++");

        mScriptGenerator = new ScriptGenerator(mContext, mEnableNewOutro, mEnableDecorate3DContent, mUserClipNumber);
        mScriptGenerator.SetScriptGeneratorListener(this);
        mScriptGenerator.enableVariableProjectDuration(mEnableVariableProjectDuration);

        mPlaylistGenerator = new PlaylistGenerator();

        if (mScriptGenerator != null) {
            mScriptGenerator.setOption(mOption);
            mScriptGenerator.setProjectPath(mProjectPath);
            mScriptGenerator.setAudioPathName(mAudioPathName);
            mScriptGenerator.setBeatDetectionOption(mBeatDetectionOption);
            mScriptGenerator.setMusicStartTime(mUserMusicStartTimeMs);
            mScriptGenerator.setMusicEndTime(mUserMusicEndTimeMs);
            mScriptGenerator.setZeroTheme(mZeroTheme);
            mScriptGenerator.startLoadingProcess();
        } else {
            terminateAllProcess();
        }

        Log.d(LOGTAG, "[MBEAT] startLoadingProcess--");
    }

    // This function is used in auto/manual generation mode
    final void doFullPlayListGeneration() throws Exception {
        // Handles generation in one pass. It prepares the playlist generator with every input and
        // the processed transitions, then generates the whole playlist with the last flag set.
        Log.d(LOGTAG, "[MBEAT] doFullPlayListGeneration++");

        // Every step checks this guard, so messages still queued after a stop or termination do
        // nothing here.
        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.praparePartialGeneration(mContext, mVideoEditor, mBucket, mCoverFeedItemList,
                                                        mSelectFeedItemList, mPlaylistFeedItemList, getProcessedTransitionScriptItemList(),
                                                        mMediaSampleType, mPlaylistOption, mZeroTheme, mAudioPathName,
                                                        mScriptGenerator.getAudioStartTimeUs(), mScriptGenerator.getAudioEndTimeUs(),
                                                        bUserMusicMute, mVideoAudioVolumePercentage, mVideoAudioMute,
                                                        mEnableNewOutro, mEnableDecorate3DContent);

            // The script generator reports microseconds, and dividing by 1000 gives milliseconds.
            // For example, 2,500,000 µs becomes 2500 ms for onReady.
            mAudioStartTimeMs = mScriptGenerator.getAudioStartTimeUs() / 1000;
            mAudioEndTimeMs = mScriptGenerator.getAudioEndTimeUs() / 1000;
            // Passing true marks this batch as the final one, the same as the last-partial step.
            mPlaylistGenerator.doPartialGeneration(getProcessedTransitionScriptItemList(), true);
        }

        Log.d(LOGTAG, "[MBEAT] doFullPlayListGeneration--");
    }

    // This function is used in loaded mode
    final void doFullPlayListGenerationLoad() throws Exception {
        Log.d(LOGTAG, "[MBEAT] doFullPlayListGenerationLoad++");

        // Load-mode counterpart of doFullPlayListGeneration. The playlist generator reads the
        // saved project at mProjectPath instead of the media lists.
        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.praparePartialLoad(mContext, mVideoEditor, mProjectPath, getProcessedTransitionScriptItemList(),
                                                  mZeroTheme, bUserMusicMute, mVideoAudioVolumePercentage, mVideoAudioMute);

            // In load mode the audio range comes from the playlist generator after preparation,
            // not from the script generator, and is converted from µs to ms.
            mAudioStartTimeMs = mPlaylistGenerator.getAudioStartTimeUs() / 1000;
            mAudioEndTimeMs = mPlaylistGenerator.getAudioEndTimeUs() / 1000;

            mPlaylistGenerator.doPartialLoad(getProcessedTransitionScriptItemList(), true);
        }

        Log.d(LOGTAG, "[MBEAT] doFullPlayListGenerationLoad--");
    }

    // This function is used in auto generation mode
    final void preparePartialPlayListGeneration() throws Exception {
        Log.d(LOGTAG, "[MBEAT] preparePartialPlayListGeneration++");

        // First batch in generation mode. It prepares the playlist generator once and generates
        // only the current batch (false), leaving later batches to doPartialPlayListGeneration.
        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.praparePartialGeneration(mContext, mVideoEditor, mBucket, mCoverFeedItemList,
                                                        mSelectFeedItemList, mPlaylistFeedItemList, getProcessedTransitionScriptItemList(),
                                                        mMediaSampleType, mPlaylistOption, mZeroTheme, mAudioPathName,
                                                        mScriptGenerator.getAudioStartTimeUs(), mScriptGenerator.getAudioEndTimeUs(),
                                                        bUserMusicMute, mVideoAudioVolumePercentage, mVideoAudioMute,
                                                        mEnableNewOutro, mEnableDecorate3DContent);

            mAudioStartTimeMs = mScriptGenerator.getAudioStartTimeUs() / 1000;
            mAudioEndTimeMs = mScriptGenerator.getAudioEndTimeUs() / 1000;
            mPlaylistGenerator.doPartialGeneration(getProcessedTransitionScriptItemList(), false);
        }

        Log.d(LOGTAG, "[MBEAT] preparePartialPlayListGeneration--");
    }

    /**
     * Middle batch: extends the playlist prepared by preparePartialPlayListGeneration with the
     * current transitions and keeps it open (false).
     */
    final void doPartialPlayListGeneration() throws Exception {
        Log.d(LOGTAG, "[MBEAT] doPartialPlayListGeneration++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.doPartialGeneration(getProcessedTransitionScriptItemList(), false);
        }

        Log.d(LOGTAG, "[MBEAT] doPartialPlayListGeneration--");
    }

    /**
     * Final batch: the true flag tells the playlist generator that no more transitions follow.
     */
    final void doLastPartialPlayListGeneration() throws Exception {
        Log.d(LOGTAG, "[MBEAT] doLastPartialPlayListGeneration++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.doPartialGeneration(getProcessedTransitionScriptItemList(), true);
        }

        Log.d(LOGTAG, "[MBEAT] doLastPartialPlayListGeneration--");
    }

    // This function is used in loaded mode
    final void preparePartialPlayListLoad() throws Exception {
        // First batch in load mode. It prepares from the saved project, takes the audio range from
        // the playlist generator and loads only the current batch.
        Log.d(LOGTAG, "[MBEAT] preparePartialPlayListLoad++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.praparePartialLoad(mContext, mVideoEditor, mProjectPath, getProcessedTransitionScriptItemList(),
                                                  mZeroTheme, bUserMusicMute, mVideoAudioVolumePercentage, mVideoAudioMute);

            mAudioStartTimeMs = mPlaylistGenerator.getAudioStartTimeUs() / 1000;
            mAudioEndTimeMs = mPlaylistGenerator.getAudioEndTimeUs() / 1000;

            mPlaylistGenerator.doPartialLoad(getProcessedTransitionScriptItemList(), false);
        }

        Log.d(LOGTAG, "[MBEAT] preparePartialPlayListLoad--");
    }

    /**
     * Middle batch in load mode. It relies on preparePartialPlayListLoad having prepared the
     * playlist generator earlier in the run.
     */
    final void doPartialPlayListLoad() throws Exception {
        Log.d(LOGTAG, "[MBEAT] doPartialPlayListLoad++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.doPartialLoad(getProcessedTransitionScriptItemList(), false);
        }

        Log.d(LOGTAG, "[MBEAT] doPartialPlayListLoad--");
    }

    /**
     * Final batch in load mode, with the true flag marking the end of the loaded transitions.
     */
    final void doLastPartialPlayListLoad() throws Exception {
        Log.d(LOGTAG, "[MBEAT] doLastPartialPlayListLoad++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mPlaylistGenerator.doPartialLoad(getProcessedTransitionScriptItemList(), true);
        }

        Log.d(LOGTAG, "[MBEAT] doLastPartialPlayListLoad--");
    }

    /**
     * First effect step in generation mode. It applies the script generator's three layer blending
     * styles to the editor once, then generates effects for the first batch.
     */
    final void doFirstPartialEffectGeneration() {
        Log.d(LOGTAG, "[MBEAT] doPartialEffectGeneration++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            // The effect configuration is applied only when both the editor and the config exist.
            // The steps that follow still run either way.
            EffectConfig effectConfig = mScriptGenerator.getEffectConfig();
            if (mVideoEditor != null && effectConfig != null) {
                mVideoEditor.setEffectConfig(effectConfig.getLayer0BlendingStyle(),
                                             effectConfig.getLayer1BlendingStyle(),
                                             effectConfig.getLayer2BlendingStyle());
            }

            // false means more batches follow. The script generator's updated item list then holds
            // this batch's results.
            mScriptGenerator.generateEffect(false);

            // Ignore last scriptItem.
            if (mScriptGenerator.getUpdatedScriptItemList().size() > 0) {
                // The last updated item is held back and only the others are added. For example,
                // with 5 updated items, indices 0 to 3 are added. An empty list adds nothing.
                mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList().
                                            subList(0, mScriptGenerator.getUpdatedScriptItemList().size() - 1));
            }
        }

        Log.d(LOGTAG, "[MBEAT] doPartialEffectGeneration--");
    }

    /**
     * Middle effect step: like the first step but without applying the effect configuration again.
     * It still holds back the final updated item.
     */
    final void doPartialEffectGeneration() {
        Log.d(LOGTAG, "[MBEAT] doPartialEffectGeneration++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mScriptGenerator.generateEffect(false);

            // Ignore last scriptItem.
            if (mScriptGenerator.getUpdatedScriptItemList().size() > 0) {
                mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList().
                                            subList(0, mScriptGenerator.getUpdatedScriptItemList().size() - 1));
            }
        }

        Log.d(LOGTAG, "[MBEAT] doPartialEffectGeneration--");
    }

    /**
     * Final effect step in generation mode. It adds every updated item, the held-back one
     * included, and reports the last transition's timestamp and duration.
     */
    final void doLastPartialEffectGeneration() {
        Log.d(LOGTAG, "[MBEAT] doLastPartialEffectGeneration++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mScriptGenerator.generateEffect(true);
            mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList());
            mZeroGeneratorListener.onLastPartialUpdate(mScriptGenerator.getLastTransitionTimeStamp(),
                    mScriptGenerator.getLastTransitionDuration());
        }

        // A stop requested during the run completes here: the listener hears onStop before the
        // state is reset.
        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STOPPING) {
            mZeroGeneratorListener.onStop();

        }

        // Runs whether the step finished normally or was stopping, so the state is always STOP
        // afterwards and the generators are released.
        terminateAllProcess();
        Log.d(LOGTAG, "[MBEAT] doLastPartialEffectGeneration--");
    }

    /**
     * Effect step for one-pass runs. It applies the blending styles, generates all effects, adds
     * every updated item, then reports onReady and onLastPartialUpdate before terminating.
     */
    final void doFullEffectGeneration(boolean isLoadMode) {
        Log.d(LOGTAG, "[MBEAT] doFullEffectGeneration++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {

            EffectConfig effectConfig = mScriptGenerator.getEffectConfig();
            if (mVideoEditor != null && effectConfig != null) {
                mVideoEditor.setEffectConfig(effectConfig.getLayer0BlendingStyle(),
                                             effectConfig.getLayer1BlendingStyle(),
                                             effectConfig.getLayer2BlendingStyle());
            }

            mScriptGenerator.generateEffect(true);
            mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList());
            // In generation mode the end time is whatever onUpdateProjectEndTime stored, or 0 if
            // it was never called.
            if (!isLoadMode) { // auto / manual generation mode
                mZeroGeneratorListener.onReady(mAudioStartTimeMs, mAudioEndTimeMs, mProjectEndTimeMs);
            } else { // load mode
                // In load mode the end time is the playlist's media item length added to the audio
                // start. For example, a length of 20000 with a start of 1500 gives 21500.
                mZeroGeneratorListener.onReady(mAudioStartTimeMs, mAudioEndTimeMs,
                                               mPlaylistGenerator.getMediaItemLength() + mAudioStartTimeMs);
            }

            // The final transition's position and length come from the script generator after
            // generateEffect(true).
            mZeroGeneratorListener.onLastPartialUpdate(mScriptGenerator.getLastTransitionTimeStamp(),
                    mScriptGenerator.getLastTransitionDuration());
        }

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STOPPING) {
            mZeroGeneratorListener.onStop();
        }

        terminateAllProcess();
        Log.d(LOGTAG, "[MBEAT] doFullEffectGeneration--");
    }

    /**
     * Load-mode first effect step. It has the same flow as doFirstPartialEffectGeneration: apply
     * blending styles, generate with false, add all but the last updated item.
     */
    final void doFirstPartialEffectLoad() {

        Log.d(LOGTAG, "[MBEAT] doFirstPartialEffectLoad++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            EffectConfig effectConfig = mScriptGenerator.getEffectConfig();
            if (mVideoEditor != null && effectConfig != null) {
                mVideoEditor.setEffectConfig(effectConfig.getLayer0BlendingStyle(),
                                             effectConfig.getLayer1BlendingStyle(),
                                             effectConfig.getLayer2BlendingStyle());
            }

            mScriptGenerator.generateEffect(false);

            // Ignore last scriptItem.
            if (mScriptGenerator.getUpdatedScriptItemList().size() > 0) {
                mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList().
                                            subList(0, mScriptGenerator.getUpdatedScriptItemList().size() - 1));
            }
        }
        Log.d(LOGTAG, "[MBEAT] doFirstPartialEffectLoad--");
    }

    /**
     * Load-mode middle effect step. It holds back the final updated item, as in generation mode.
     */
    final void doPartialEffectLoad() {
        Log.d(LOGTAG, "[MBEAT] doPartialEffectLoad++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mScriptGenerator.generateEffect(false);

            // Ignore last scriptItem.
            if (mScriptGenerator.getUpdatedScriptItemList().size() > 0) {
                mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList().
                                            subList(0, mScriptGenerator.getUpdatedScriptItemList().size() - 1));
            }
        }

        Log.d(LOGTAG, "[MBEAT] doPartialEffectLoad--");
    }

    /**
     * Load-mode final effect step. It adds every updated item, reports the last transition,
     * handles a pending stop and then terminates.
     */
    final void doLastPartialEffectLoad() {
        Log.d(LOGTAG, "[MBEAT] doLastPartialEffectLoad++");

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_RUN) {
            mScriptGenerator.generateEffect(true);
            mVideoEditor.addScriptItems(mScriptGenerator.getUpdatedScriptItemList());
            mZeroGeneratorListener.onLastPartialUpdate(mScriptGenerator.getLastTransitionTimeStamp(),
                    mScriptGenerator.getLastTransitionDuration());
        }

        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STOPPING) {
            mZeroGeneratorListener.onStop();
        }

        terminateAllProcess();
        Log.d(LOGTAG, "[MBEAT] doLastPartialEffectLoad--");
    }

    /**
     * Posts an empty message to the handler thread. Before initProcess or after releaseProcess the
     * handler is null and the message is dropped, with only a log line.
     */
    private void sendEmptyMessageToZeroHandler(int msg) {
        if (mZeroHandler != null) {
            Log.d(LOGTAG, "[MBEAT][sendEmptyMessageToZeroHandler] Send message: " + msg);
            mZeroHandler.sendEmptyMessage(msg);
        } else {
            Log.d(LOGTAG, "[MBEAT][sendEmptyMessageToZeroHandler] mZeroHandler is null");
        }
    }

    /**
     * Text for log lines. Any value outside the five known states maps to "STATE_NOT_SUPPORT".
     */
    final String getStateString(int state) {
        String stateString;

        switch (state) {
        case STATE_UNKNOWN:
            stateString = "STATE_UNKNOWN";
            break;
        case STATE_STARTING:
            stateString = "STATE_STARTING";
            break;
        case STATE_RUN:
            stateString = "STATE_RUN";
            break;
        case STATE_STOP:
            stateString = "STATE_STOP";
            break;
        case STATE_STOPPING:
            stateString = "STATE_STOPPING";
            break;
        default:
            stateString = "STATE_NOT_SUPPORT";
            break;
        }
        return stateString;
    }

    /**
     * Takes microseconds. ZeroHandler passes mProjectEndTimeMs * 1000. Nothing happens once the
     * playlist generator has been released.
     */
    final void updateProjectEndTime(long mProjectEndTimeUs) {
        if (mPlaylistGenerator != null) {
            mPlaylistGenerator.updateProjectEndTime(mProjectEndTimeUs);
        }
    }

    @Override
    public void onStop() {
        Log.d(LOGTAG, "[MBEAT] onStop++");
        Log.d(LOGTAG, "[MBEAT] onStop--");
    }

    /**
     * Stores the new end time in milliseconds and defers the playlist update to the handler
     * thread, so it is applied in order with the queued playlist steps.
     */
    @Override
    public void onUpdateProjectEndTime(long mProjectEndTimeMs) {
        Log.d(LOGTAG, "[MBEAT] onUpdateProjectEndTime++");
        this.mProjectEndTimeMs = mProjectEndTimeMs;
        sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_UPDATE_PROJECT_END_TIME);
        Log.d(LOGTAG, "[MBEAT] onUpdateProjectEndTime--");
    }

    /**
     * Option 0 posts a generation batch and option 2 posts a load batch. Option 1 posts nothing
     * here and relies on the full update.
     */
    @Override
    public void onTransitionScriptUpdate() {
        Log.d(LOGTAG, "[MBEAT] onTransitionScriptUpdate++");

        if (mOption == 0) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_GENERATE_PARTIAL_PLAYLIST);
        } else if (mOption == 2) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_LOAD_PARTIAL_PLAYLIST);
        }

        Log.d(LOGTAG, "[MBEAT] onTransitionScriptUpdate--");
    }

    /**
     * Posts the first-batch message for the current mode. That message's handler both prepares the
     * playlist and sends the first onReady.
     */
    @Override
    public void onFirstTransitionScriptUpdate() {
        Log.d(LOGTAG, "[MBEAT] onFirstTransitionScriptUpdate++");

        if (mOption == 0) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_GENERATE_FIRST_PARTIAL_PLAYLIST);
        } else if (mOption == 2) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_LOAD_FIRST_PARTIAL_PLAYLIST);
        }

        Log.d(LOGTAG, "[MBEAT] onFirstTransitionScriptUpdate--");
    }

    /**
     * Posts the final-batch message. Its handler finishes the run and returns the state to STOP.
     */
    @Override
    public void onLastTransitionScriptUpdate() {
        Log.d(LOGTAG, "[MBEAT] onLastTransitionScriptUpdate++");

        if (mOption == 0) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_GENERATE_LAST_PARTIAL_PLAYLIST);
        } else if (mOption == 2) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_LOAD_LAST_PARTIAL_PLAYLIST);
        }

        Log.d(LOGTAG, "[MBEAT] onLastTransitionScriptUpdate--");
    }

    /**
     * One-pass update: option 2 loads and every other option generates. This is why option 1 still
     * reaches a playlist.
     */
    @Override
    public void onFullTransitionScriptUpdate() {
        Log.d(LOGTAG, "[MBEAT] onFullTransitionScriptUpdate++");

        if (mOption == 2) {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_LOAD_FULL_PLAYLIST);
        } else {
            sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_GENERATE_FULL_PLAYLIST);
        }

        Log.d(LOGTAG, "[MBEAT] onFullTransitionScriptUpdate--");
    }

    @Override
    public void onPlaylistUpdate() {
        Log.d(LOGTAG, "[MBEAT] onPlaylistUpdate++");

        sendEmptyMessageToZeroHandler(ZERO_GENERATOR_MESSAGE_GENERATE_PARTIAL_EFFECT);

        Log.d(LOGTAG, "[MBEAT] onPlaylistUpdate--");
    }

    /**
     * A generator failure ends the run at once and is reported with code -1. This differs from the
     * codes -2 to -5 and -100 used for handler exceptions.
     */
    @Override
    public void onError() {
        Log.d(LOGTAG, "[MBEAT] onError++");

        terminateAllProcess();

        if (mZeroGeneratorListener != null) {
            mZeroGeneratorListener.onError(-1);
        }

        Log.d(LOGTAG, "[MBEAT] onError--");
    }

    /**
     * Confirms the start. The move from STARTING to RUN happens only here, and until then every
     * do* step skips its work.
     */
    @Override
    public void onStart() {
        Log.d(LOGTAG, "[MBEAT] onStart++");
        if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STARTING) {
            // If ZeroGenerator is still in STATE_STARTING, change to STATE_RUN
            mZeroGeneratorState = ZeroGeneratorInterface.STATE_RUN;
        } else {
            // If ZeroGenerator is already in other state, terminate the process
            terminateAllProcess();
        }
        Log.d(LOGTAG, "[MBEAT] onStart--");
    }

    /**
     * Prepares the instance once. It stores the context and listener and starts the handler
     * thread, then sets the state to STOP so resetProcess and startProcess can run.
     */
    @Override
    public void initProcess(Context context, ZeroGeneratorListener listener) {
        Log.d(LOGTAG, "[MBEAT] initProcess++");

        synchronized (mZeroGeneratorStateLock) {
            if (!bInit) {
                mContext = context;
                mZeroGeneratorListener = listener;

                /* Create HandlerThread */
                if (mZeroHandlerThread != null) {
                    // Any earlier looper is quit before a new thread replaces it, so no two
                    // handler threads run for this object.
                    mZeroHandlerThread.quit();
                    mZeroHandlerThread = null;
                }
                if (mZeroHandler != null) {
                    mZeroHandler = null;
                }

                // The handler is bound to the new thread's looper, so every posted step runs on
                // "Zero-HandlerThread".
                mZeroHandlerThread = new HandlerThread("Zero-HandlerThread");
                mZeroHandlerThread.start();
                mZeroHandler = new ZeroHandler(this, mZeroHandlerThread.getLooper());

                bInit = true;
                mZeroGeneratorState = ZeroGeneratorInterface.STATE_STOP;
            }
        }

        Log.d(LOGTAG, "[MBEAT] initProcess--");
    }

    /**
     * Stores this run's inputs and computes the clip count. Inputs are stored only in STATE_STOP,
     * and any other state makes the call throw.
     */
    @Override
    public void resetProcess
    (HtcVideoEditorImpl videoEditor, String projectPath, FeedItem bucket, List<FeedItem> coverFeedItemList,
     List<FeedItem> selectFeedItemList, List<FeedItem> playlistFeedItemList, int option,
     int mediaSampleType, int playlistOption, String zeroTheme, String audioPathName,
     int beatDetectionOption, long userMusicStartTimeMs, long userMusicEndTimeMs, boolean userMusicMute,
     long videoAudioVolumePercentage, boolean videoAudioMute) throws Exception {

        Log.d(LOGTAG, "[MBEAT] resetProcess++");

        synchronized (mZeroGeneratorStateLock) {
            Log.d(LOGTAG, "[MBEAT][resetProcess] mZeroGeneratorState = " + getStateString(mZeroGeneratorState));
            Log.d(LOGTAG, "[MBEAT][resetProcess] option = " + option);

            // Logging only. The counting below uses the selected list when it is non-empty,
            // otherwise the bucket.
            if (selectFeedItemList != null && bucket != null) {
                Log.d(LOGTAG, "[MBEAT][resetProcess] selectFeedItemList.size() = " + selectFeedItemList.size()
                      + "; bucket size = " + bucket.getContentsArrayList().size());
            }

            /* Retrieve user clip number */
            int extraClipNumber = 0;

            // The count starts at the number of selected items, and items of data type 1 longer
            // than MEDIUM_DURATION add one each. For example, 4 selected items with durations 20,
            // 12 and 5 at data type 1 give 4 + 2 = 6.
            if (selectFeedItemList != null && selectFeedItemList.size() != 0) {
                mUserClipNumber = selectFeedItemList.size();
                for (int i = 0; i < selectFeedItemList.size(); i++) {

                    // Long videos count as an extra clip
                    if (selectFeedItemList.get(i).getDataType() == 1) {
                        if (selectFeedItemList.get(i).getDuration() > ZeroGeneratorImpl.LONG_DURATION) {
                            extraClipNumber++;
                        } else if (selectFeedItemList.get(i).getDuration() > ZeroGeneratorImpl.MEDIUM_DURATION) {
                            extraClipNumber++;
                        }
                    }
                }
            } else if (bucket != null) {
                // Fallback when nothing is selected: the count starts at the bucket size and gets
                // the same data-type-1 extras.
                mUserClipNumber = bucket.getContentsArrayList().size();
                for (int i = 0; i < bucket.getContentsArrayList().size(); i++) {
                    // Long videos count as an extra clip
                    if (((FeedItem) bucket.getContentsArrayList().get(i)).getDataType() == 1) {
                        if (((FeedItem) bucket.getContentsArrayList().get(i)).getDuration() > ZeroGeneratorImpl.LONG_DURATION) {
                            extraClipNumber++;
                        } else if (((FeedItem) bucket.getContentsArrayList().get(i)).getDuration() > ZeroGeneratorImpl.MEDIUM_DURATION) {
                            extraClipNumber++;
                        }
                    }

                    // Zoe photos are not counted
                    if (MediaSourceUtil.isZoeMedia((FeedItem) bucket.getContentsArrayList().get(i)) &&
                        ((FeedItem) bucket.getContentsArrayList().get(i)).getDataType() == 0) {
                        // Bucket items that isZoeMedia accepts with data type 0 subtract one each.
                        // For example, a bucket of 5 with 2 such items and no long items gives 3.
                        extraClipNumber--;
                    }
                }
            }

            // With a null or empty selection and a null bucket, extraClipNumber is 0 and
            // mUserClipNumber keeps its previous value. The count is written before the state
            // check, so it changes even when the call then throws.
            mUserClipNumber += extraClipNumber;
            Log.d(LOGTAG, "[MBEAT][resetProcess] mUserClipNumber = " + mUserClipNumber);

            // The stored inputs stay fixed for the run, because resetProcess is refused once the
            // state leaves STOP.
            if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STOP) {
                mVideoEditor = videoEditor;

                mProjectPath = projectPath;

                mBucket = bucket;
                mCoverFeedItemList = coverFeedItemList;
                mSelectFeedItemList = selectFeedItemList;
                mPlaylistFeedItemList = playlistFeedItemList;
                mOption = option;

                mMediaSampleType = mediaSampleType;
                mPlaylistOption = playlistOption;

                mZeroTheme = zeroTheme;

                mAudioPathName = audioPathName;

                mBeatDetectionOption = beatDetectionOption;

                mUserMusicStartTimeMs = userMusicStartTimeMs;
                mUserMusicEndTimeMs = userMusicEndTimeMs;

                bUserMusicMute = userMusicMute;
                mVideoAudioVolumePercentage = videoAudioVolumePercentage;
                mVideoAudioMute = videoAudioMute;
            } else {
                // Raised while a run is starting, running or stopping. The caller must stop the
                // run and wait for it to return to STOP first.
                throw new Exception("ZeroGenerator state is not in STATE_STOP when resetProcess()!!");
            }
        }

        Log.d(LOGTAG, "[MBEAT] resetProcess--");
    }

    /**
     * Starts a run from STOP. The state becomes STARTING before the generator starts, so onStart
     * can confirm it, or can detect that a stop came in between.
     */
    @Override
    public void startProcess() throws Exception {
        Log.d(LOGTAG, "[MBEAT] startProcess++");
        synchronized (mZeroGeneratorStateLock) {
            Log.d(LOGTAG, "[MBEAT][startProcess] mZeroGeneratorState = " + getStateString(mZeroGeneratorState));
            if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STOP) {
                // Options 0 and 1 share the generation path. They differ later only in which
                // transition callbacks post messages.
                if (mOption == 0 || mOption == 1) {
                    mZeroGeneratorState = ZeroGeneratorInterface.STATE_STARTING;
                    startAutoGenerationProcess();
                } else if (mOption == 2) {
                    mZeroGeneratorState = ZeroGeneratorInterface.STATE_STARTING;
                    startLoadingProcess();
                } else {
                    // Thrown with the state still STOP, so the caller can call resetProcess with a
                    // valid option and try again.
                    throw new Exception("Non-supported ZeroGenerator option!!");
                }
            } else {
                throw new Exception("ZeroGenerator state is not in STATE_STOP when startProcess()!!");
            }
        }
        Log.d(LOGTAG, "[MBEAT] startProcess--");
    }

    @Override
    public void keepProcess() {
        Log.d(LOGTAG, "[MBEAT] keepProcess++");
        Log.d(LOGTAG, "[MBEAT] keepProcess--");
    }

    @Override
    public void seekProcess() {
        Log.d(LOGTAG, "[MBEAT] seekProcess++");
        Log.d(LOGTAG, "[MBEAT] seekProcess--");
    }

    /**
     * Holds the lifecycle lock so a stop cannot interleave with a start or reset. The stop itself
     * may finish later on the handler thread.
     */
    @Override
    public void stopProcess() {
        Log.d(LOGTAG, "[MBEAT] stopProcess++");
        synchronized (mZeroGeneratorStateLock) {
            stopAllProcess();
        }
        Log.d(LOGTAG, "[MBEAT] stopProcess--");
    }

    /**
     * Undoes initProcess: it quits the handler thread and clears the context and listener.
     * Messages posted afterwards are dropped, and initProcess must run again before reuse.
     */
    @Override
    public void releaseProcess() throws Exception {
        Log.d(LOGTAG, "[MBEAT] releaseProcess++");
        synchronized (mZeroGeneratorStateLock) {
            if (mZeroGeneratorState == ZeroGeneratorInterface.STATE_STOP) {
                mZeroGeneratorState = ZeroGeneratorInterface.STATE_UNKNOWN;
                mContext = null;
                mZeroGeneratorListener = null;
                bInit = false;
                if (mZeroHandlerThread != null) {
                    mZeroHandlerThread.quit();
                    mZeroHandlerThread = null;
                }
                if (mZeroHandler != null) {
                    mZeroHandler = null;
                }
            } else {
                throw new Exception("ZeroGenerator state is not in STATE_STOP when releaseProcess()!!");
            }
        }
        Log.d(LOGTAG, "[MBEAT] releaseProcess--");
    }

    /**
     * Returns the current state for polling callers. It is STOPPING between a stop request and the
     * last effect step.
     */
    @Override
    public synchronized int getState() {
        return mZeroGeneratorState;
    }

    /**
     * Static nested class that holds an explicit reference to the generator instead of an implicit
     * outer reference, and runs every step on the looper given by initProcess.
     */
    private static class ZeroHandler extends Handler {

        /**
         * The generator whose package-private fields and steps are read and called from the
         * handler thread.
         */
        final ZeroGeneratorImpl zeroGenerator;

        ZeroHandler(ZeroGeneratorImpl zeroGenerator, Looper looper) {
            super(looper);
            this.zeroGenerator = zeroGenerator;
        }

        /**
         * Runs one posted step. Each case calls the playlist step before the effect step, because
         * the effects work on the playlist just built. First and middle cases then advance the
         * transition batch.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(ZeroGeneratorImpl.LOGTAG, "[MBEAT][ZeroHandler] msg.what = " + msg.what);
            Log.d(ZeroGeneratorImpl.LOGTAG, "[MBEAT][ZeroHandler] mZeroGeneratorState = "
                  + zeroGenerator.getStateString(zeroGenerator.mZeroGeneratorState));

            // Any exception from a step is handled by the catch below, which stops the run and
            // reports an error code.
            try {
                switch (msg.what) {
                // One-pass cases: playlist then effects with the load-mode flag. The effect step
                // ends the run.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_GENERATE_FULL_PLAYLIST:
                    zeroGenerator.doFullPlayListGeneration();
                    zeroGenerator.doFullEffectGeneration(false);
                    break;
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_LOAD_FULL_PLAYLIST:
                    zeroGenerator.doFullPlayListGenerationLoad();
                    zeroGenerator.doFullEffectGeneration(true);
                    break;
                // The first batch reports onReady once the first effects are in the editor, then
                // moves on to the next transition batch.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_GENERATE_FIRST_PARTIAL_PLAYLIST:
                    zeroGenerator.preparePartialPlayListGeneration();
                    zeroGenerator.doFirstPartialEffectGeneration();
                    if (zeroGenerator.mZeroGeneratorListener != null) {
                        // With variable duration the end time is mUserClipNumber * 2500 + start,
                        // capped at the audio end. For example, 6 clips with start 1000 and end
                        // 30000 give 16000, while 12 clips give 31000, which is capped to 30000.
                        if (zeroGenerator.mEnableVariableProjectDuration) {
                            // Each user clip takes 2500 ms, capped at the audio end time
                            if (zeroGenerator.mUserClipNumber * 2500
                                    + zeroGenerator.mAudioStartTimeMs < zeroGenerator.mAudioEndTimeMs) {
                                zeroGenerator.mZeroGeneratorListener.onReady(zeroGenerator.mAudioStartTimeMs,
                                        zeroGenerator.mAudioEndTimeMs, zeroGenerator.mUserClipNumber
                                        * 2500 + zeroGenerator.mAudioStartTimeMs);
                            } else {
                                zeroGenerator.mZeroGeneratorListener.onReady(zeroGenerator.mAudioStartTimeMs,
                                        zeroGenerator.mAudioEndTimeMs, zeroGenerator.mAudioEndTimeMs);
                            }
                        } else {
                            // With fixed duration the end time is reported as 0.
                            zeroGenerator.mZeroGeneratorListener.onReady(zeroGenerator.mAudioStartTimeMs,
                                    zeroGenerator.mAudioEndTimeMs, 0);
                        }
                    }
                    // Runs even when the listener is null, so the script generator still advances
                    // to its next batch.
                    zeroGenerator.setNextProcessedTransitionScriptItemList();
                    break;
                // Load-mode first batch. With variable duration the end time is the playlist's
                // media item length plus the audio start, with no cap.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_LOAD_FIRST_PARTIAL_PLAYLIST:
                    zeroGenerator.preparePartialPlayListLoad();
                    zeroGenerator.doFirstPartialEffectLoad();
                    if (zeroGenerator.mZeroGeneratorListener != null) {
                        if (zeroGenerator.mEnableVariableProjectDuration) {
                            zeroGenerator.mZeroGeneratorListener.onReady(zeroGenerator.mAudioStartTimeMs,
                                    zeroGenerator.mAudioEndTimeMs,
                                    zeroGenerator.mPlaylistGenerator.getMediaItemLength()
                                    + zeroGenerator.mAudioStartTimeMs);
                        } else {
                            zeroGenerator.mZeroGeneratorListener.onReady(zeroGenerator.mAudioStartTimeMs,
                                    zeroGenerator.mAudioEndTimeMs, 0);
                        }
                    }
                    zeroGenerator.setNextProcessedTransitionScriptItemList();
                    break;
                // Final batches have no batch advance, because the effect step terminates the run
                // and releases the generators.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_GENERATE_LAST_PARTIAL_PLAYLIST:
                    zeroGenerator.doLastPartialPlayListGeneration();
                    zeroGenerator.doLastPartialEffectGeneration();
                    break;
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_LOAD_LAST_PARTIAL_PLAYLIST:
                    zeroGenerator.doLastPartialPlayListLoad();
                    zeroGenerator.doLastPartialEffectLoad();
                    break;
                // Middle batch: after the playlist and effect steps, the first item of the current
                // batch gives the progress timestamp.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_GENERATE_PARTIAL_PLAYLIST:
                    zeroGenerator.doPartialPlayListGeneration();
                    zeroGenerator.doPartialEffectGeneration();
                    ArrayList<ScriptItem> items = zeroGenerator.mScriptGenerator.getProcessedTransitionScriptItemList();
                    if (items != null) {
                        // Item timestamps are in microseconds and divided to milliseconds. For
                        // example, 12,345,000 becomes 12345.
                        long timeStampMs = items.get(0).getTimeStamp() / 1000;
                        if (zeroGenerator.mZeroGeneratorListener != null) {
                            zeroGenerator.mZeroGeneratorListener.onPartialUpdate(timeStampMs);
                        }
                    }
                    // Advancing after reporting keeps the reported timestamp tied to the batch
                    // that was just processed.
                    zeroGenerator.setNextProcessedTransitionScriptItemList();
                    break;
                // Load-mode middle batch, with the same reporting and batch advance as generation
                // mode.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_LOAD_PARTIAL_PLAYLIST:
                    zeroGenerator.doPartialPlayListLoad();
                    zeroGenerator.doPartialEffectLoad();
                    items = zeroGenerator.mScriptGenerator.getProcessedTransitionScriptItemList();
                    if (items != null) {
                        long timeStampMs = items.get(0).getTimeStamp() / 1000;
                        if (zeroGenerator.mZeroGeneratorListener != null) {
                            zeroGenerator.mZeroGeneratorListener.onPartialUpdate(timeStampMs);
                        }
                    }
                    zeroGenerator.setNextProcessedTransitionScriptItemList();
                    break;
                // Applies the end time stored by onUpdateProjectEndTime, converted from
                // milliseconds to microseconds for the playlist generator.
                case ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_UPDATE_PROJECT_END_TIME:
                    Log.d(ZeroGeneratorImpl.LOGTAG, "[MBEAT] ZERO_GENERATOR_MESSAGE_UPDATE_PROJECT_END_TIME : mProjectEndTimeMs = "
                          + zeroGenerator.mProjectEndTimeMs);
                    zeroGenerator.updateProjectEndTime(zeroGenerator.mProjectEndTimeMs * 1000);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // Prints the stack trace; the run is then stopped and the error is reported below.
                e.printStackTrace();
                // A running run goes to STOPPING and asks the script generator to stop. Any other
                // state goes to STOP with onStop.
                zeroGenerator.stopAllProcess();
                // For full and last messages no later effect step will finish the run, so it is
                // terminated here to return the state to STOP.
                if (msg.what == ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_GENERATE_FULL_PLAYLIST ||
                    msg.what == ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_LOAD_FULL_PLAYLIST ||
                    msg.what == ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_GENERATE_LAST_PARTIAL_PLAYLIST ||
                    msg.what == ZeroGeneratorImpl.ZERO_GENERATOR_MESSAGE_LOAD_LAST_PARTIAL_PLAYLIST) {
                    zeroGenerator.terminateAllProcess();
                }

                // Error codes are chosen by exact message text: -2 for preparing generation, -3
                // for generation, -4 for preparing a load and -5 for loading.
                if (zeroGenerator.mZeroGeneratorListener != null) {
                    String exceptionStr = e.getMessage();
                    if (exceptionStr != null) {
                        if (exceptionStr.equals("EXCEPTION_PREPARE_PLAYLIST_GENERATION")) {
                            zeroGenerator.mZeroGeneratorListener.onError(-2);
                        } else if (exceptionStr.equals("EXCEPTION_PLAYLIST_GENERATION")) {
                            zeroGenerator.mZeroGeneratorListener.onError(-3);
                        } else if (exceptionStr.equals("EXCEPTION_PREPARE_PLAYLIST_LOAD")) {
                            zeroGenerator.mZeroGeneratorListener.onError(-4);
                        } else if (exceptionStr.equals("EXCEPTION_PLAYLIST_LOAD")) {
                            zeroGenerator.mZeroGeneratorListener.onError(-5);
                        } else {
                            // Any other message text maps to -100, as does a null message below.
                            zeroGenerator.mZeroGeneratorListener.onError(-100);
                        }
                    } else {
                        zeroGenerator.mZeroGeneratorListener.onError(-100);
                    }
                }
            }
        }
    }

}
