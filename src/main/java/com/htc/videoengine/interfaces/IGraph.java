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
    int addNode(IManagedNode node, long timelineBegin);
    void removeNode(int nodeId);
    /**
     * @return the node of that id, or null once it is gone
     */
    IPropertyBag getNode(int nodeId);
    void connect(int sourceId, int destinationId, int pin);
    boolean isConnected(int sourceId, int destinationId, int pin);
    void disconnect(int destinationId, int pin);
    void connectToOutput(int nodeId);
    void disconnectVisualOutput();
    void setExportMode();
    void setOutputNode(IVisualOutputNode output, Common.MediaType type);
    void setOutputNode(IAudioOutputNode output, Common.MediaType type);
    void setMaxCriticalResource(Common.MediaType type, int maxCriticalResource);
}
