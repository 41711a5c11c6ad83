/*
 * Retriever that never decodes: decodeFromSource yields null, and isInvalidBitmap rejects no
 * bitmap, for callers of the base class's hooks.
 */
package com.htc.zero.modules.util;

import android.content.Context;
import android.graphics.Bitmap;

public class NullBitmapRetriever extends CacheBitmapRetriever {

    public NullBitmapRetriever(Context context, CacheTask task) {
        super(context, task, null);
    }

    @Override
    protected Bitmap decodeFromSource(MediaCacheManager.CacheSetInfo cache) {
        return null;
    }

    @Override
    protected boolean isInvalidBitmap(Bitmap bm) {
        return false;
    }

}
