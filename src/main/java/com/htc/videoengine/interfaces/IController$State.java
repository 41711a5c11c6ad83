/*
 * States that IController.getState reports, from Idle through playback, suspension, stopping,
 * completion, End and Error.
 */
package com.htc.videoengine.interfaces;

public enum IController$State {
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Paused,
        Suspending,
        Suspended,
        Resuming,
        Stopping,
        Stopped,
        PlaybackCompleted,
        End,
        Error
}
