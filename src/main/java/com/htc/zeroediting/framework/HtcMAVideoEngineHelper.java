/*
 * Adapts the editor's helper interface to a script-driven video engine controller. Media items,
 * audio tracks and script items from the editor are converted into script objects, with times
 * scaled from ms to µs, and handed to a script interpreter that the controller either plays on a
 * surface for preview or renders to a file for export. Every engine command goes through
 * postCommand onto a single-thread executor, so commands run one at a time in submission order,
 * and some callers block on the result. The inner listener class receives controller callbacks,
 * forwards them to the editor's preview listener, and wakes threads that wait on four monitor
 * objects in stopPreview. A lock file shared between processes guards codec use: it is taken
 * before prepare and resume, and released on stop, on suspend and in releaseNativeHelper. Flags
 * such as mIsPrepared, mScheduleToPlay, mIsExportMode and mExportStatus are changed mostly under
 * mLock and decide whether playback starts once preparing ends.
 */
package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;
import android.view.TextureView;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.android.media.videoeditor.MediaImageItem;
import com.android.media.videoeditor.MediaItem;
import com.android.media.videoeditor.MediaVideoItem;
import com.android.media.videoeditor.VideoEditor;
import com.android.media.videoeditor.VideoEditor.MediaProcessingProgressListener;
import com.android.media.videoeditor.VideoEditor.PreviewProgressListener;
import com.htc.VideoEngineScript.script.ProjectScript;
import com.htc.VideoEngineScript.script.ScriptInterpreter;
import com.htc.videoengine.Controller;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IController;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.OnCompletionListener;
import com.htc.videoengine.interfaces.OnDurationChangeListener;
import com.htc.videoengine.interfaces.OnErrorListener;
import com.htc.videoengine.interfaces.OnPreparedListener;
import com.htc.videoengine.interfaces.OnProgressListener;
import com.htc.videoengine.interfaces.OnResumedListener;
import com.htc.videoengine.interfaces.OnSeekCompleteListener;
import com.htc.videoengine.interfaces.OnStoppedListener;
import com.htc.videoengine.interfaces.OnSuspendedListener;
import com.htc.videoengine.interfaces.IInterpreter;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.zeroediting.ZeroParams;
import com.htc.zeroediting.ZeroPerformance;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.MpovCommand;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MediaItemUtils;
import com.htc.zeroediting.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface file for ZeroMediaArtist framework and app developer's call.
 */
public class HtcMAVideoEngineHelper implements HtcMAHelperInterface {

    /**
     * Bound for every wait in this class: 3000 ms for thread joins and monitor waits, 3 s
     * (Math.round(3.0)) for executor shutdown, and the raw 3.0 value for entering the lock-file
     * section.
     */
    private static final double WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS = 3.0;

    protected static final Logger LOG = Logger
            .getLogger(HtcMAVideoEngineHelper.class.getName());
    /**
     * We need to lock sharing resources between different processes.
     */
    private static final File mLockFile;
    /**
     * Static, so it records whether this process holds the lock file across all instances. It is
     * set only after enterAccessFileSection returns and cleared on release, which makes
     * releaseCodecResourceLock a no-op when nothing is held.
     */
    private static boolean mFileLockCreated;

    static {
        mFileLockCreated = false;
        // The lock file lives in the external app root; mkdirs makes sure its directory exists
        // before any lock attempt touches the file.
        mLockFile = new File(FileUtils.getExternalAppRootDir(), ".codecLock");
        mLockFile.getParentFile().mkdirs();
    }

    /**
     * Engine controller behind every command. Its state (Idle, Initialized, Preparing, Prepared,
     * Started, Paused, Suspending, Suspended, Resuming, Stopped, Error) drives most branches
     * below.
     */
    final IController mController = new Controller();
    private final ScriptInterpreter mScriptInterpreter = new ScriptInterpreter();
    final VideoEditor mVideoEditor;
    /**
     * One callback object that registerListeners installs for every controller event used here.
     */
    private final HtcMAVideoEngineHelper.ControllerManager mControllerManager = new HtcMAVideoEngineHelper.ControllerManager();

    /**
     * Editor listener for start, progress, stop, seek and error events. doPreview and
     * doPreviewExport replace it, and each posted task captures the value current when it is
     * created.
     */
    VideoEditor.PreviewProgressListener mPreviewProgressListener = null;

    /**
     * Preview start in µs, waiting to be applied as a seek once playback starts. -1 means unset
     * and 0 means already applied; both skip the seek, because only positive values are sought.
     */
    private long mStartUs = -1;
    /**
     * Preview end in µs. onProgress fires onStop once progress reaches it, and -1 disables that
     * check.
     */
    long mEndUs = -1;
    /**
     * Keeps onStop to a single call per session, since both onProgress and onCompletion can
     * trigger it.
     */
    boolean mOnStopTriggered = false;

    /**
     * Set by onPrepared and cleared only by reset, which stopPreview runs; doStartPreviewPlayback
     * starts immediately only while it is true.
     */
    boolean mIsPrepared = false;
    /**
     * Request to start playback as soon as preparing ends. onPrepared reads it and calls
     * doStartPreviewPlayback.
     */
    boolean mScheduleToPlay = false;
    /** TRUE for export mode. FALSE for preview mode. */
    boolean mIsExportMode = true; 
    /**
     * Makes onStart fire once per preview session, however often doStartPreviewPlayback runs.
     */
    private boolean mOnStartTriggerd = false;
    /**
     * Whether doPreview has already passed the interpreter to the controller through init.
     * releaseNativeHelper clears it so the next doPreview initializes again.
     */
    private boolean mIsInit = false;
    /**
     * Export state requested through switchExportZeroSpeedStatus. prepareImpl, onPrepared,
     * onResumed and onSuspended check it to decide whether to go on or to suspend.
     */
    HtcMAVideoEngineHelper.EXPORT_STATUS mExportStatus = HtcMAVideoEngineHelper.EXPORT_STATUS.RESUME;
    /**
     * Set by convertAudioTrack when the background track is trimmed. Preview positions are then
     * shifted by mTrimmedAudioStartTimeUs, subtracted going to the engine and added coming back.
     */
    boolean bTrimmedAudio = false;
    long mTrimmedAudioStartTimeUs = 0;

    /**
     * Monitors that stopPreview waits on, for at most 3000 ms, while the controller is in a
     * transitional state. The matching callback, or onError, calls notifyAll on them.
     */
    final Object mWaitPreparingLock = new Object();
    final Object mWaitSuspendingLock = new Object();
    final Object mWaitStoppingLock = new Object();
    final Object mWaitResumingLock = new Object();

    /**
     * Last mute value requested. It is applied to the controller right after the first init in
     * doPreview.
     */
    private boolean mMute = false;
    /**
     * When set, convertMediaItem marks the last media item as the outro.
     */
    private boolean mEnableNewOutro = false;

    /**
     * Background thread applying the latest mute change. waitEnableMuteThread interrupts and joins
     * it before a replacement starts.
     */
    private Thread mEnableMuteThread = null;

    /* package */final Object mLock = new Object();

    /**
     * With one core and one maximum thread, posted engine commands run strictly one after another,
     * in submission order, on a max-priority worker. The unbounded queue accepts every task until
     * shutdown.
     */
    private final ThreadPoolExecutor mExecutorService = new ThreadPoolExecutor(
            1, // core
            1, // maximumPoolSize
            3, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread t = new Thread(runnable,
                            "PostCommandToVideoEngineThread");
                    t.setPriority(Thread.MAX_PRIORITY);
                    return t;
                }
            });

    /**
     * SUSPEND holds an export paused with its codec lock released; RESUME lets the export
     * continue.
     */
    private enum EXPORT_STATUS {
        SUSPEND, RESUME
    }

    /**
     * Gives the interpreter the device flag and the resources path, then caps the controller's
     * concurrent visual resources: 2 normally, or 3 when preview and export may run at the same
     * time. A failure while setting the cap is logged and construction continues.
     */
    public HtcMAVideoEngineHelper(String projectPath, Semaphore lock,
            VideoEditor videoEditor) {

        mVideoEditor = videoEditor;
        mScriptInterpreter.isHTCDevice(ZeroParams.IS_HTC_DEVICE);
        mScriptInterpreter.setResourcesPath(FileUtils.getExternalAppRootDir()
                .getAbsolutePath());

        /* Set MaxCriticalResource */
        int maxCriticalResource = 2;
        // Preview & export mode could be working concurrently
        if (ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME) {
            maxCriticalResource++;
        }
        try {
            ((IGraph) mController).setMaxCriticalResource(Common.MediaType.Visual, maxCriticalResource);
            LOG.log(Level.INFO, "Set MaxCriticalResource to "
                    + maxCriticalResource);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    /**
     * Restores per-session flags after stopPreview. mIsExportMode returns to its default of true,
     * so preview mode needs a new doPreview. mIsInit, mExportStatus and the trim fields are left
     * as they are.
     */
    private void reset() {
        mEndUs = -1;
        mStartUs = -1;
        mScheduleToPlay = false;
        mIsPrepared = false;
        mOnStopTriggered = false;
        mOnStartTriggerd = false;
        mIsExportMode = true;
    }

    /**
     * Copies the editor track into a script track, scaling boundary and start times from ms to µs.
     * Trimming counts only when both boundaries are positive and end exceeds begin. For example,
     * begin 2000 ms and end 9000 ms give beginTime 2,000,000, so bTrimmedAudio is set and the
     * offset becomes 2,000,000. A begin of 0 counts as untrimmed and resets the offset to 0. These
     * are shared fields, so the last track converted decides the trim.
     */
    private ProjectScript.AudioTrack convertAudioTrack(com.android.media.videoeditor.AudioTrack mpTrack) {
        ProjectScript.AudioTrack audio = new ProjectScript.AudioTrack();
        if (audio != null) {
            audio.id = "AudioTrack";
            audio.audioEffect = mpTrack.getAudioEffect();
            audio.loop = mpTrack.isLooping();
            audio.muted = mpTrack.isMuted();
            audio.duckingThreshold = mpTrack.getDuckingThreshhold();
            audio.duckingVolume = mpTrack.getDuckedTrackVolume();
            audio.duckingEnabled = mpTrack.isDuckingEnabled();
            audio.volume = mpTrack.getVolume();
            audio.beginTime = mpTrack.getBoundaryBeginTime() * 1000; //ms --> us
            audio.endTime = mpTrack.getBoundaryEndTime() * 1000; //ms --> us
            audio.startTime = mpTrack.getStartTime() * 1000; //ms --> us
            audio.filename = mpTrack.getFilename();
            LOG.log(Level.INFO, "AudioTrack.muted : " + audio.muted);
            if( (audio.beginTime > 0) && (audio.endTime > 0) && (audio.endTime > audio.beginTime) ){
                bTrimmedAudio = true;
                mTrimmedAudioStartTimeUs = audio.beginTime;
            }else{
                bTrimmedAudio = false;
                mTrimmedAudioStartTimeUs = 0;
            }
        }
        return audio;
    }

    /**
     * Builds a script media item. Video items keep their trim boundaries and volume. Images span
     * from 0 to their duration and are always muted. The casts require the video or image item to
     * be the matching subclass, or a ClassCastException follows; an item of neither kind gets only
     * the common fields.
     */
    private ProjectScript.MediaItem convertMediaItem(com.android.media.videoeditor.MediaItem mpItem) {
        ProjectScript.MediaItem scriptItem = new ProjectScript.MediaItem();
        ProjectScript.MediaItem.DualProperty duoProperty = new ProjectScript.MediaItem.DualProperty();

        if (mpItem instanceof MediaVideoItem) {
            final HtcMediaVideoItem videoItem = (HtcMediaVideoItem) mpItem;
            scriptItem.type = "HtcMediaVideoItem";
            scriptItem.beginTime = videoItem.getBoundaryBeginTime() * 1000; // ms --> us
            scriptItem.endTime = videoItem.getBoundaryEndTime() * 1000; // ms --> us
            scriptItem.muted = videoItem.isMuted();
            scriptItem.volume = videoItem.getVolume();
        } else if (mpItem instanceof MediaImageItem) {
            final HtcMediaImageItem imageItem = (HtcMediaImageItem) mpItem;
            scriptItem.type = "HtcMediaImageItem";
            scriptItem.beginTime = 0;
            scriptItem.endTime = imageItem.getDuration() * 1000; // ms --> us
            scriptItem.muted = true;
        }

        // From here on every time is in µs; for example, a 4500 ms item gets duration 4,500,000.
        scriptItem.duration = mpItem.getDuration() * 1000;   // ms --> us
        scriptItem.filename = mpItem.getFilename();
        scriptItem.id = mpItem.getId();
        scriptItem.clipPosition = mpItem.getClipPosition();
        scriptItem.clipLayoutId = mpItem.getClipLayoutId();

        // Duo effect codes 1 to 4 map to named effect types; any other code, 0 included, maps to
        // None.
        switch (mpItem.getDuoEffectType()){
            case 1:
                duoProperty.dualLenEffectType = ProjectScript.MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Dimension_Plus;
                break;
            case 2:
                duoProperty.dualLenEffectType = ProjectScript.MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.U_Fofucs;
                break;
            case 3:
                duoProperty.dualLenEffectType = ProjectScript.MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Seasons;
                break;
            case 4:
                duoProperty.dualLenEffectType = ProjectScript.MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Foregrounder;
                break;
            default:
                duoProperty.dualLenEffectType = ProjectScript.MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.None;
                break;
        }

        duoProperty.dualLenEffectSubtype = mpItem.getDuoEffectSubType();
        // The depth map counts as present only when the item reports exactly 1.
        duoProperty.containDepthMap = (mpItem.getDualLensDepthMap() == 1) ? true : false;
        scriptItem.dualProperty = duoProperty;

        // isOutro is left at its default unless the new outro was enabled before conversion.
        if (mEnableNewOutro) {
            scriptItem.isOutro = mpItem.isLastItem();
        }

        LOG.log(Level.INFO, "ProjectScript's mi " + "duoEffType = " + scriptItem.dualProperty.dualLenEffectType +
                ", duoEffectSubType = " + scriptItem.dualProperty.dualLenEffectSubtype + ", hasDepthMap = " + scriptItem.dualProperty.containDepthMap +
                ", muted = " + scriptItem.muted + ", filename = " + scriptItem.filename + ", is last item = " + scriptItem.isOutro);

        return scriptItem;
    }

    /**
     * Flattens one script item into positional parameter lists, so the order of the add calls is
     * part of the contract with the interpreter. Effect params are duration, start ratio, end
     * ratio, x1, y1, x2, y2. Transition params are in duration, then out duration. Mpov params are
     * par0 to par5. A null effect, transition or mpov command throws NullPointerException.
     */
    private ProjectScript.ScriptCommand convertScriptCommand(ScriptItem scriptItem) {

        ProjectScript.ScriptCommand cmd = new ProjectScript.ScriptCommand();
        cmd.timestamp = scriptItem.getTimeStamp();
        
        final Effect effect = scriptItem.getEffect();
        cmd.effectId = effect.mType;
        cmd.effectParams.add(effect.mDuration);
        cmd.effectParams.add(effect.mStartRatio);
        cmd.effectParams.add(effect.mEndRatio);
        cmd.effectParams.add(effect.x1);
        cmd.effectParams.add(effect.y1);
        cmd.effectParams.add(effect.x2);
        cmd.effectParams.add(effect.y2);

        final Transition transition = scriptItem.getTransition();
        cmd.transitionId = transition.mType;
        cmd.transitionParams.add(transition.mInDuration);
        cmd.transitionParams.add(transition.mOutDuration);

        final MpovCommand mpovCommand = scriptItem.getMpovCommand();
        cmd.mpovId = mpovCommand.mType;
        cmd.mpovParams.add(mpovCommand.mPar0);
        cmd.mpovParams.add(mpovCommand.mPar1);
        cmd.mpovParams.add(mpovCommand.mPar2);
        cmd.mpovParams.add(mpovCommand.mPar3);
        cmd.mpovParams.add(mpovCommand.mPar4);
        cmd.mpovParams.add(mpovCommand.mPar5);

        return cmd;
    }

    /**
     * Points every controller callback used here at the single ControllerManager. Both doPreview
     * and doPreviewExport run it before preparing, which re-attaches callbacks that
     * releaseNativeHelper cleared.
     */
    private void registerListeners() {
        mController.setOnPreparedListener((OnPreparedListener) mControllerManager);
        mController.setOnErrorListener((OnErrorListener) mControllerManager);
        mController.setOnPreparedListener((OnPreparedListener) mControllerManager);
        mController.setOnProgressListener((OnProgressListener) mControllerManager);
        mController.setOnSeekCompleteListener((OnSeekCompleteListener) mControllerManager);
        mController.setOnCompletionListener((OnCompletionListener) mControllerManager);
        mController.setOnResumedListener((OnResumedListener) mControllerManager);
        mController.setOnStoppedListener((OnStoppedListener) mControllerManager);
        mController.setOnSuspendedListener((OnSuspendedListener) mControllerManager);
    }

    @Override
    public String getProjectPath() {
        return null;
    }

    @Override
    public void previewStoryBoard(List<MediaItem> mediaItemsList,
            List<com.android.media.videoeditor.Transition> mediaTransitionList,
            List<AudioTrack> mediaAudioTrackList,
            MediaProcessingProgressListener listener) {
    }

    @Override
    public void setGeneratePreview(boolean isRunning) {
        /* do nothing */
    }

    /**
     * Opens a preview session on the given surface without starting playback. It records the range
     * and listener under mLock, binds the surface, initializes the controller once, and then
     * prepares synchronously. Clearing mScheduleToPlay means playback waits for
     * doStartPreviewPlayback. It acts only when the controller is Stopped or Idle; in any other
     * state the call is logged and ignored.
     */
    @Override
    public void doPreview(Surface surface, Point viewSize, long startMs,
            long endMs, boolean loop, int previewQuality,
            VideoEditor.PreviewProgressListener listener) {

        if ((viewSize != null && viewSize.x > 0) || viewSize.y > 0) {

            if (mController.getState().equals(IController$State.Stopped)
                    || mController.getState().equals(IController$State.Idle)) {

                // Set playback range
                synchronized (mLock) {
                    mPreviewProgressListener = listener;
                    mIsExportMode = false;

                    // With trimmed audio, the engine timeline starts at the trim point. For
                    // example, startMs 5000 with a 2,000,000 µs trim gives mStartUs 3,000,000.
                    if (bTrimmedAudio) {
                        mStartUs = TimeUnit.MILLISECONDS.toMicros(startMs) - mTrimmedAudioStartTimeUs;
                    } else {
                        mStartUs = TimeUnit.MILLISECONDS.toMicros(startMs);
                    }

                    // The end stays unshifted because onProgress compares it with progress after
                    // adding the trim offset back.
                    mEndUs = TimeUnit.MILLISECONDS.toMicros(endMs);
                    mOnStopTriggered = false;
                    mOnStartTriggerd = false;
                    // Kept so that setDisplayOrientation can rebind this surface at a new size
                    // later.
                    mSurface = surface;

                }
                try {
                    LOG.log(Level.INFO, "doPreview: " + viewSize.toString()
                            + ", startMS = " + startMs + ", surface= "
                            + mSurface);
                    registerListeners();
                    mScriptInterpreter.setSurface(surface, viewSize.x,
                            viewSize.y);
                    if (!mIsInit) {
                        LOG.log(Level.INFO, "doPreview: Initializing...");
                        mController.init((IInterpreter) mScriptInterpreter);
                        mIsInit = true;
                        // Mute is reapplied after init because enableMute may have been called
                        // before the controller was initialized.
                        mController.setMute(mMute);
                    } else {
                        LOG.log(Level.INFO, "doPreview: Controller is initializd");
                    }

                    mScheduleToPlay = false;
                    prepareImpl();

                } catch (Exception e) {
                    // Any failure from init, surface binding or prepare reaches the caller as an
                    // unchecked exception.
                    throw new RuntimeException(e);
                }

            } else {
                LOG.log(Level.WARNING, "mController is in prepared state: "
                        + mController.getState());
            }
        } else {
            // Reached when the width and height are both zero or negative.
            IllegalArgumentException e = new IllegalArgumentException(
                    "Illegal view size: " + viewSize);
            throw e;
        }
    }

    @Override
    public void preDoPreviewEx(long startMs, long endMs, boolean isLooping,
            int frameRate, PreviewProgressListener listener){}
    
    @Override
    public void doPreviewEx(SurfaceTexture st, long startMs, long endMs,
            boolean loop, int previewQuality,
            VideoEditor.PreviewProgressListener listener) {
        throw new UnsupportedOperationException("Not support surfaceTexture as input");
    }

    @Override
    public void doPreviewEx(TextureView tV, long startMs, long endMs,
            boolean loop, int previewQuality,
            VideoEditor.PreviewProgressListener listener) {
        throw new UnsupportedOperationException("Not support textureView as input");
    }

    /**
     * Switches to export mode. The interpreter is told to write to path, the controller is
     * initialized, and mScheduleToPlay is set so that onPrepared starts playback, which drives the
     * render. Unlike doPreview, init runs on every call and mIsInit is not touched.
     */
    @Override
    public void doPreviewExport(String path, String outputFileName,
            int bitrate, int aspectRate,
            List<MediaItem> mediaItemsList,
            List<com.android.media.videoeditor.Transition> mediaTransitionList,
            List<AudioTrack> mediaAudioTrackList,
            VideoEditor.PreviewProgressListener listener) {

        try {
            synchronized (mLock) {
                previewStoryBoard(mediaItemsList, mediaTransitionList,
                        mediaAudioTrackList, null);
                mIsExportMode = true;
                mPreviewProgressListener = listener;
                mScriptInterpreter.setExportMode(true, path);
            }

            // Listeners are registered before prepareImpl, so the prepared callback reaches
            // ControllerManager and can start the scheduled playback.
            mController.init((IInterpreter) mScriptInterpreter);
            registerListeners();

            // Play after prepared
            synchronized (mLock) {
                mScheduleToPlay = true;
            }
            prepareImpl();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues START without waiting, so the caller carries on before the controller has actually
     * started.
     */
    private void startPlaybackImpl() throws InterruptedException,
            ExecutionException {

        postCommand(VideoEngineAsyncTask.Command.START, false);
    }

    /**
     * Starts playback according to controller state. When prepared, START and then, if a positive
     * start offset is pending, SEEK are queued in that order on the single worker, and onStart
     * fires once per session. When preparing, it only sets mScheduleToPlay so that onPrepared
     * calls back here. When stopped, it sets the flag and prepares again. Any other state is
     * logged. Java monitors are reentrant, so the nested call from onPrepared, which already holds
     * mLock, does not block.
     */
    @Override
    public void doStartPreviewPlayback() {

        synchronized (mLock) {
            try {
                if (mIsPrepared) {
                    LOG.log(Level.INFO, "doStartPreviewPlayback()");
                    startPlaybackImpl();
                    mScheduleToPlay = false;

                    // Seek to start position
                    if (mStartUs > 0) {
                        postCommand(VideoEngineAsyncTask.Command.SEEK, false,
                                mStartUs);
                        // Zeroed so that a later start in the same session does not seek again.
                        mStartUs = 0;
                    }

                    if (mPreviewProgressListener != null) {
                        if (!mOnStartTriggerd) {
                            mOnStartTriggerd = true;
                            mPreviewProgressListener.onStart(mVideoEditor);
                        }
                    } else {
                        LOG.log(Level.INFO,
                                "onPrepared::mPreviewProgressListener was null");
                    }

                } else if (mController.getState()
                        .equals(IController$State.Preparing)) {

                    LOG.log(Level.INFO,
                            "mController is preparing, schedule to doStartPreviewPlayback()");
                    mScheduleToPlay = true;

                } else if (VideoEngineAsyncTask.isStop(mController)) {
                    LOG.log(Level.INFO, "mController is stopped, do prepare");
                    mScheduleToPlay = true;
                    prepareImpl();
                } else {
                    LOG.log(Level.SEVERE,
                            "doStartPreviewPlayback(): Unknown state: "
                                    + mController.getState());
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, null, e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Converts ms to µs and waits until the seek has run on the worker. In preview mode with
     * trimmed audio, the trim start is subtracted: time 7000 ms with a 2,000,000 µs trim seeks to
     * 5,000,000 µs. In export mode, which is the default before doPreview, the raw value is used.
     */
    @Override
    public void doSeekPreview(long time) {

        try {
            LOG.log(Level.INFO,
                    "Seek to " + time + " ms, duration = "
                            + mController.getDuration());
            postCommand(VideoEngineAsyncTask.Command.SEEK, true,
                    (bTrimmedAudio && !mIsExportMode)
                            ? TimeUnit.MILLISECONDS.toMicros(time) - mTrimmedAudioStartTimeUs
                            : TimeUnit.MILLISECONDS.toMicros(time));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setAccountName(String account) {
        /** do nothing */
    }

    @Override
    public void invalidatePcmFile() {

    }

    @Override
    public boolean getAudioflag() {
        return false;
    }

    @Override
    public void setAudioflag(boolean flag) {

    }

    @Override
    public void setAudioFadeIn(boolean fadeIn) {
        /* do nothing */
    }

    @Override
    public void setAudioFadeOut(boolean fadeOut) {
        /* do nothing */
    }

    /**
     * Reads the field once into a local so the liveness check, interrupt and join all apply to the
     * same thread even if enableMute replaces it. The running thread is interrupted and joined for
     * up to 3000 ms; if it is still busy after that, the caller continues anyway. An interrupt of
     * the caller is logged and swallowed.
     */
    private void waitEnableMuteThread() {
        final Thread ourThread = mEnableMuteThread;
        if(ourThread != null && ourThread.isAlive()) {
            ourThread.interrupt();

            LOG.log(Level.INFO, "Wait previous EnableMuteThread: " + mEnableMuteThread);
            try {
                ourThread.join(Math.round(WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS * 1000));
            } catch (InterruptedException e) {
                LOG.log(Level.WARNING, null, e);
            }
        }
    }

    /**
     * Records the value for later inits, then applies it on a new max-priority thread so the
     * caller never blocks on setMute. The previous mute thread is interrupted and waited for
     * first, so changes are applied in order unless one outlasts the 3000 ms wait. Failures inside
     * setMute are only logged.
     */
    @Override
    public void enableMute(final boolean mute) {

        LOG.log(Level.INFO, "enableMute: " + mute);
        mMute = mute;

        waitEnableMuteThread();

        mEnableMuteThread = new Thread("EnableMuteThread: " + mute){
            @Override
            public final void run() {
                try {
                    mController.setMute(mute);
                } catch (Exception e) {
                    LOG.log(Level.WARNING, null, e);
                }
            }
        };

        mEnableMuteThread.setPriority(Thread.MAX_PRIORITY);
        mEnableMuteThread.start();
    }

    @Override
    public void setProjectName(String projectName) {

    }

    @Override
    public void setNewDate(String newDate) {

    }

    /**
     * Packs the outro bitmaps, positions and texts into one object for the interpreter;
     * logoInfoSize supplies the outro width and height and must be non-null. Interpreter failures
     * are rethrown as unchecked exceptions.
     */
    @Override
    public void setOutroInfo(String eventText, String filmByText, Bitmap eventBitmap, Bitmap logoBitmap,
                Point eventPos, Point filmByTextPos, Point zoeTextPos, Point logoPos, Point logoInfoSize, float densityFactor, boolean enableNewOutro) {
            final ProjectScript.OutroInfo outroInfo = new ProjectScript.OutroInfo();

            outroInfo.eventBitmap = eventBitmap;
            outroInfo.zoeIconBitmap = logoBitmap;

            outroInfo.eventPos= eventPos;

            outroInfo.filmByPos = filmByTextPos;
            outroInfo.zoePos = zoeTextPos;

            outroInfo.zoeIconPos = logoPos;

            // pass outro's size
            outroInfo.outroWidth = logoInfoSize.x ;
            outroInfo.outroHeight = logoInfoSize.y ;

            outroInfo.enableNewOutro = enableNewOutro;

            outroInfo.eventText = eventText;
            outroInfo.subEventText = filmByText;

            try {
                mScriptInterpreter.setOutroInfo(outroInfo);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }

    @Override
     public void BringBitmapFramework(int font, Bitmap image, int startTime, int endTime){
                /* do nothing */
    }
    @Override
    public void SetFontMarginSacleRate(final float rate){
            /* do nothing */
    }

    @Override
    public void SetDisplayResolution(int displayWidth, int displayHeight         ){
        /* do nothing */
    }

    /**
     * Order matters. Listeners are cleared first so no callback reaches this helper during
     * teardown. Then the mute thread gets up to 3000 ms, queued commands up to 3 s
     * (Math.round(3.0)), and only then is release() called and the lock file released. mIsInit is
     * cleared so a later doPreview hands the interpreter over again.
     */
    @Override
    public void releaseNativeHelper() throws InterruptedException {

        LOG.log(Level.INFO, "releaseNativeHelper()");
        synchronized (mLock) {
            mIsInit = false;
        }

        mController.setOnCompletionListener((OnCompletionListener) null);
        mController.setOnDurationChangeListener((OnDurationChangeListener) null);
        mController.setOnErrorListener((OnErrorListener) null);
        mController.setOnPreparedListener((OnPreparedListener) null);
        mController.setOnProgressListener((OnProgressListener) null);
        mController.setOnSeekCompleteListener((OnSeekCompleteListener) null);
        mController.setOnResumedListener((OnResumedListener) null);
        mController.setOnStoppedListener((OnStoppedListener) null);
        mController.setOnSuspendedListener((OnSuspendedListener) null);

        waitEnableMuteThread();

        // After shutdown the executor rejects new tasks, so any later postCommand on this helper
        // throws RejectedExecutionException.
        mExecutorService.shutdown();
        mExecutorService.awaitTermination(Math.round(WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS), TimeUnit.SECONDS);

        mController.release();
        releaseCodecResourceLock();
    }

    @Override
    public int getFileType(int mediaItemFileType) {
        return HtcMediaArtistNativeHelper.getFileTypeImpl(mediaItemFileType);

    }

    @Override
    public int getAspectRatio(int aspectRatio_VG, int aspectRatio_MA) {
        return MediaArtistNativeHelper.getAspectRatio(aspectRatio_VG, aspectRatio_MA);
    }

    /**
     * Starts from the interpreter's default video and audio profiles and forces the
     * DEFAULT_EXPORT_SIZE width and height. Quality 0 sets the video bitrate to 4,000,000 bps, 1
     * sets 8,000,000 bps, and any other value keeps the default bitrate. Both profiles are then
     * installed as the export profile.
     */
    @Override
    public void setExportQuality(int quality) {
        final MediaFormat videoProfile = mScriptInterpreter.getDefaultProfile(true);
        final MediaFormat audioProfile = mScriptInterpreter.getDefaultProfile(false);

        videoProfile.setInteger(MediaFormat.KEY_WIDTH, DEFAULT_EXPORT_SIZE.x);
        videoProfile.setInteger(MediaFormat.KEY_HEIGHT, DEFAULT_EXPORT_SIZE.y);
        switch (quality) {
            case 0:
                videoProfile.setInteger(MediaFormat.KEY_BIT_RATE, 4000 * 1000);
                break;
            case 1:
                videoProfile.setInteger(MediaFormat.KEY_BIT_RATE, 8000 * 1000);
                break;
            default:
                break;
        }

        mScriptInterpreter.setExportProfile(videoProfile, audioProfile);
    }

    @Override
    public int getMediaItemFileType(int item) {
        return MediaArtistNativeHelper.getMediaItemFileType(item);
    }

    @Override
    public int getMediaItemRenderingMode(int item) {
        return MediaArtistNativeHelper.getMediaItemRenderingMode(item);

    }

    /**
     * Static and synchronized on the class, so it is serialized with
     * waitCodecResourceLockAvailable across every instance. It leaves the file section only when
     * this process recorded holding it, which makes the repeated calls from onStopped, onSuspended
     * and releaseNativeHelper harmless.
     */
    public static synchronized void releaseCodecResourceLock() {
        if (mFileLockCreated) {
            FileUtils.exitAccessFileSection(mLockFile);
            mFileLockCreated = false;
        }
    }

    /**
     * Blocks in enterAccessFileSection with the 3.0 timeout, then marks the lock as held. If entry
     * throws, the flag stays false and the exception reaches the caller. Because the class monitor
     * is held for the whole wait, lock calls from every other instance block until it ends.
     */
    public static synchronized void waitCodecResourceLockAvailable()
            throws IOException, InterruptedException {

        LOG.log(Level.INFO, "Start to occupy codec resources file lock");
        ZeroPerformance.getGlobal().addTimeStamp(
                "HtcMAVideoEngineHelper.waitCodecResourceLockAvailable.start");

        FileUtils.enterAccessFileSection(mLockFile,
                WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS, false);


        mFileLockCreated = true;
        ZeroPerformance.getGlobal().addTimeStamp(
                "HtcMAVideoEngineHelper.waitCodecResourceLockAvailable.end");
        LOG.log(Level.INFO, "End to occupy codec resources file lock");
    }

    /**
     * Takes the codec file lock, then queues PREPARE and waits for that task to finish on the
     * worker, but only from Initialized or Stopped. A suspended export skips preparing, and any
     * other state only logs, yet in both cases the file lock has already been taken. The prepared
     * state itself arrives later through onPrepared.
     */
    private void prepareImpl() throws IOException, InterruptedException,
            ExecutionException {

        synchronized (mLock) {
            waitCodecResourceLockAvailable();

            if (mIsExportMode
                    && mExportStatus
                            .equals(HtcMAVideoEngineHelper.EXPORT_STATUS.SUSPEND)) {
                LOG.log(Level.INFO, "Export is suspended");

            } else if (mController.getState().equals(IController$State.Initialized)
                    || mController.getState().equals(IController$State.Stopped)) {

                postCommand(VideoEngineAsyncTask.Command.PREPARE, true);
            } else {
                LOG.log(Level.INFO,
                        "Controller is preapred: " + mController.getState());
            }
        }
    }

    /**
     * Re-acquires the codec file lock released by onSuspended before queuing RESUME; the caller
     * does not wait for the resume to happen.
     */
    final void resumeImpl() throws IOException, InterruptedException,
            ExecutionException {

        synchronized (mLock) {
            waitCodecResourceLockAvailable();
            postCommand(VideoEngineAsyncTask.Command.RESUME, false);
        }
    }

    /**
     * Queues SUSPEND without waiting. onSuspended later releases the file lock or resumes,
     * depending on mExportStatus.
     */
    final void suspendImpl() throws InterruptedException, ExecutionException {

        synchronized (mLock) {
            postCommand(VideoEngineAsyncTask.Command.SUSPEND, false);
        }
    }

    /**
     * Wraps the command in a task that captures the editor, the controller and the listener
     * current at this moment, then submits it to the single worker. With waitForCompletion the
     * caller blocks until the task ends, and an exception inside the task surfaces as
     * ExecutionException. Without it, failures stay in the Future, which is discarded.
     */
    private void postCommand(VideoEngineAsyncTask.Command command,
            boolean waitForCompletion, Object... args)
            throws InterruptedException, ExecutionException {

        final VideoEngineAsyncTask task = new VideoEngineAsyncTask(mVideoEditor,
                mController, mPreviewProgressListener, command, args);

        final Future<?> future = mExecutorService.submit(task);
        if (waitForCompletion) {
            future.get();
        }

    }

    /**
     * First waits up to 3000 ms for a transitional state to settle: Preparing, Suspending and
     * Resuming each wait on their own monitor, woken by onPrepared, onSuspended, onResumed or
     * onError. Then, unless the controller is stopped or in Error, it queues STOP and waits up to
     * 3000 ms for onStopped. reset runs afterwards on every path, including when an exception is
     * rethrown.
     */
    @Override
    public long stopPreview() {
        try {
            LOG.log(Level.INFO, "stopPreview: state = " + mController.getState());

            if (mController.getState().equals(IController$State.Preparing)) {
                synchronized (mWaitPreparingLock) {
                    double id = ViewUtils.getSeconds();
                    LOG.log(Level.INFO, "Start to wait preparing");
                    mWaitPreparingLock.wait(Math.round(WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS * 1000));
                    LOG.log(Level.INFO, "End to wait preparing: "
                            + (ViewUtils.getSeconds() - id));
                }
            } else if (mController.getState().equals(IController$State.Suspending)) {
                synchronized (mWaitSuspendingLock) {
                    double id = ViewUtils.getSeconds();
                    LOG.log(Level.INFO, "Start to wait suspending");
                    mWaitSuspendingLock.wait(Math.round(WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS * 1000));
                    LOG.log(Level.INFO, "End to wait suspending: "
                            + (ViewUtils.getSeconds() - id));
                }
            } else if (mController.getState().equals(IController$State.Resuming)) {
                synchronized (mWaitResumingLock) {
                    double id = ViewUtils.getSeconds();
                    LOG.log(Level.INFO, "Start to wait resuming");
                    mWaitResumingLock.wait(Math.round(WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS * 1000));
                    LOG.log(Level.INFO, "End to wait resuming: "
                            + (ViewUtils.getSeconds() - id));
                }
            }

            if (!VideoEngineAsyncTask.isStop(mController)
                    && !mController.getState().equals(IController$State.Error)) {
                
                try {
                    // STOP is posted while holding mWaitStoppingLock, so onStopped cannot run its
                    // notifyAll before this wait releases the monitor, and the wakeup cannot be
                    // lost.
                    synchronized (mWaitStoppingLock) {
                        postCommand(VideoEngineAsyncTask.Command.STOP, false);
                        double id = ViewUtils.getSeconds();
                        LOG.log(Level.INFO, "Start to wait stopping");
                        mWaitStoppingLock.wait(Math.round(WAIT_CODEC_RESOURCES_TIMEOUT_SECONDS * 1000));
                        LOG.log(Level.INFO, "End to wait stopping: "
                                + (ViewUtils.getSeconds() - id));
                    }
                } catch (InterruptedException e) {
                    LOG.log(Level.WARNING, null, e);
                }
            } else {
                LOG.log(Level.INFO,
                        "mController was in stopped or error state: "
                                + mController.getState());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            reset();
        }

        // The value from getCurrentPosition() is treated as microseconds and returned in ms, for example 12,345,000
        // becomes 12345.
        return TimeUnit.MICROSECONDS.toMillis(mController.getCurrentPosition());
    }

    @Override
    public int getVideoCodecType(int item) {
        return MediaArtistNativeHelper.getVideoCodecType(item);
    }

    @Override
    public int getAudioCodecType(int item) {
        return MediaArtistNativeHelper.getAudioCodecType(item);
    }

    /**
     * Fills the media properties from platform APIs. Without a mime type it asks
     * MediaMetadataRetriever and, if that throws, falls back to a bounds-only bitmap decode. The
     * mime type is matched case-insensitively by substring, in the order video, image, audio:
     * video/mp4 gives type 3, image/jpeg gives 1, audio/mpeg gives 2, and anything else, null
     * included, gives 0.
     */
    @Override
    public MediaArtistNativeHelper.Properties getMediaProperties(String path, String mimeType)
            throws IOException {
        /* get the properties of a media file by using Android framework APIs */
        final MediaArtistNativeHelper.Properties prop = new MediaArtistNativeHelper.Properties();
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final MediaExtractor extractor = new MediaExtractor();
        // 0: unknown, 1: image, 2: audio, 3: video
        int mediaType = 0;

        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;

        try {
            if (mimeType == null) {
                try {
                    retriever.setDataSource(path);
                    mimeType = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                } catch (Exception exp) {
                    LOG.log(Level.INFO,
                            "Fail to get MimeType from MediaMetadataRetriever, using BitmapFactory: "
                                    + path);
                    BitmapFactory.decodeFile(path, options);
                    mimeType = options.outMimeType;
                }
            }
            if (mimeType != null) {
                if (mimeType.toLowerCase(Locale.ENGLISH).contains("video")) {
                    mediaType = 3;
                } else if (mimeType.toLowerCase(Locale.ENGLISH).contains(
                        "image")) {
                    mediaType = 1;
                } else if (mimeType.toLowerCase(Locale.ENGLISH).contains(
                        "audio")) {
                    mediaType = 2;
                } else {
                    mediaType = 0;
                }
            } else {
                mediaType = 0;
            }

            LOG.log(Level.INFO, "" + path + ", mimetype = " + mimeType);

            switch (mediaType) {
                case 1:
                    MediaItemUtils.queryImageFileType(mimeType, prop);
                    BitmapFactory.decodeFile(path, options);
                    prop.width = options.outWidth;
                    prop.height = options.outHeight;
                    break;

                case 3:
                    MediaItemUtils.queryVideoFileType(mimeType, prop);

                    retriever.setDataSource(path);
                    extractor.setDataSource(path);

                    // A single duration value fills the audio, video and total durations, in ms as
                    // the retriever reports it. A value that is not a number would throw
                    // NumberFormatException.
                    String tempStr = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (tempStr != null) {
                        prop.audioDuration = Integer.parseInt(tempStr);
                        prop.videoDuration = prop.audioDuration;
                        prop.duration = prop.audioDuration;
                    } else {
                        prop.audioDuration = 0;
                        prop.videoDuration = 0;
                        prop.duration = 0;
                    }

                    tempStr = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (tempStr != null) {
                        prop.width = Integer.parseInt(tempStr);
                    } else {
                        prop.width = 0;
                    }

                    tempStr = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (tempStr != null) {
                        prop.height = Integer.parseInt(tempStr);
                    } else {
                        prop.height = 0;
                    }

                    tempStr = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (tempStr != null) {
                        prop.videoBitrate = Integer.parseInt(tempStr);
                    } else {
                        prop.videoBitrate = 0;
                    }

                    // Channel count and sample rate come only from track 0; when that track lacks
                    // these keys, both stay 0.
                    if (extractor.getTrackCount() > 0) {
                        MediaFormat format = extractor.getTrackFormat(0);
                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            prop.audioChannels = format
                                    .getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        } else {
                            LOG.log(Level.WARNING, "No KEY_CHANNEL_COUNT property:  "
                                    + path);
                            prop.audioChannels = 0;
                        }

                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            prop.audioSamplingFrequency = format
                                    .getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        } else {
                            prop.audioSamplingFrequency = 0;
                            LOG.log(Level.WARNING, "KEY_SAMPLE_RATE property:  "
                                    + path);
                        }

                    } else {
                        LOG.log(Level.WARNING,
                                "No tracks in media file: " + path);
                    }

                    break;

                case 2:

                    MediaItemUtils.queryAudioFileType(mimeType, prop);

                    extractor.setDataSource(path);
                    if (extractor.getTrackCount() > 0) {
                        MediaFormat format = extractor.getTrackFormat(0);
                        // The track duration is stored in µs; for example, 183,500,000 becomes
                        // 183500 ms. getLong throws when the format has no duration key.
                        prop.audioDuration = (int) TimeUnit.MICROSECONDS
                                .toMillis(format.getLong(MediaFormat.KEY_DURATION));
                        prop.duration = prop.audioDuration;

                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            prop.audioChannels = format
                                    .getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        } else {
                            LOG.log(Level.WARNING, "No KEY_CHANNEL_COUNT property:  "
                                    + path);
                            prop.audioChannels = 0;
                        }

                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            prop.audioSamplingFrequency = format
                                    .getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        } else {
                            prop.audioSamplingFrequency = 0;
                            LOG.log(Level.WARNING, "KEY_SAMPLE_RATE property:  "
                                    + path);
                        }

                    } else {
                        prop.audioDuration = 0;
                        prop.duration = 0;
                        LOG.log(Level.WARNING, "No tracks in media file: " + path);
                    }

                    break;

                default:
                    LOG.log(Level.WARNING, "Unknown media file: " + path);
                    // An unknown type is reported as file type 255, and every other property keeps
                    // its default.
                    prop.fileType = 255;
                    break;
            }
        } finally {
            retriever.release();
            extractor.release();
        }
        return prop;
    }

    @Override
    public void setEffectConfig(int mpovLayerIndex, int transitionLayerIndex,
            int effectLayerIndex) {
        // The interpreter reads these indices by position, so the order mpov, transition, effect
        // must stay fixed.
        int[] blendingMethond = {
                mpovLayerIndex, transitionLayerIndex, effectLayerIndex
        };
        LOG.log(Level.INFO, "setEffectConfig: layer0: " + blendingMethond[0]
                + ", layer1:" + blendingMethond[1] + ", layer2:"
                + blendingMethond[2]);

        mScriptInterpreter.setLayerBlendingMethod(blendingMethond);
    }

    /**
     * Rebinds the surface from the latest doPreview at the new window size, but only while that
     * surface is valid and the controller is not stopped. Before any doPreview the surface is null
     * and the call does nothing.
     */
    @Override
    public void setDisplayOrientation(int degree, Point windowResolution) {
        
        LOG.log(Level.INFO, "setDisplayOrientation: " + windowResolution
                + ", surface:" + mSurface);
        
        if (mSurface != null) {
            if (mSurface.isValid()
                    && !VideoEngineAsyncTask.isStop(mController)) {
                mScriptInterpreter.setSurface(mSurface, windowResolution.x,
                        windowResolution.y);
            } else {
                LOG.log(Level.INFO,
                        "Ignore displayOrientation: " + mSurface.isValid());
            }
        }
    }

    /**
     * Surface passed to the latest doPreview; it is written under mLock and read here without it.
     */
    private Surface mSurface;

    /**
     * Queues PAUSE and waits for it only while the controller reports playing. Either way it
     * returns the current position converted from µs to ms, so 8,250,000 becomes 8250.
     */
    @Override
    public long pausePreview(boolean playListEnd) {
        try {
            synchronized (mLock) {
                if (mController.isPlaying()) {
                    LOG.log(Level.INFO,
                            "pausePreview: player is playing, state: "
                                    + mController.getState());
                    postCommand(VideoEngineAsyncTask.Command.PAUSE, true);
                } else {
                    LOG.log(Level.INFO,
                            "pausePreview: player is not in playing state: "
                                    + mController.getState());
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return TimeUnit.MICROSECONDS.toMillis(mController.getCurrentPosition());
    }

    @Override
    public void setMpovInputSurface(List<? extends Surface> surfaceList) {

    }

    @Override
    public void setAppendCompleted() {
        // Tells the interpreter that no more script commands will follow.
        if (mScriptInterpreter != null) {
            mScriptInterpreter.notifyScriptComplete();
        }
    }

    @Override
    public void appendScriptItems(List<ScriptItem> scriptList) {
        // Every item is converted first, so a conversion failure adds nothing; the batch keeps
        // list order.
        final ArrayList<ProjectScript.ScriptCommand> commands = new ArrayList<ProjectScript.ScriptCommand>();
        for (ScriptItem script : scriptList) {
            commands.add(convertScriptCommand(script));
        }

        if (mScriptInterpreter != null) {
            mScriptInterpreter.addScriptCommands(commands);
        }
    }

    @Override
    public void appendMediaItems(List<MediaItem> mediaItemList) {
        // Items are added one per call, each in its own single-element list, in list order.
        for (MediaItem i : mediaItemList) {
            final ArrayList<ProjectScript.MediaItem> temp = new ArrayList<ProjectScript.MediaItem>();
            temp.add(convertMediaItem(i));

            if (mScriptInterpreter != null) {
                mScriptInterpreter.addMediaItems(temp);
            }
        }
    }

    @Override
    public void appendAudioTracks(List<AudioTrack> audioTrackList) {
        // Acts only on a list of exactly one track; null, empty and longer lists are ignored. The
        // conversion sets the trim flag, and the timeline trim offset then becomes that track's
        // begin time in µs, or 0 when untrimmed.
        if(audioTrackList != null && audioTrackList.size() == 1) {
            mScriptInterpreter.addAudioTrack(convertAudioTrack(audioTrackList.get(0)));
            if(bTrimmedAudio) {
                mScriptInterpreter.setTimelineTrimInfo(0, mTrimmedAudioStartTimeUs);
            }else{
                mScriptInterpreter.setTimelineTrimInfo(0, 0);
            }
        }
    }

    @Override
    public void setZTheme(String zThemeID) {
        // A null theme is ignored and keeps the previous one.
        if (zThemeID != null) {
            mScriptInterpreter.setHTCThemeName(zThemeID);
        }
    }

    /**
     * Acts only in export mode. Modes 0, 1 and 3 record RESUME and then act on the state:
     * Initialized prepares, Paused or Prepared starts, Suspended resumes, and other states are
     * ignored. Mode 2 records SUSPEND: Started pauses and then falls through, Paused or Prepared
     * suspends, and in other states only the recorded SUSPEND takes effect later, through
     * prepareImpl, onPrepared or onResumed. Any other mode is logged.
     */
    @Override
    public void switchExportZeroSpeedStatus(int mode) {
        synchronized (mLock) {
            try {

                if (mIsExportMode) {
                    switch (mode) {
                        case 0:
                            /* fall through */
                        case 1:
                            /* fall through */
                        case 3:
                            LOG.log(Level.INFO, "Resume export");
                            mExportStatus = HtcMAVideoEngineHelper.EXPORT_STATUS.RESUME;

                            switch (mController.getState()) {
                                case Initialized:
                                    prepareImpl();
                                    break;

                                case Paused:
                                case Prepared:
                                    LOG.log(Level.INFO,
                                            "mController is not playing: "
                                                    + mController.getState());
                                    startPlaybackImpl();
                                    break;

                                case Suspended:
                                    LOG.log(Level.INFO,
                                            "mController is not resumed: "
                                                    + mController.getState());
                                    resumeImpl();
                                    break;

                                default:
                                    LOG.log(Level.INFO,
                                            "Ignore this command: "
                                                    + mController.getState());
                                    break;
                            }
                            break;

                        case 2:
                            LOG.log(Level.INFO, "Suspend export");
                            mExportStatus = HtcMAVideoEngineHelper.EXPORT_STATUS.SUSPEND;

                            switch (mController.getState()) {
                                case Started:
                                    // The pause is waited for, and execution then falls through so
                                    // a playing export is suspended exactly like a paused one.
                                    postCommand(
                                            VideoEngineAsyncTask.Command.PAUSE,
                                            true);
                                    /* fall through */
                                case Paused:
                                case Prepared:
                                    LOG.log(Level.INFO,
                                            "mController is not playing: "
                                                    + mController.getState());
                                    suspendImpl();
                                    break;

                                default:
                                    LOG.log(Level.INFO,
                                            "Ignore this command: "
                                                    + mController.getState());
                                    break;
                            }

                            break;

                        default:
                            LOG.log(Level.SEVERE, "Unknown speedType: " + mode);
                            break;
                    }

                } else {
                    LOG.log(Level.INFO,
                            "Not in export mode, ignore switchExportZeroSpeedStatus command");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void setParsingResult(List<ScriptItem> scriptList) {
    }

    @Override
    public String getAudioPCMFilePath(String filenameOfAudioTrack) {
        try {
            // Builds the path from the music directory under the resources root and a fixed file
            // name; the checked exceptions from getResourcesRootDir become RuntimeException.
            final File dir = new File(FileUtils.getResourcesRootDir(), "music");
            return new File(dir, "music_family.pcm").getAbsolutePath();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Receives engine callbacks and turns them into editor listener calls and into wakeups for
     * stopPreview's waits. Callbacks that read or change scheduling flags take mLock first.
     */
    private final class ControllerManager implements OnCompletionListener, OnErrorListener, OnPreparedListener,
            OnProgressListener, OnResumedListener, OnSeekCompleteListener, OnStoppedListener, OnSuspendedListener {

        @Override
        public void onPrepared(IController controller) {
            LOG.info("onPrepared");
            synchronized (mLock) {

                try {
                    mIsPrepared = true;

                    if (mPreviewProgressListener != null) {
                        mPreviewProgressListener.onNativePrepared(mVideoEditor);
                    } else {
                        LOG.log(Level.INFO,
                                "onPrepared::mPreviewProgressListener was null");
                    }

                    if (mIsExportMode
                            && mExportStatus
                                    .equals(HtcMAVideoEngineHelper.EXPORT_STATUS.SUSPEND)) {
                        suspendImpl();
                    } else if (mScheduleToPlay) {
                        doStartPreviewPlayback();
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, null, e);
                } finally {
                    synchronized (mWaitPreparingLock) {
                        mWaitPreparingLock.notifyAll();
                    }
                }
            }
        }

        @Override
        public void onProgress(IController controller, long timeStampUs, int timeMs) {
            // Adds back the trim shift that doPreview subtracted, so the listener sees timeline
            // positions: engine 3,000,000 µs plus a 2,000,000 trim reports 5000 ms.
            timeStampUs = (bTrimmedAudio && !mIsExportMode)? timeStampUs+mTrimmedAudioStartTimeUs: timeStampUs;
            final long timeMsNew = TimeUnit.MICROSECONDS.toMillis(timeStampUs);
            if (mPreviewProgressListener != null) {
                mPreviewProgressListener.onProgress(mVideoEditor,
                        timeMsNew , null);

                // onStop fires once, when the reported ms reaches the end converted to ms; an end
                // of 10,000,000 µs stops at progress 10000.
                if (mEndUs > 0 && timeMsNew >= TimeUnit.MICROSECONDS.toMillis(mEndUs) && !mOnStopTriggered) {
                    mOnStopTriggered = true;
                    mPreviewProgressListener.onStop(mVideoEditor);
                }
            } else {
                LOG.log(Level.INFO, "onProgress::mPreviewProgressListener was null");
            }

        }


        @Override
        public void onCompletion(IController controller) {
            LOG.log(Level.INFO, "onCompletion");
            if (mPreviewProgressListener != null) {
                if (!mOnStopTriggered) {
                    mOnStopTriggered = true;
                    mPreviewProgressListener.onStop(mVideoEditor);
                }

            } else {
                LOG.log(Level.INFO,
                        "onProgress::mPreviewProgressListener was null");
            }
        }

        @Override
        public void onError(IController controller, Exception exception) {
            LOG.log(Level.WARNING, null, exception);

            synchronized (mLock) {

                synchronized (mWaitPreparingLock) {
                    mWaitPreparingLock.notifyAll();
                }

                synchronized (mWaitSuspendingLock) {
                    mWaitSuspendingLock.notifyAll();
                }

                synchronized (mWaitStoppingLock) {
                    mWaitStoppingLock.notifyAll();
                }

                synchronized (mWaitResumingLock) {
                    mWaitResumingLock.notifyAll();
                }
            }

            if (mPreviewProgressListener != null) {
                mPreviewProgressListener.onError(mVideoEditor, 500);
            } else {
                LOG.log(Level.INFO,
                        "onError::mPreviewProgressListener was null");
            }
        }

        @Override
        public void onSeekComplete(IController controller) {
            LOG.log(Level.INFO, "onSeekComplete");
            if (mPreviewProgressListener != null) {
                mPreviewProgressListener.onSeekComplete(mVideoEditor);
            } else {
                LOG.log(Level.INFO,
                        "onError::mPreviewProgressListener was null");
            }
        }

        @Override
        public void onStopped(IController controller) {
            try {
                LOG.log(Level.INFO, "onStopped");

                LOG.log(Level.INFO, "Release codec resources lock file");
                releaseCodecResourceLock();
            } finally {
                synchronized (mWaitStoppingLock) {
                    mWaitStoppingLock.notifyAll();
                }
            }
        }

        @Override
        public void onResumed(IController controller) {
            LOG.log(Level.INFO, "onResumed");
            synchronized (mLock) {
                try {
                    if (mIsExportMode) {
                        switch (mExportStatus) {
                            case RESUME:
                                doStartPreviewPlayback();
                                break;

                            case SUSPEND:
                                try {
                                    suspendImpl();
                                } catch (Exception exp) {
                                    LOG.log(Level.WARNING, null, exp);
                                }
                                break;

                            default:
                                LOG.log(Level.SEVERE,
                                        "Unknown states: " + mExportStatus);
                                break;
                        }
                    }
                } finally {
                    synchronized (mWaitResumingLock) {
                        mWaitResumingLock.notifyAll();
                    }
                }
            }
        }

        @Override
        public void onSuspended(IController controller) {
            LOG.log(Level.INFO, "onSuspended");
            synchronized (mLock) {
                try {
                    if (mIsExportMode) {
                        switch (mExportStatus) {
                            case RESUME:
                                try {
                                    resumeImpl();
                                } catch (Exception exp) {
                                    LOG.log(Level.INFO, null, exp);
                                }
                                break;

                            case SUSPEND:
                                LOG.log(Level.INFO, "Release codec resources lock file");
                                releaseCodecResourceLock();
                                break;
                        }
                    } else {
                        LOG.log(Level.INFO, "Release codec resources lock file");
                        releaseCodecResourceLock();
                    }
                } finally {
                    synchronized (mWaitSuspendingLock) {
                        mWaitSuspendingLock.notifyAll();
                    }
                }
            }
        }

    }

    /**
     * Affects only media items converted after this call; items already appended keep their outro
     * flag.
     */
    public void enableNewOutro(boolean enable) {
        mEnableNewOutro = enable;
    }

}
