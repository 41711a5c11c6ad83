/*
 * Source node contract on top of IManagedNode: init, prepare with a millisecond timeout, seek
 * checks and seeks, synchronous or asynchronous release, listeners, and state.
 */
package com.htc.videoengine.interfaces;

public interface ISourceNode extends IManagedNode {
    void init();
    void prepare(long timeoutMs);
    boolean needSeek(long stuUS);
    void seekTo(long timeStampUS);
    void release();
    void releaseAsync();
    void setOnPreparedListener(OnSourcePreparedListener listener);
    void setOnSeekCompleteListener(OnSourceSeekCompleteListener listener);

    ISourceNode$State getState();
    
    @Override
    long getDuration();
}
