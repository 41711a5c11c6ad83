/*
 * Finds section starts for a fast-scroll alphabet index over a cursor column by comparing
 * MediaStore audio keys instead of raw strings.
 */
package com.htc.videohighlights.GPpicker;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AlphabetIndexer;

/**
 * Alphabet indexer that compares entries by their media keys.
 */
class MediaKeyIndexer extends AlphabetIndexer {

    public MediaKeyIndexer(Cursor cursor, int column, CharSequence alphabet) {
        super(cursor, column, alphabet);
    }

    @Override
    protected int compare(String word, String letter) {
        String left = MediaStore.Audio.keyFor(word);
        String right = MediaStore.Audio.keyFor(letter);
        // A word whose key begins with the raw section letter counts as inside that section.
        // Otherwise the two keys decide the order.
        if (left.startsWith(letter)) {
            return 0;
        }
        return left.compareTo(right);
    }
}
