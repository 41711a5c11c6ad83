/*
 * Playback controller contract. Callers register listeners for duration, completion, error,
 * prepare, resume, stop, seek, progress and suspend events through the setters. They drive
 * playback with init, prepare, start, pause, stop, suspend, resume and seekTo, and query position,
 * duration, seeking and the current IController$State. init takes an IInterpreter and can throw
 * IOException and InterruptedException besides Common.CommonException. stop and pause can also be
 * interrupted, so callers of these must handle InterruptedException.
 */
package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

import java.io.IOException;

/**
 * Playback controller whose state is read through getState().
 */
public interface IController {
	void release();
    void setOnDurationChangeListener(OnDurationChangeListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnResumedListener(OnResumedListener listener);
    void setOnStoppedListener(OnStoppedListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnProgressListener(OnProgressListener aplistener);
	void setOnSuspendedListener(OnSuspendedListener listener);
	
    long getCurrentPosition();
    long getDuration();
	boolean isPlaying();
    IController$State getState();
    void init(IInterpreter context) throws Common.CommonException,IOException,InterruptedException;
    void prepare() throws Common.CommonException;
    void start() throws Common.CommonException;
    void stop() throws Common.CommonException,InterruptedException;
    void pause() throws Common.CommonException,InterruptedException;
    void suspend() throws Common.CommonException;
    void resume() throws Common.CommonException;
    void setMute(boolean mute) throws Common.CommonException;
    /**
     * Position uses the same unit as getCurrentPosition; isSeeking lets callers check whether a
     * seek is still pending.
     */
    void seekTo(long position) throws Common.CommonException;
    boolean isSeeking();
}
