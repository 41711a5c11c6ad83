package com.htc.zero.utils;

import android.widget.ListView;

/**
 * Callbacks from a list to its host. EmptyListActionListener gives no-op versions of all of them.
 */
public interface ListActionListener {
    /**
     * Invoked when an item in the list is selected.
     * @param id    The row id of the item that was selected.
     */
    public void onItemIdSelected(long id);
    
    /**
     * Invoked when all selection are cleared.
     */
    public void onSelectionCleared();
    
    /**
     * Invoked when items are named.
     * @param count Number of items.
     * @param title The title.
     */
    public void onItemNamed(int count, String title);
    
    /**
     * Invoked when edit mode is changed.
     */
    public void onEditModeChanged();

    /**
     * Invoked after the list is attached to a window.
     * @param list  List view to be used.
     */
    public void onListAttached(ListView list);
    
    public void onListReset();
}
