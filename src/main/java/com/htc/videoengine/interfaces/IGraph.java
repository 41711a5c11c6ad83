package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

/**
 * The graph a controller lets its interpreter build: nodes are added at a timeline time and known
 * by the id they get, and output pins are connected to input pins of other nodes.
 */
public interface IGraph {
    /**
     * @return the id of the added node
     */
    int a(IManagedNode node, long timelineBegin);
    void a(int nodeId);
    /**
     * @return the node of that id, or null once it is gone
     */
    IPropertyBag c(int nodeId);
    void a(int sourceId, int destinationId, int pin);
    boolean b(int sourceId, int destinationId, int pin);
    void a(int destinationId, int pin);
    void b(int nodeId);
    void a();
    void b();
    void a(IVisualOutputNode output, Common.MediaType type);
    void a(IAudioOutputNode output, Common.MediaType type);
    void a(Common.MediaType type, int maxCriticalResource);
}
