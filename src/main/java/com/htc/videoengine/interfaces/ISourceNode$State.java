/*
 * States that ISourceNode.getState reports, including the transient Preparing and Seeking states.
 */
package com.htc.videoengine.interfaces;

/**
 * Source State
 */
public enum ISourceNode$State {
    Idle,
    Initialized,
    Preparing,
    Prepared,
    Seeking,
    Error
}
