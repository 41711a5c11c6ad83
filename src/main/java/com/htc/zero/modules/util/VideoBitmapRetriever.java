/*
 * Builds a cache-set thumbnail for a video task: a frame is taken with MediaMetadataRetriever, its
 * size is recorded on the task, and ImageUtils scales it to the cache set's target box. Any
 * exception during extraction or scaling is swallowed, leaving a null result that is logged as
 * FAIL. The retriever is released in every case.
 */
package com.htc.zero.modules.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

public class VideoBitmapRetriever extends CacheBitmapRetriever {

    public VideoBitmapRetriever(Context context, CacheTask task) {
        super(context, task, null);
    }

    @Override
    protected Bitmap decodeFromSource(MediaCacheManager.CacheSetInfo cache) {
        Bitmap result = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(mTask.mFilePath);

            // A negative time lets the retriever return any frame it considers representative.
            Bitmap temp = retriever.getFrameAtTime(-1);

            if (temp != null) {
                // The source size is stored on the shared task before scaling, so it stays set
                // even if scaling later fails.
                mTask.mSourceHeight = temp.getHeight();
                mTask.mSourceWidth = temp.getWidth();

                int decodeTarget_Width;
                int decodeTarget_Height;
                if (cache.mEnableVideoCustomSize) {//++Decode according to videoWidth and videoHeight
                    decodeTarget_Width = cache.mVideoWidth;
                    decodeTarget_Height = cache.mVideoHeight;
                } else {
                    decodeTarget_Width = cache.mWidth;
                    decodeTarget_Height = cache.mHeight;
                }

                boolean isLargeTypeThumb = false;
                if (cache.mDecodeType == 4) {
                    isLargeTypeThumb = true;
                }

                int targetW, targetH;
                // Portrait sources swap the box unless the large-thumb flag is set: a 1080x1920
                // frame with a 320x240 cache set targets 240x320.
                if (isLargeTypeThumb || mTask.mSourceWidth >= mTask.mSourceHeight) {
                    targetW = decodeTarget_Width;
                    targetH = decodeTarget_Height;
                } else {
                    targetW = decodeTarget_Height;
                    targetH = decodeTarget_Width;
                }

                if (cache.mScaleFactor > 0.0f) {
                    // A positive factor scales both sides with truncation, e.g. 240x320 at 0.5
                    // gives 120x160; zero or a negative factor leaves the box unchanged.
                    targetW = (int) ( (float) targetW * cache.mScaleFactor);
                    targetH = (int) ( (float) targetH * cache.mScaleFactor);
                }

                result = ImageUtils.getScaledBitmap(temp
                    , temp.getWidth()
                    , temp.getHeight()
                    , targetW
                    , targetH
                    , isLargeTypeThumb);

                // The source frame is recycled only when scaling produced a new bitmap, because a
                // returned original must stay usable.
                if (result != temp && temp != null) {
                    temp.recycle();
                }
            }
        } catch (Exception e) {

        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {

            }
        }

        if (result != null) {
            Log.d("VideoBitmapRetriever",
                    "[HtcZero][VideoBitmapRetriever][decodeFromSource]  OK, index: " + mTask.mPosition
                            + ", is zoe: " + mTask.mIsZoe + ", " + mTask.mFilePath);
        } else {
            Log.w("VideoBitmapRetriever",
                    "[HtcZero][VideoBitmapRetriever][decodeFromSource]  FAIL, index: " + mTask.mPosition
                            + ", is zoe: " + mTask.mIsZoe + ", " + mTask.mFilePath);
        }
        return result;
    }
}
