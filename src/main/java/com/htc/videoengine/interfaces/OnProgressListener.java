package com.htc.videoengine.interfaces;

/**
 * Told the playback position: the timeline time in microseconds and in milliseconds.
 */
public interface OnProgressListener {
    void onProgress(IController controller, long timeStampUs, int timeMs);
}
