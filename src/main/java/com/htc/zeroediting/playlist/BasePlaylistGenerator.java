/*
 * Builds a playlist from a stored item list. generate() asks the subclass's pickItems() for a
 * selection and then reorders it according to the sort type. The setters return the generator, so
 * calls can be chained before generate().
 */
package com.htc.zeroediting.playlist;

import android.util.Log;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePlaylistGenerator implements IPlaylistGenerator {

    private final String TAG = getClass().getSimpleName();

    private List<Item> list;

    private SortType mSortType = SortType.NONE;

    public List<Item> getItemList() {
        // Returns a fresh mutable copy, so a subclass can sort or trim it without touching the
        // stored list. Returns null when no list was set.
        return (list != null) ? new ArrayList<Item>(list) : null;
    }

    public BasePlaylistGenerator setItemList(List<Item> items) {
        // Stores a read-only view of the caller's list, so later changes the caller makes to that
        // list still show through.
        list = Collections.unmodifiableList(items);
        return this;
    }

    public SortType getSortType() {
        return mSortType;
    }

    public BasePlaylistGenerator setSortType(SortType sortType) {
        this.mSortType = sortType;
        return this;
    }

    @Override
    public List<Item> generate() {
        List<Item> result = pickItems();
        // Sorts in place, so pickItems must return a modifiable list.
        applySort(result);
        return result;
    }

    protected abstract List<Item> pickItems();

    private void applySort(List<Item> list) {
        Log.d(TAG, "SortType: " + getSortType());
        switch (getSortType()) {
            case CHRONOLOGICAL:
                Collections.sort(list, new DateComparator());
                return;

            case SHUFFLE:
                Collections.shuffle(list);
                return;
            default:
                return;
        }
    }
}
