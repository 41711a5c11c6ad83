// Stand-in for ListViewAnimations (repackaged): AnimateAdditionAdapter, wraps a data adapter (an Insertable) whose items can be inserted.
package com.nhaarman.listviewanimations;

import android.widget.BaseAdapter;

public class AnimateAdditionAdapter<T> extends BaseAdapterDecorator {

    public AnimateAdditionAdapter(BaseAdapter insertableAdapter) {
        super(insertableAdapter);
    }

    @SuppressWarnings("unchecked")
    public void insert(int index, T item) {
        ((Insertable<T>) mDecoratedBaseAdapter).add(index, item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        return (T) super.getItem(position);
    }
}
