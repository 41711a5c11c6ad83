// Stand-in for ListViewAnimations (repackaged): Insertable, the data adapter of an AnimateAdditionAdapter, whose items can be inserted.
package com.nhaarman.listviewanimations;

public interface Insertable<T> {
    void add(int index, T item);
}
