/*
 * Holds an ordered list of items plus a flag for online content. Items come in one at a time
 * through addItem, which keeps duplicates, or in batches through addItems. A batch drops repeat
 * ids only if the list already held items. Callers read the list through a read-only view and can
 * sort it in place or clear it.
 */
package com.htc.media.aggregator.feed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class Feed {
    private static final String TAG = Feed.class.getSimpleName();
    private ArrayList<Item> mItemList = new ArrayList<Item>();
    private boolean mHasOnlineContent;

    public void addItem(Item item) {
        mItemList.add(item);
    }

    public void addItems(List<Item> list) {
        if (list != null && list.size() > 0) {
            // Deduplication runs only when the feed already held items, so a first batch is kept
            // as given, duplicates included.
            boolean isRemoveDuplicate = mItemList.size() > 0 ? true : false;
            mItemList.addAll(list);
            if (isRemoveDuplicate) {
                Log.d(TAG, "try to remove duplicate item");
                removeDuplicateItems(mItemList);
            }
        }
    }

    /**
     * Keeps the first item seen for each id: with ids [a, b, b, c], the second b goes into
     * duplicateList, which is then passed to removeAll on the whole list.
     */
    private static void removeDuplicateItems(List<Item> list) {
        if (list != null && list.size() > 0) {
            HashSet<String> existSet = new HashSet<String>();
            List<Item> duplicateList = new LinkedList<Item>();
            for (Item item : list) {
                if (existSet.contains(item.getId())) {
                    Log.d(TAG, "remove duplicate item: " + item);
                    duplicateList.add(item);
                } else {
                    existSet.add(item.getId());
                }
            }
            list.removeAll(duplicateList);
        }
    }

    public void clearItems() {
        mItemList.clear();
    }

    public void sortByPublishDate() {
        // Uses the order defined by Item's own compareTo.
        Collections.sort(mItemList);
    }

    public List<Item> getItems() {
        // The view follows later changes to the feed but rejects changes made through it.
        return Collections.unmodifiableList(mItemList);
    }

    @Override
    public String toString() {
        String info = "item size = " + mItemList.size() + "\n";
        info += "mHasOnlineContent = " + mHasOnlineContent + "\n";
        return info;
    }

    public long getTotalCount() {
        return mItemList.size();
    }

    public void setHasOnlineContent(boolean hasOnlineContent) {
        this.mHasOnlineContent = hasOnlineContent;
    }

    public boolean hasOnlineContent() {
        return this.mHasOnlineContent;
    }
}
