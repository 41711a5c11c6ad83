package com.htc.videoengine;

/**
 * Where a track's rendering stands: Ready while frames go on, Last once the interpreter has said
 * the timeline ends, End after that last frame has been rendered.
 */
enum ControllerImp$RenderState {
    Ready,
    Last,
    End
}
