/*
 * Finds media store content URIs by file path, and produces a cover JPEG for a media file.
 * getZoeCover prefers a .jpg beside the media file; otherwise getZoeCoverTask copies the embedded
 * cover bytes out of the container into a file built from the target directory and the media
 * file's base name.
 */
package com.htc.zero.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.htc.lib1.media.zoe.HtcZoeExtractor;
import com.htc.lib1.media.zoe.IHtcData;
import com.htc.zero.app.AppValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

public class MediaHelper {

    private static final String TAG = "[" + AppValues.TAG + "][" + MediaHelper.class.getSimpleName() + "]";
    private static Pattern sZoeCovertPattern = null;
    private static final String SJPG = "ZJPG";
    private static final String CORE_VALUE_ZOECOVER_IDENTITY = "ZCVR";

    /**
     * The content uri, under baseUri, of the media store row whose file is path; null when the
     * store holds no such file.
     */
    public static Uri getUriFromPath(Context context, Uri baseUri, String path) {
        Uri uri = null;
        Cursor c = null;
        try {
            // Only the first row whose DATA column equals the path exactly is used.
            c = context.getContentResolver().query(baseUri, new String[] { MediaStore.Files.FileColumns._ID },
                    MediaStore.Files.FileColumns.DATA + "=?", new String[] { path }, null);
            if (c != null && c.moveToFirst()) {
                uri = ContentUris.withAppendedId(baseUri, c.getLong(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "getUriFromPath(" + path + ")", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return uri;
    }

    public static String getZoeCover(String mediaFilePath, String targetDir) {
        // For example, "/sdcard/DCIM/IMAG0001.mp4" gives "/sdcard/DCIM/IMAG0001.jpg", which is
        // returned as is when that file exists.
        String coverPath = mediaFilePath.substring(0, (mediaFilePath.lastIndexOf("."))) + ".jpg";
        Log.d(TAG, "coverPath::" + coverPath);
        if (new File(coverPath).exists()) {
            return coverPath;
        } else {
            // The output path is the target directory plus the base name with no extension, so
            // "/sdcard/DCIM/IMAG0001.mp4" becomes "<targetDir>/IMAG0001".
            return getZoeCoverTask(mediaFilePath, targetDir
                    + File.separator
                    + mediaFilePath.substring(mediaFilePath.lastIndexOf("/") + 1, mediaFilePath.lastIndexOf(".")));
        }
    }

    public static String getZoeCoverTask(String zoeFilePath, String coverFilePath) {

        String coverPath = null;
        HtcZoeExtractor zoeExtractor = new HtcZoeExtractor();
        FileInputStream mZoeStream = null;
        FileOutputStream mCoverStream = null;
        try {
            zoeExtractor.setDataSource(zoeFilePath);
            // The output file is opened before the container check, so it is created or truncated
            // even when the source turns out not to be a container.
            mCoverStream = new FileOutputStream(coverFilePath);
            
            if (zoeExtractor.isZoe()) {
                // The metadata value is the index of the cover among the entries reported by
                // extractHtcDataInformation, and it selects the offset and length below.
                int coverIndex = zoeExtractor.extractHtcMetadataAsInt(CORE_VALUE_ZOECOVER_IDENTITY);
                IHtcData data = zoeExtractor.extractHtcDataInformation(SJPG);

                // skip a 4-byte header in front of the cover data
                long offset = data.getOffset(coverIndex) + 4;
                int jpegsize = data.getLength(coverIndex);

                byte[] Buffer1 = new byte[1024 * 512];
                mZoeStream = new FileInputStream(zoeFilePath);

                mZoeStream.skip(offset);
                int remainSize = jpegsize - 8;
                int readBytes;

                while (remainSize > 0) {
                    // Reads at most 512 KiB at a time; a length of 1,048,584 gives remainSize
                    // 1,048,576, which is copied in two full reads.
                    readBytes = mZoeStream.read(Buffer1, 0, Math.min(Buffer1.length, remainSize));
                    // If the stream ends early, the loop stops and the output keeps whatever was
                    // already written.
                    if (readBytes == -1)
                        break;

                    mCoverStream.write(Buffer1, 0, readBytes);
                    mCoverStream.flush();
                    remainSize -= readBytes;
                }
                mCoverStream.flush();
            }
            // Set whenever no exception was thrown, so a source that is not a container still
            // returns this path, pointing at an empty file.
            coverPath = coverFilePath;
        } catch (Exception e) {
            Log.e(TAG, "[Exception]::" + e.getMessage(), e);
        } finally {
            // Both streams are closed whether the copy succeeded or threw.
            FileTools.closeQuietly(mZoeStream);
            FileTools.closeQuietly(mCoverStream);
        }

        return coverPath;
    }
}
