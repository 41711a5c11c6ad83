/*
 * Maps a cursor's sorted column onto alphabet sections, comparing MediaStore audio keys instead of
 * the raw strings.
 */
package com.htc.videohighlights.GPpicker;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AlphabetIndexer;

class MusicAlphabetIndexer extends AlphabetIndexer {
    public MusicAlphabetIndexer(Cursor theCursor, int theSortedColumnIndex, CharSequence theAlphabet) {
        super(theCursor, theSortedColumnIndex, theAlphabet);
    }

    /**
     * A word counts as inside a section when its key starts with the section character itself;
     * otherwise the result is the ordering of the two keys, which AlphabetIndexer uses in its
     * search.
     */
    @Override
    protected int compare(String theWord, String theAlphabetChar) {
        String theWordKey = MediaStore.Audio.keyFor(theWord);
        String theAlphabetCharKey = MediaStore.Audio.keyFor(theAlphabetChar);
        if (theWordKey.startsWith(theAlphabetChar)) {
            return 0;
        }
        return theWordKey.compareTo(theAlphabetCharKey);
    }
}
