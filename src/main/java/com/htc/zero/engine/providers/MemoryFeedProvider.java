package com.htc.zero.engine.providers;

import com.htc.zero.engine.providers.memfeed.Memory;

import java.util.HashMap;

/**
 * Memory feed: the memories MemoryCache loads from the rank provider's "memory" collection.
 */
public class MemoryFeedProvider {

    /**
     * Memories keyed by Memory.getKey() ("type:id").
     */
    public static class EventCache {
        public final HashMap<String, Memory> hm = new HashMap<String, Memory>();
    }
}
