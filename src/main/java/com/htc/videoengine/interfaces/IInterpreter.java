package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

import java.io.IOException;
import java.util.List;

/**
 * The interpreter a controller plays: it builds and retires the nodes of the graph as the
 * timeline moves, and is told the controller's state changes.
 */
public interface IInterpreter {
    void onInit(IGraph graph) throws Common.CommonException, IOException;
    void onVisualPrepare(IGraph graph) throws Common.CommonException;
    /**
     * @return true once the end of the timeline is reached
     */
    boolean onVisualSchedule(IGraph graph, long timestamp, boolean isSeek) throws Common.CommonException;
    void onVisualRetire(IGraph graph, List<Integer> retiredNodeList) throws Common.CommonException;
    void onAudioPrepare(IGraph graph) throws Common.CommonException;
    boolean onAudioSchedule(IGraph graph, long timestamp, boolean isSeek) throws Common.CommonException;
    void onAudioRetire(IGraph graph, List<Integer> retiredNodeList) throws Common.CommonException;
    void onPrepared(IGraph graph);
    void onSuspended(IGraph graph);
    void onResumed(IGraph graph);
    void onStopped(IGraph graph);
    void onRelease(IGraph graph);
    void onError(IGraph graph, Exception e);
    long getDuration();
}
