/*
 * Wraps an HtcZoeExtractor to read a Zoe MP4: the cover photo index and the embedded JPEG streams
 * by index, plus static helpers that derive a cover image path from an .mp4 path. An instance
 * follows a fixed order: construct, call setDataSource once with success, query, then release. The
 * getters return -1 or null when the data source was never set successfully. After release the
 * instance cannot be set again, because the extractor is gone.
 */
package com.htc.zero.modules.util;

import android.os.SystemClock;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.media.zoe.HtcZoeExtractor;
import com.htc.lib1.media.zoe.IHtcData;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class ZoeInfoRetriever {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private HtcZoeExtractor mRetriever = null;
    private boolean mIsDataSourceSet = false;
    private IHtcData mData = null;
    private String mZoeMP4Path = null;

    private enum SAVE_ZOE_VIDEO_MODE {
        EXTRACT, COMPRESS
    };

    public ZoeInfoRetriever() {
        mRetriever = new HtcZoeExtractor();
    }

    public void release() {
        if (mRetriever != null) {
            mRetriever.release();
            mRetriever = null;
        }
        mData = null;
        mIsDataSourceSet = false;
        mZoeMP4Path = null;
    }

    /**
     * Returns true only on the first successful call; a null extractor, a second call after
     * success or any exception from the extractor returns false.
     */
    public boolean setDataSource(String zoeMP4Path) {
        boolean result = false;
        if (mRetriever == null) {
            if (DEBUG) Log.w("ZoeInfoRetriever", "[setDataSource]null retriever");
            return result;
        }
        if (mIsDataSourceSet) {
            if (DEBUG) Log.w("ZoeInfoRetriever", "[setDataSource]already set data source");
            return result;
        }

        try {
            long time1 = SystemClock.elapsedRealtime();

            mRetriever.setDataSource(zoeMP4Path);
            long time2 = SystemClock.elapsedRealtime();
            if (DEBUG)
                Log.d("ZoeInfoRetriever", "[setDataSource]took " + (time2 - time1) + " ms");
            mZoeMP4Path = zoeMP4Path;
        } catch (IllegalArgumentException e) {
            if (DEBUG)
                Log.w("ZoeInfoRetriever", "[setDataSource]IllegalArgumentException, path = "
                        + zoeMP4Path);
            return result;
        } catch (RuntimeException e) {
            if (DEBUG)
                Log.w("ZoeInfoRetriever", "[setDataSource]RuntimeException, path = " + zoeMP4Path);
            return result;
        } catch (Exception e) {
            if (DEBUG)
                Log.w("ZoeInfoRetriever", "[setDataSource]Exception, path = " + zoeMP4Path
                        + " error = " + e.toString());
            return result;
        }

        // The flag is set only here, so after a failed attempt it stays false and a later call may
        // retry.
        mIsDataSourceSet = true;
        result = true;
        return result;
    }

    public int getCoverIndex() {
        int indexFromCover = -1;
        if (!mIsDataSourceSet) {
            if (DEBUG)
                Log.w("ZoeInfoRetriever",
                        "[getCoverIndex]Data source is not set or was set failed.");
            return indexFromCover;
        }

        if (mRetriever != null) {
            // The value comes straight from the extractor's ZCVR metadata; only the not-ready
            // paths produce -1 locally.
            indexFromCover = mRetriever.extractHtcMetadataAsInt("ZCVR");
        } else {
            if (DEBUG)
                Log.w("ZoeInfoRetriever", "[getCoverIndex]null retriever");
            return indexFromCover;
        }

        return indexFromCover;
    }

    public InputStream getInputStreamByPhotoIndex(int photoIndex) {
        InputStream inputStream = null;
        if (!mIsDataSourceSet) {
            if (DEBUG)
                Log.w("ZoeInfoRetriever",
                        "[getInputStreamByPhotoIndex]Data source is not set or was set failed.");
            return inputStream;
        }

        if (mRetriever != null) {
            // Streams the ZJPG item at photoIndex as returned by the extractor.
            inputStream = mRetriever.extractHtcDataByIndex("ZJPG", photoIndex);
        } else {
            if (DEBUG)
                Log.w("ZoeInfoRetriever", "[getInputStreamByPhotoIndex]null retriever");
            return inputStream;
        }

        return inputStream;
    }

    public static String getExistedZoeCoverImagePath(String zoeCoverPath) {
        String zoeImagePath = getZoeCoverImageFile(zoeCoverPath);

        // Null when the path is not an .mp4 cover or when the derived JPEG does not exist on disk.
        if (zoeImagePath == null || !(new File(zoeImagePath).exists())) {
            return null;
        }
        return zoeImagePath;
    }

    public static String getZoeCoverImageFile(String zoeCoverPath) {
        if (zoeCoverPath != null && isZoeV2Cover(zoeCoverPath)) {
            // Replaces the last four characters with .jpg, e.g. /sdcard/A.MP4 becomes
            // /sdcard/A.jpg.
            return zoeCoverPath.substring(0, zoeCoverPath.length() - ".mp4".length()) + ".jpg";
        }
        return null;
    }

    public static boolean isZoeV2Cover(String path) {
        // The cheap endsWith("4") check skips lowercasing for most non-matching paths; the .mp4
        // test itself is case-insensitive.
        if (path != null && path.length() > 0 && path.endsWith("4")) {
            path = path.toLowerCase(Locale.US);
            if (path.endsWith(".mp4")) {
                return true;
            }
        }
        return false;
    }

    public static InputStream getZoeInputStream(String zoePath, int photoIndex) {
        ZoeInfoRetriever zoeInfoRetriever = new ZoeInfoRetriever();
        // The setDataSource result is ignored; on failure the getters below return -1 and null, so
        // the method returns null.
        zoeInfoRetriever.setDataSource(zoePath);
        // -1 means use the cover index stored in the file.
        if (photoIndex == -1) {
            photoIndex = zoeInfoRetriever.getCoverIndex();
        }
        InputStream inputStream = zoeInfoRetriever.getInputStreamByPhotoIndex(photoIndex);
        // The extractor is released before the stream is returned to the caller.
        zoeInfoRetriever.release();
        return inputStream;
    }
}
