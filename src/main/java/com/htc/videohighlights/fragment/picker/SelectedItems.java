/*
 * Keeps an ordered, thread-safe list of selected feed items; every method is synchronized on the
 * instance. Ids are compared with equals against Item.getId, and lookups scan from the front.
 * toList returns a copy, so callers can iterate without holding the lock.
 */
package com.htc.videohighlights.fragment.picker;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectedItems {
    List<Item> mList = new LinkedList<Item>();

    /**
     * Does not check for duplicates: adding the same item twice stores it twice, and removeId then
     * removes one copy per call.
     */
    public synchronized boolean add(Item item) {
        return mList.add(item);
    }

    public synchronized void clear() {
        mList.clear();
    }

    public synchronized boolean containId(String id) {
        return getById(id) != null;
    }

    public synchronized Item getById(String id) {
        if (id == null) return null;

        for (int i=0; i < mList.size(); i++) {
            Item item = mList.get(i);
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reuses getById under the same monitor, so it removes the first item whose id matches, or
     * returns null when none matches.
     */
    public synchronized Item removeId(String id) {
        if (id == null) return null;

        Item item = getById(id);
        if (item != null) {
            if (mList.remove(item)) {
                return item;
            } else {
                return null;
            }
        }
        return null;
    }

    public synchronized int size() {
        return mList.size();
    }

    public synchronized String[] toIdArray() {
        String[] idArray = new String[mList.size()];
        for (int i=0; i < mList.size(); i++) {
            idArray[i] = mList.get(i).getId();
        }
        return idArray;
    }

    public synchronized List<Item> toList() {
        return new ArrayList<Item>(mList);
    }
    
    /**
     * Rebuilds the selection in the order of allItems, not idArray. Ids with no matching item are
     * dropped, and a null argument leaves the list empty. For example items A, B, C with ids [C,
     * A] give A, C.
     */
    public synchronized void resetSelectedItems(List<Item> allItems, String[] idArray) {
        mList.clear();

        if (allItems != null && idArray != null) {
            Set<String> idSet = new HashSet<String>(Arrays.asList(idArray));
            for (Item item : allItems) {
                if (idSet.contains(item.getId())) {
                    mList.add(item);
                }
            }
        }
    }
}
