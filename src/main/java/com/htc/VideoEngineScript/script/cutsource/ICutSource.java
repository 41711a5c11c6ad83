package com.htc.VideoEngineScript.script.cutsource;

import android.graphics.RectF;
import android.util.LruCache;

import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.videoengine.common.Common.CommonException;

import java.util.ArrayList;
import java.util.List;

/**
 * The source nodes of one cut of the timeline: built by prepare, wired to the node that takes the
 * cut's picture by connectTo, and retired with the nodes the controller deletes.
 */
public interface ICutSource {
    void setFaceCache(LruCache<String, ArrayList<RectF>> faceCache);
    void prepare() throws CommonException;
    void connectTo(int destinationId) throws CommonException;
    ScriptTimeline$Cut getCutObject();
    /**
     * @return true when the deleted nodes take this cut's sources with them
     */
    boolean needRetire(List<Integer> deleteNodeList);
}
