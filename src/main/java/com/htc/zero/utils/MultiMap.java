/*
 * Maps each key to a list of values that grows with every put; lookups, key sets and equality are
 * delegated to one internal HashMap.
 */
package com.htc.zero.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MultiMap<K, V> {
    private final Map<K, List<V>> mInternalMap = new HashMap<>();

    /**
     * Returns null for a key that was never put; otherwise it returns the stored list itself, so
     * changes to that list show in the map.
     */
    public List<V> get(K key) {
        return mInternalMap.get(key);
    }

    public Set<K> keySet() {
        return mInternalMap.keySet();
    }

    /**
     * Duplicates are kept in insertion order: calling put(k, a) twice gives get(k) = [a, a].
     * Returns the value passed in.
     */
    public V put(K key, V value) {
        List<V> entryList = mInternalMap.get(key);

        if (null == entryList) {
            entryList = new LinkedList<>();
            mInternalMap.put(key, entryList);
        }

        entryList.add(value);

        return value;
    }

    @Override
    public int hashCode() {
        return mInternalMap.hashCode();
    }

    /**
     * Two maps are equal when they hold the same keys with lists equal element by element in
     * order, which matches hashCode, since both come from the internal map.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if ((null == object) || (getClass() != object.getClass())) {
            return false;
        }

        final MultiMap RHS = (MultiMap)object;

        return Objects.equals(mInternalMap,
                              RHS.mInternalMap);
    }
}
