package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

import java.io.IOException;
import java.util.List;

/**
 * The interpreter a controller plays: it builds and retires the nodes of the graph as the
 * timeline moves, and is told the controller's state changes.
 */
public interface IInterpreter {
    void onInit(x graph) throws Common.CommonException, IOException;
    void onVisualPrepare(x graph) throws Common.CommonException;
    /**
     * @return true once the end of the timeline is reached
     */
    boolean onVisualSchedule(x graph, long timestamp, boolean isSeek) throws Common.CommonException;
    void onVisualRetire(x graph, List<Integer> retiredNodeList) throws Common.CommonException;
    void onAudioPrepare(x graph) throws Common.CommonException;
    boolean onAudioSchedule(x graph, long timestamp, boolean isSeek) throws Common.CommonException;
    void onAudioRetire(x graph, List<Integer> retiredNodeList) throws Common.CommonException;
    void onPrepared(x graph);
    void onSuspended(x graph);
    void onResumed(x graph);
    void onStopped(x graph);
    void onRelease(x graph);
    void onError(x graph, Exception e);
    long getDuration();
}
