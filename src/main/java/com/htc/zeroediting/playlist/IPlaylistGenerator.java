/*
 * Contract for playlist generators, with shared limits on how many items a generator picks.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.List;

public interface IPlaylistGenerator {

    public static final int PICK_LIMIT = 16;
    public static final int MAX_RANDOM_PICK = 4;

    List<Item> generate();
}
