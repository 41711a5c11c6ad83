/*
 * Ways BasePlaylistGenerator can reorder the picked items. NONE keeps the picked order.
 */
package com.htc.zeroediting.playlist;

public enum SortType {
    CHRONOLOGICAL,
    NONE,
    SHUFFLE;
}
