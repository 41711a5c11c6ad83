/*
 * Pull outcomes an audio source can report: Ready, NotReady, Error, Repeat.
 */
package com.htc.videoengine.interfaces;

/**
 * Pull state
 */
public enum IAudioSourceNode$PullState {
    Ready,

    NotReady,

    Error,
    
    Repeat
}
