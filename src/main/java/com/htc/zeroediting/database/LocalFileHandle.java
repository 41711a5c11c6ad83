package com.htc.zeroediting.database;

import android.content.Context;
import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.mediafilter.MediaFilter;

import java.io.File;

/**
 * Decides whether a media row read from the device goes into the feed: only items whose local
 * file is there and readable. Each such item gets the support code the media filters give it, which
 * the playlist generator filters on.
 */
public class LocalFileHandle {
    private static final String TAG = LocalFileHandle.class.getSimpleName();

    public static boolean handleItem(Context context, Item item) {
        String link = item.getLink();
        boolean ok = link != null && new File(link).canRead();
        if (!ok) {
            Log.d(TAG, "skip item without local file: " + link);
        } else {
            item.setSupportCode(MediaFilter.getInstance(context).getSupportCode(item));
        }
        return ok;
    }
}
