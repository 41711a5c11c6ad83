package com.htc.videoengine;

import com.htc.videoengine.interfaces.IManagedNode;

import java.util.Comparator;

/**
 * @exclude
 * Orders nodes by the long value stored at key -65536, then by node ID.
 */
class NodeComparator implements Comparator<IManagedNode> {
    /**
     * @param controller Owning controller
     */
    NodeComparator(ControllerImp controller) {
        this.controller = controller;
    }

    @Override
    public int compare(IManagedNode lhs, IManagedNode rhs) {
        long diff = lhs.getLong(-65536, 0L) - rhs.getLong(-65536, 0L);
        // A nonzero long difference is reduced to its sign instead of being cast to int; equal
        // values fall back to ID order.
        return diff == 0 ? (lhs.getID() - rhs.getID()) : (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
    }

    final ControllerImp controller;
}
