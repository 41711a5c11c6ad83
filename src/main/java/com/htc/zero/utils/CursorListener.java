package com.htc.zero.utils;

import android.database.Cursor;

/**
 * Receives the cursor of a media query (CommonUtils.getMediaFromDB); null when it failed.
 */
public interface CursorListener {

    void onComplete(Cursor cursor);
}
