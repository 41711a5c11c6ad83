package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

/**
 * A node of the engine graph: an id given by the controller, a name, and its media and node type.
 * Its properties hold the graph links and timing.
 */
public interface INode extends IPropertyBag {
    int getID();
    void setID(int id);
    String getName();
    Common.MediaType getMediaType();
    Common.NodeType getNodeType();
}
