/*
 * Decodes a cache-set bitmap for one task from its file path, choosing between the Zoe decoder, a
 * content-URI decoder and a plain file decoder, and logs the outcome. The base
 * CacheBitmapRetriever supplies the task, the context reference and the decode hook that this
 * class overrides. The cache set info supplies the target size, scale factor and decode type.
 */
package com.htc.zero.modules.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

public class ImageBitmapRetriever extends CacheBitmapRetriever {

    public ImageBitmapRetriever(Context context, CacheTask task) {
        super(context, task, null);
    }

    @Override
    protected Bitmap decodeFromSource(MediaCacheManager.CacheSetInfo cache) {
        Bitmap result = null;
        boolean isLargeTypeThumb = false;
        // Decode type 4 is passed on to each of the three decoders as the large-thumb flag.
        if (cache.mDecodeType == 4) {
            isLargeTypeThumb = true;
        }

        if (mTask.mIsZoe) {//decode zoe
            result = ImageUtils.decodeZoe(mTask.mFilePath, cache.mWidth, cache.mHeight, isLargeTypeThumb, cache.mScaleFactor);
        } else {
            // Rounding is chosen by cache set ID alone, and the Zoe branch above never uses it.
            boolean isRoundedBitmap = isRoundedAvatar(cache.mID);

            if (isContentUriFormat()) {//the source path is content uri
                // Without a held context the URI cannot be resolved, so the result stays null and
                // is logged as FAIL below.
                if (mRefContext != null) {
                    result = ImageUtils.decodeUri(mRefContext.get(), Uri.parse(mTask.mFilePath),
                        cache.mWidth, cache.mHeight, isLargeTypeThumb, isRoundedBitmap
                        , cache.mScaleFactor);
                } else {
                    Log.d("ImageBitmapRetriever", "[HtcZero][ImageBitmapRetriever][decodeFromSource], mRefContext is null");
                }
            } else { //normal decode image
                Log.d("ImageBitmapRetriever",String.format("cacheSetID(%s) is rounded avatar? %s", cache.mID, isRoundedBitmap));
                // Only this branch passes the cache set's EXIF flag to the decoder.
                result = ImageUtils.decode(mTask.mFilePath, cache.mWidth, cache.mHeight, cache.mReadFromExif, isLargeTypeThumb, isRoundedBitmap, cache.mScaleFactor);
            }
        }

        if (result != null) {
            Log.d("ImageBitmapRetriever",
                    "[HtcZero][ImageBitmapRetriever][decodeFromSource]  OK, index: " + mTask.mPosition
                            + ", is zoe: " + mTask.mIsZoe + ", w: " + result.getWidth() + ", h: " + result.getHeight() + ", " + mTask.mFilePath);
        } else {
            Log.w("ImageBitmapRetriever",
                    "[HtcZero][ImageBitmapRetriever][decodeFromSource]  FAIL, index: " + mTask.mPosition
                            + ", is zoe: " + mTask.mIsZoe + ", " + mTask.mFilePath);
        }
        return result;
    }

    private boolean isRoundedAvatar(int cacheSetID) {
        // cache set ids of the rounded avatar sets
        switch (cacheSetID) {
            case 112:
            case 115:
            case 118:
                return true;
            default:
                return false;
        }
    }
}
