// Stand-in for ListViewAnimations (repackaged, obfuscated name): b, the Insertable of an AnimateAdditionAdapter's data adapter.
package com.nhaarman.listviewanimations;

public interface b<T> {
    void add(int index, T item);
}
