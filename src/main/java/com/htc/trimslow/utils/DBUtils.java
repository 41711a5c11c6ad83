/*
 * Releases cursors and provider clients, passing over null handles.
 */
package com.htc.trimslow.utils;

import android.content.ContentProviderClient;
import android.database.Cursor;

/**
 * Null-safe release of database handles.
 */
public final class DBUtils {
    private DBUtils() {
    }

    public static void closeCursor(Cursor c) {
        // Skips a null or already closed cursor, so a second call is harmless.
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    public static void releaseProviderClient(ContentProviderClient client) {
        if (client != null) {
            client.release();
        }
    }
}
