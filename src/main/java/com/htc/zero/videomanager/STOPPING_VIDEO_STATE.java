package com.htc.zero.videomanager;

/**
 * Who owns the current stop; NOT_STARTED means no stop is in progress.
 */
enum STOPPING_VIDEO_STATE {
    
    /** The stoppingvideo not started. */
    STOPPING_VIDEO_NOT_STARTED,
    
    /** The stoppingvideo in ui thread. */
    STOPPING_VIDEO_IN_UI_THREAD,
    
    /** The stoppingvideo in helper thread. */
    STOPPING_VIDEO_IN_HELPER_THREAD;
}
