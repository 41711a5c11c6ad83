/*
 * Pull outcomes a visual source can report: Ready, Repeat, NotReady, Error.
 */
package com.htc.videoengine.interfaces;

/**
 * Pull state
 */
public enum IVisualSourceNode$PullState {
    Ready,
    
    Repeat,
    
    NotReady,
    
    Error
}
