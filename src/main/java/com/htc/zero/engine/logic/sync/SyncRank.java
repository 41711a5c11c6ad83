/*
 * A mutable float rank value whose set method updates it in place and returns the same instance.
 */
package com.htc.zero.engine.logic.sync;

class SyncRank {
    public float val;

    public SyncRank(Long id, float value) {
        super();
        val = value;
    }

    public SyncRank set(float value) {
        val = value;
        return this;
    }
}
