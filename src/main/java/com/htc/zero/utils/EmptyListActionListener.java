/*
 * Gives every ListActionListener callback an empty body, so a subclass overrides only the events
 * it needs and the rest are ignored.
 */
package com.htc.zero.utils;

import android.widget.ListView;

/* For do nothing, override this class. */
public class EmptyListActionListener implements ListActionListener{

    @Override
    public void onItemIdSelected(long id) {}

    @Override
    public void onSelectionCleared() {}

    @Override
    public void onItemNamed(int count, String title) {}

    @Override
    public void onEditModeChanged() {}
    
    @Override
    public void onListAttached(ListView list) { }  

    @Override
    public void onListReset() {}
}
