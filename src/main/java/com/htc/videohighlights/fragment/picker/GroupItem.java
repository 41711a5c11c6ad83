package com.htc.videohighlights.fragment.picker;

import com.htc.media.aggregator.feed.Item;

import java.util.List;

/**
 * The abstract class for folder or group of picker
 */
public abstract class GroupItem extends Item{

    /**
     * Lets each subclass refresh the group's title from its current state.
     */
    abstract public void updateTitle();

    /**
     * Get the child items.
     * @return {@link List} for all child items.
     */
    abstract public List<Item> getItems();
}
