/*
 * Holds one dumped media item's id, capture time and rank with its owning event; the owner reads
 * time to label the event's end.
 */
package com.htc.zero.engine.logic;

/*package*/ class VisualDataDump$EventDump$Item {
    private final int id;
    final long time;
    private final float rank;
    final VisualDataDump$EventDump owner;
    public VisualDataDump$EventDump$Item(VisualDataDump$EventDump owner, int id, long time, float rank) {
        super();
        this.owner = owner;
        this.id = id;
        this.time = time;
        this.rank = rank;
    }
}
