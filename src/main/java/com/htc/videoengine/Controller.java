/*
 * Drives playback of the node graph an interpreter builds, using one visual and one audio Handler
 * thread whose state it shares with ControllerImp. Each public call checks and changes the state
 * under mLock, then posts tasks to both threads. Prepare and resume finish when both sides set
 * mVisualProcessed and mAudioProcessed, and stop and suspend finish through a shared two-slot
 * boolean array. Prepare, resume and seeks then raise mSeek, and mSeekCheck polls every 5 ms until
 * both passes ran and the sources are ready; it then restarts the clock and notifies. Graph edits
 * keep visual and audio nodes in separate sparse maps, each guarded by its own monitor.
 */
package com.htc.videoengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.ITransformNode;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.IAudioTransformNode;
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
import com.htc.videoengine.interfaces.IPropertyBag;
import com.htc.videoengine.interfaces.IManagedNode;
import com.htc.videoengine.interfaces.IVisualOutputNode;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * The controller: plays the graph an interpreter builds, on a visual and an audio schedule
 * thread, to the output nodes (display sinks, or encoders in export mode).
 */
public class Controller extends ControllerImp {
    private static final String TAG = "VideoEngine";

    /** State to go back to when a suspend is resumed. */
    private IController$State mSuspendedFrom = IController$State.Paused;
    /** Set by a seek from the caller, so its completion is reported. */
    private boolean mSeekRequested = false;

    // ---- IController ----

    public void setOnCompletionListener(OnCompletionListener listener) {
        // Each setter takes mListenerLock, which callbacks also hold while delivering, so a
        // listener is never swapped in the middle of a callback.
        synchronized (mListenerLock) {
            mOnCompletionListener = listener;
        }
    }

    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        synchronized (mListenerLock) {
            mOnDurationChangeListener = listener;
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        synchronized (mListenerLock) {
            mOnErrorListener = listener;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        synchronized (mListenerLock) {
            mOnPreparedListener = listener;
        }
    }

    public void setOnProgressListener(OnProgressListener listener) {
        synchronized (mListenerLock) {
            mOnProgressListener = listener;
        }
    }

    public void setOnResumedListener(OnResumedListener listener) {
        synchronized (mListenerLock) {
            mOnResumedListener = listener;
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        synchronized (mListenerLock) {
            mOnSeekCompleteListener = listener;
        }
    }

    public void setOnStoppedListener(OnStoppedListener listener) {
        synchronized (mListenerLock) {
            mOnStopListener = listener;
        }
    }

    public void setOnSuspendedListener(OnSuspendedListener listener) {
        synchronized (mListenerLock) {
            mOnSuspendListener = listener;
        }
    }

    /** Current position in microseconds. */
    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    /** Duration of the timeline in microseconds, as the interpreter gives it. */
    public long getDuration() {
        // Returns 0 until init has set an interpreter.
        return mInterpreter == null ? 0 : mInterpreter.getDuration();
    }

    /** True while playing. */
    public boolean isPlaying() {
        // Only Started counts; Paused, Prepared and the transitional states all report false.
        return mState == IController$State.Started;
    }

    public IController$State getState() {
        return mState;
    }

    /** True while a seek has not yet landed. */
    public boolean isSeeking() {
        // mSeek is also raised by the positioning passes of prepare, resume and a start from
        // PlaybackCompleted, so this is true during those too.
        return mSeek;
    }

    /**
     * Hands the controller its interpreter: starts the schedule threads, lets the interpreter set
     * the outputs, and brings up GL on the visual thread. Returns in Initialized, or in Error.
     */
    public void init(IInterpreter interpreter) throws CommonException, IOException, InterruptedException {
        synchronized (mLock) {
            // Only Idle or Stopped may init.
            if (mState != IController$State.Idle && mState != IController$State.Stopped) {
                throw new CommonException("Init in state " + mState, -1);
            }
            mInterpreter = interpreter;
            mExport = false;
            // The schedule threads are created only once, so an init from Stopped reuses the
            // threads of the first init.
            if (mVisualScheduleThread == null) {
                mVisualScheduleThread = new HandlerThread("VisualSchedule");
                mVisualScheduleThread.start();
                mVisualScheduleHandler = new Handler(mVisualScheduleThread.getLooper());
                mAudioScheduleThread = new HandlerThread("AudioSchedule");
                mAudioScheduleThread.start();
                mAudioScheduleHandler = new Handler(mAudioScheduleThread.getLooper());
            }
            // onInit runs before the outputs are checked, so any output set during onInit through
            // setOutputNode is initialized here; a missing output is skipped.
            mInterpreter.onInit(this);
            if (mVisualOutputNode != null) {
                mVisualOutputNode.init();
                // The listener reposts ApplyOutputTargetTask on the visual thread when the
                // output's target or size changes.
                mVisualOutputNode.setTargetChangeListener(new OutputTargetChangeListener(this));
            }
            if (mAudioOutputNode != null) {
                mAudioOutputNode.init();
            }
        }
        // The wait happens after mLock is released because GLInitTask takes mLock itself on the
        // visual thread; waiting while holding it would block that task forever.
        Semaphore available = new Semaphore(0);
        mVisualScheduleHandler.post(new GLInitTask(this, available));
        available.acquire();
    }

    /**
     * Prepares asynchronously: the interpreter builds its first nodes, the sources at the start are
     * prepared, then onPrepared is told.
     */
    public void prepare() throws CommonException {
        synchronized (mLock) {
            if (mState != IController$State.Initialized && mState != IController$State.Stopped) {
                throw new CommonException("Prepare in state " + mState, -1);
            }
            changeState(IController$State.Preparing);
            // Both flags are cleared so that mPrepareTask waits until they are set again after the
            // prepare tasks posted below.
            mVisualProcessed = false;
            mAudioProcessed = false;
            mCurrentPosition = 0;
            mStartPosition = 0;
            mVisualRenderPts = 0;
            mAudioRenderPts = 0;
            // Render states go back to Ready so the new playback does not begin at an ended
            // timeline.
            mVisualRenderState = ControllerImp$RenderState.Ready;
            mAudioRenderState = ControllerImp$RenderState.Ready;
            mVisualFrameAvailable = false;
            mAudioFrameAvailable = false;
        }
        // mPrepareTask is queued behind VisualPrepareTask on the same thread, so its first check
        // runs only after the visual prepare; the audio side is polled.
        mVisualScheduleHandler.post(new VisualPrepareTask(this));
        mAudioScheduleHandler.post(new AudioPrepareTask(this));
        mVisualScheduleHandler.post(mPrepareTask);
    }

    private final Runnable mPrepareTask = new Runnable() {
        public void run() {
            synchronized (mLock) {
                // A stop, release or error that changed the state in the meantime ends the
                // polling.
                if (mState != IController$State.Preparing) {
                    return;
                }
                // Polls every 5 ms on the visual thread until both sides have set their flag.
                if (!mVisualProcessed || !mAudioProcessed) {
                    mVisualScheduleHandler.postDelayed(this, 5);
                    return;
                }
                // One seek pass at 0 prepares the sources there; checkState ends the prepare once
                // they are ready.
                changeState(IController$State.Prepared);
                mSeek = true;
                mWaitTimestamp = SystemClock.elapsedRealtime();
                // The flags are cleared again so mSeekCheck waits for the seek passes scheduled
                // below, not for the prepare tasks.
                mVisualProcessed = false;
                mAudioProcessed = false;
            }
            scheduleVisual(0);
            scheduleAudio(0);
        }
    };

    public void start() throws CommonException {
        synchronized (mLock) {
            // After completion, start replays from 0: the position is reset and mSeek raised so
            // the sources are moved before frames go on.
            if (mState == IController$State.PlaybackCompleted) {
                mCurrentPosition = 0;
                mSeek = true;
            } else if (mState != IController$State.Prepared && mState != IController$State.Paused) {
                throw new CommonException("Start in state " + mState, -1);
            }
            changeState(IController$State.Started);
            restartClock();
        }
        scheduleVisual(0);
        scheduleAudio(0);
    }

    /**
     * Stops asynchronously: both schedules drop their nodes, then the state becomes Stopped.
     */
    public void stop() throws CommonException, InterruptedException {
        // begin is taken before mLock, so the stop tasks measure from the moment of the call.
        final long begin = SystemClock.elapsedRealtime();
        synchronized (mLock) {
            // Stop is accepted in any state once the threads exist; only a controller that was
            // never initialized is rejected.
            if (mVisualScheduleHandler == null) {
                throw new CommonException("Stop before init", -1);
            }
            changeState(IController$State.Stopping);
            // Clearing mSeek means a queued mSeekCheck completes no seek during the stop.
            mSeek = false;
        }
        // One slot for each schedule, shared by the two stop tasks so they can tell when both are
        // done.
        final boolean[] stop = new boolean[2];
        mVisualScheduleHandler.post(new VisualStopTask(this, stop, begin));
        mAudioScheduleHandler.post(new AudioStopTask(this, stop, begin));
    }

    /**
     * Pauses once a first frame is out, and returns when both schedules have finished their pass.
     */
    public void pause() throws CommonException, InterruptedException {
        // The wait for a first frame comes before mLock and before the state check, so the state
        // is read after that wait.
        waitFrameAvailable();
        synchronized (mLock) {
            if (mState != IController$State.Started) {
                throw new CommonException("Pause in state " + mState, -1);
            }
            changeState(IController$State.Paused);
        }
        // Sleeps in 5 ms steps until neither schedule is in the middle of a pass, so pause returns
        // only when no pass is running.
        while (mVisualRunning || mAudioRunning) {
            Thread.sleep(5);
        }
    }

    /**
     * Suspends asynchronously: suspendable nodes give up their resources, the others are retired.
     */
    public void suspend() throws CommonException {
        final long begin = SystemClock.elapsedRealtime();
        synchronized (mLock) {
            if (mState != IController$State.Started && mState != IController$State.Paused
                    && mState != IController$State.Prepared) {
                throw new CommonException("Suspend in state " + mState, -1);
            }
            mSuspendedFrom = mState;
            changeState(IController$State.Suspending);
        }
        // The visual task sets suspend[0] and the audio task suspend[1]; whichever finishes second
        // switches to Suspended.
        final boolean[] suspend = new boolean[2];
        mVisualScheduleHandler.post(new VisualSuspendTask(this, suspend, begin));
        mAudioScheduleHandler.post(new AudioSuspendTask(this, suspend, begin));
    }

    /**
     * Resumes asynchronously: the nodes take their resources again and playback goes on from the
     * current position in the state it was suspended from.
     */
    public void resume() throws CommonException {
        // Resume is accepted only from Suspended.
        synchronized (mLock) {
            if (mState != IController$State.Suspended) {
                throw new CommonException("Resume in state " + mState, -1);
            }
            changeState(IController$State.Resuming);
            mVisualProcessed = false;
            mAudioProcessed = false;
        }
        mVisualScheduleHandler.post(new VisualResumeTask(this));
        mAudioScheduleHandler.post(new AudioResumeTask(this));
        // As in prepare, mResumeTask is queued behind VisualResumeTask and polls for both flags.
        mVisualScheduleHandler.post(mResumeTask);
    }

    private final Runnable mResumeTask = new Runnable() {
        public void run() {
            synchronized (mLock) {
                if (mState != IController$State.Resuming) {
                    return;
                }
                if (!mVisualProcessed || !mAudioProcessed) {
                    mVisualScheduleHandler.postDelayed(this, 5);
                    return;
                }
                // Returns to the Prepared, Started or Paused state saved by suspend, and raises
                // mSeek so the sources are repositioned at mCurrentPosition.
                changeState(mSuspendedFrom);
                mSeek = true;
                mWaitTimestamp = SystemClock.elapsedRealtime();
                mVisualProcessed = false;
                mAudioProcessed = false;
                // The interpreter is told under mLock; the listener is called only after mLock is
                // released.
                mInterpreter.onResumed(Controller.this);
            }
            synchronized (mListenerLock) {
                if (mOnResumedListener != null) {
                    mOnResumedListener.onResumed(Controller.this);
                }
            }
            scheduleVisual(0);
            scheduleAudio(0);
        }
    };

    public void setMute(boolean mute) throws CommonException {
        // Does nothing when no audio output was set.
        if (mAudioOutputNode != null) {
            mAudioOutputNode.setMute(mute);
        }
    }

    /** Seeks to `position` microseconds; sources are moved by the next seek passes. */
    public void seekTo(long position) throws CommonException {
        synchronized (mLock) {
            // Seek is accepted from Started, Paused or PlaybackCompleted.
            if (mState != IController$State.Started && mState != IController$State.Paused
                    && mState != IController$State.PlaybackCompleted) {
                throw new CommonException("Seek in state " + mState, -1);
            }
            if (mState == IController$State.PlaybackCompleted) {
                // A completed playback becomes Paused, so the seek shows a still frame instead of
                // playing on.
                changeState(IController$State.Paused);
            }
            // The position is set at once, so getCurrentPosition reports the target before the
            // seek lands.
            mCurrentPosition = position;
            mSeek = true;
            // Prepare and resume raise mSeek without this flag, so only a seek made by the caller
            // ends with onSeekComplete.
            mSeekRequested = true;
            mWaitTimestamp = SystemClock.elapsedRealtime();
            mVisualProcessed = false;
            mAudioProcessed = false;
            // Both tracks go back to Ready, so after a seek back from Last or End frames flow
            // again.
            mVisualRenderState = ControllerImp$RenderState.Ready;
            mAudioRenderState = ControllerImp$RenderState.Ready;
        }
        scheduleVisual(0);
        scheduleAudio(0);
    }

    /** Releases everything; the schedule threads quit once their nodes and outputs are gone. */
    public void release() {
        synchronized (mLock) {
            // With no threads nothing was initialized, so only the state changes.
            if (mVisualScheduleHandler == null) {
                changeState(IController$State.End);
                return;
            }
            // The state is End before the release tasks are posted, so mPrepareTask, mResumeTask
            // and mSeekCheck all stop at their next state check.
            changeState(IController$State.End);
            if (mInterpreter != null) {
                mInterpreter.onRelease(this);
            }
        }
        mVisualScheduleHandler.post(new VisualReleaseTask(this));
        mAudioScheduleHandler.post(new AudioReleaseTask(this));
    }

    /**
     * Ends a seek (or the positioning of a prepare or resume) once both seek passes ran and every
     * source they prepared or moved is ready, then lets ControllerImp restart the schedules.
     */
    @Override
    protected void checkState() {
        // In Error no check is queued, so ControllerImp's checkState is not reached through this
        // path either.
        if (mState == IController$State.Error) {
            return;
        }
        // Removing before posting keeps at most one mSeekCheck queued, including its own 5 ms
        // repost, however often checkState is called.
        mVisualScheduleHandler.removeCallbacks(mSeekCheck);
        mVisualScheduleHandler.post(mSeekCheck);
    }

    private final Runnable mSeekCheck = new Runnable() {
        public void run() {
            boolean prepared = false;
            boolean seeked = false;
            boolean render = false;
            synchronized (mLock) {
                if (mSeek) {
                    // In any other state, such as Stopping, Suspending or End, the check is
                    // dropped entirely, including the call to ControllerImp's checkState.
                    if (mState != IController$State.Started && mState != IController$State.Paused
                            && mState != IController$State.Prepared) {
                        return;
                    }
                    // The passes finish on two threads and sources get ready on their own: look
                    // again shortly until all of it is done.
                    if (!mVisualProcessed || !mAudioProcessed || !isPrepared()) {
                        mVisualScheduleHandler.postDelayed(this, 5);
                        return;
                    }
                    mSeek = false;
                    // The clock restarts only when the seek lands, so the time spent waiting for
                    // sources is not counted as played.
                    restartClock();
                    // A resume back into Prepared also ends here with prepared true, so onPrepared
                    // is called again in that case.
                    prepared = mState == IController$State.Prepared;
                    // seeked is false for a prepare pass even if mSeekRequested was set.
                    seeked = mSeekRequested && !prepared;
                    mSeekRequested = false;
                    render = mState == IController$State.Paused;
                    if (prepared) {
                        mInterpreter.onPrepared(Controller.this);
                    }
                }
            }
            // mLock is no longer held here, so a listener that calls start, which takes mLock,
            // does not wait on this thread.
            synchronized (mListenerLock) {
                if (prepared && mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(Controller.this);
                }
                if (seeked && mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(Controller.this);
                }
            }
            // A paused seek shows the frame at the new position.
            if (render) {
                scheduleVisual(0);
            }
            // ControllerImp's checkState runs after every check that was not dropped above,
            // whether or not a seek just ended.
            Controller.super.checkState();
        }
    };

    /** Playback time restarts from mCurrentPosition now. */
    private void restartClock() {
        // elapsedRealtimeNanos divided by 1000 gives microseconds, the unit of the positions; for
        // example 5,000,000,000 ns becomes 5,000,000 us.
        mStartTimestamp = SystemClock.elapsedRealtimeNanos() / 1000;
        mStartPosition = mCurrentPosition;
        mPreviousTimestamp = -1;
    }

    @Override
    protected void cleanup() {
        // After an error no pass is left queued; the state change stops any running one.
        if (mVisualScheduleHandler != null) {
            mVisualScheduleHandler.removeCallbacks(mVisualSchedule);
            mVisualScheduleCount = 0;
        }
        if (mAudioScheduleHandler != null) {
            mAudioScheduleHandler.removeCallbacks(mAudioSchedule);
            mAudioScheduleCount = 0;
        }
        // With mSeek cleared, a later mSeekCheck finds no seek to complete.
        mSeek = false;
    }

    // ---- the graph the interpreter builds (IGraph) ----

    private SparseArray<IManagedNode> mapOf(MediaType type) {
        // Any type other than Visual maps to the audio nodes.
        return type == MediaType.Visual ? mVNodeMap : mANodeMap;
    }

    /**
     * Looks in the visual map first, then the audio map, locking each one only for its own lookup;
     * returns null when neither map has the id.
     */
    private IManagedNode find(int nodeId) {
        synchronized (mVNodeMap) {
            IManagedNode node = mVNodeMap.get(nodeId);
            if (node != null) {
                return node;
            }
        }
        synchronized (mANodeMap) {
            return mANodeMap.get(nodeId);
        }
    }

    /** Adds `node` starting at `timelineBegin` (us) on the timeline; returns its new id. */
    public int addNode(IManagedNode node, long timelineBegin) {
        // The id and the timeline begin, stored under property -65536, are set before the node
        // enters the map, so a pass that finds the node sees both.
        final int id = generatID();
        node.setID(id);
        node.setProperty(-65536, timelineBegin);
        SparseArray<IManagedNode> map = mapOf(node.getMediaType());
        synchronized (map) {
            map.put(id, node);
        }
        return id;
    }

    /** Removes a node: its links into other nodes and its output texture go with it. */
    public void removeNode(int nodeId) {
        // Unknown ids are ignored.
        IManagedNode node = find(nodeId);
        if (node == null) {
            return;
        }
        final long begin = SystemClock.elapsedRealtime();
        SparseArray<IManagedNode> map = mapOf(node.getMediaType());
        // Removal and unlinking from every remaining node of the same type happen under one hold
        // of the map lock, so a pass iterating the map under that lock sees neither the node nor a
        // link to it.
        synchronized (map) {
            map.remove(nodeId);
            for (int i = 0, count = map.size(); i < count; i++) {
                unlink(map.valueAt(i), node);
            }
        }
        // The output node is unlinked as well, so it no longer takes input from the removed node.
        unlink(node.getMediaType() == MediaType.Visual ? mVisualOutputNode : mAudioOutputNode, node);
        // The node's output texture, kept under property -65533, is released through mGL before
        // the property is dropped.
        ControllerImp$OutputTexture texture = (ControllerImp$OutputTexture) node.getObject(-65533, null);
        if (texture != null) {
            mGL.releaseTexture(texture.mTextureID);
        }
        node.removeProperty(-65533);
        node.removeProperty(-65534);
        // Sources and transforms release their own resources; other kinds of node are only
        // unmapped and unlinked.
        if (node instanceof ISourceNode) {
            ((ISourceNode) node).release();
        } else if (node instanceof ITransformNode) {
            ((ITransformNode) node).release();
        }
        // The time taken, in ms counted from after the lookup, is added to the visual or audio
        // release statistics under the node's name.
        Common.addTimeInfo(node.getMediaType() == MediaType.Visual ? mAnalysisInfo.mVisualReleaseInfo
                : mAnalysisInfo.mAudioReleaseInfo, SystemClock.elapsedRealtime() - begin, node.getName(), 0);
    }

    private void unlink(com.htc.videoengine.interfaces.INode from, IManagedNode removed) {
        if (from == null) {
            return;
        }
        int pin;
        // Loops because the removed node may feed several pins of the same node; each round clears
        // one pin that isPreNode reports, until it returns -1.
        while ((pin = isPreNode(from, removed)) != -1) {
            resetPreNode(from, pin);
            if (from instanceof ITransformNode) {
                ((ITransformNode) from).resetPin(pin);
            }
        }
    }

    public IPropertyBag getNode(int nodeId) {
        return find(nodeId);
    }

    /** Feeds the output of `sourceId` to input `pin` of `destinationId`. */
    public void connect(int sourceId, int destinationId, int pin) {
        IManagedNode source = find(sourceId);
        IManagedNode destination = find(destinationId);
        // Unknown ids are reported through error instead of being thrown.
        if (source == null || destination == null) {
            error(new CommonException("Connect unknown node " + sourceId + " -> " + destinationId, -1));
            return;
        }
        try {
            // The link is made first; a visual transform is then given the source's output format
            // for that pin, while an audio transform is only told the pin is used.
            setPreNode(destination, source, pin);
            if (destination instanceof IVisualTransformNode) {
                // The format comes from the source read as a visual source node when it is one,
                // and as a visual transform otherwise.
                VisualFormat format = source instanceof IVisualSourceNode ? ((IVisualSourceNode) source).getOutputFormat()
                        : ((IVisualTransformNode) source).getOutputFormat();
                ((IVisualTransformNode) destination).setInput(pin, format);
            } else if (destination instanceof IAudioTransformNode) {
                ((IAudioTransformNode) destination).setInput(pin);
            }
        } catch (CommonException e) {
            // Failures while linking or setting the input are reported through error, not thrown
            // to the caller.
            error(e);
        }
    }

    public boolean isConnected(int sourceId, int destinationId, int pin) {
        IManagedNode destination = find(destinationId);
        // The null check matters: an unknown source also gives null from find, which would
        // otherwise match an empty pin and report true.
        return destination != null && getPreNode(destination, pin) != null
                && getPreNode(destination, pin) == find(sourceId);
    }

    /** Disconnects input `pin` of `destinationId`. */
    public void disconnect(int destinationId, int pin) {
        // An unknown destination is ignored; only the link and transform pin state on that pin are
        // reset, and the source stays in the graph.
        IManagedNode destination = find(destinationId);
        if (destination != null) {
            resetPreNode(destination, pin);
            if (destination instanceof ITransformNode) {
                ((ITransformNode) destination).resetPin(pin);
            }
        }
    }

    /** Makes `nodeId` the node its output node shows or plays. */
    public void connectToOutput(int nodeId) {
        IManagedNode node = find(nodeId);
        if (node == null) {
            return;
        }
        // The node goes to pin 0 of the output that matches its media type; when that output was
        // never set, nothing is linked.
        if (node.getMediaType() == MediaType.Visual) {
            if (mVisualOutputNode != null) {
                setPreNode(mVisualOutputNode, node, 0);
            }
        } else if (mAudioOutputNode != null) {
            setPreNode(mAudioOutputNode, node, 0);
        }
    }

    /** Disconnects the node shown on the visual output. */
    public void disconnectVisualOutput() {
        if (mVisualOutputNode != null) {
            resetPreNode(mVisualOutputNode, 0);
        }
    }

    /** Export mode: frames go to encoders as fast as they render, without the clock. */
    public void setExportMode() {
        // Only sets the flag; init sets it back to false, so export mode has to be set after init.
        mExport = true;
    }

    /**
     * The type argument is not read; which output is set depends only on the overload chosen by
     * the output's interface type.
     */
    public void setOutputNode(IVisualOutputNode output, MediaType type) {
        mVisualOutputNode = output;
    }

    public void setOutputNode(com.htc.videoengine.interfaces.IAudioOutputNode output, MediaType type) {
        mAudioOutputNode = output;
    }

    public void setMaxCriticalResource(MediaType type, int maxCriticalResource) {
        // Any type other than Visual sets the audio limit.
        if (type == MediaType.Visual) {
            mVisualCriticalResourceMax = maxCriticalResource;
        } else {
            mAudioCriticalResourceMax = maxCriticalResource;
        }
    }
}
