/*
 * An abstract graph node that is also a PropertyBag, created with room for eight properties,
 * adding a numeric ID and a display name; release resets both to 0 and "none".
 */
package com.htc.videoengine.common;

import com.htc.videoengine.interfaces.INode;

/**
 * Node class
 */
public abstract class Node extends PropertyBag implements INode {
    private final static int DEFAULT_PROPERTY_SIZE = 8;
    private int mNodeID = 0;
    private String mName = "none";

    /**
     * Constructor
     */
    public Node() {
        super(DEFAULT_PROPERTY_SIZE);
    }

    @Override
    public int getID() {
        return mNodeID;
    }

    @Override
    public void setID(int id) {
        mNodeID = id;
    }

    public void setName(String name) {
        // Null maps to "none", so getName never returns null.
        if (name == null)
            mName = "none";
        else
            mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void release() {
        mNodeID = 0;
        mName = "none";
    }
}
