/*
 * Locates the app's storage and reads files. It picks a base directory once per process and builds
 * thumbnail subfolders beneath it. It also reads video metadata, computes an MD5 of file content
 * and returns a modification time in seconds. getFileHash uses closeQuietly to close its stream
 * without throwing.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileTools {

    private static final String TAG = "[" + AppValues.TAG + "][" + FileTools.class.getSimpleName() + "]";

    /**
     * Cached after the first lookup, so later calls return it even if the storage state changes.
     */
    private static String sBasePath = null;

    private static String getBasePath(Context context) {
        if (!TextUtils.isEmpty(sBasePath))
            return sBasePath;

        String path;
        // Uses the app's external files directory when external storage is mounted, otherwise its
        // internal cache directory, creating that directory if it is missing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            File file = context.getCacheDir();
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getAbsolutePath();
        }

        sBasePath = path;
        return sBasePath;
    }

    public static String getCacheDir(Context context, String subfolder) {
        // Example: subfolder "feed" gives the base path plus /.thumbnails/feed, with directories
        // created as needed.
        File path = new File(getBasePath(context) + "/.thumbnails/" + subfolder);
        if(!path.exists()) {
            path.mkdirs();
        }

        return path.getPath();
    }

    /**
     * Accepts null, and an IOException from close is logged rather than thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            Log.d(TAG, "[closeQuietly]::" + ioe.toString());
        }
    }

    /**
     * Returns a retriever only when the file exists and reports a video width, and the caller then
     * owns it and must release it. In every other case, any retriever created here is released and
     * null is returned.
     */
    public static MediaMetadataRetriever getMetaForVideo(String filePath) {
        if (null != filePath) {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try {
                final File videofile = new File(filePath);

                if (videofile.exists()) {
                    Log.d(TAG, "video path::" + filePath);
                    mediaMetadataRetriever =
                            new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(filePath);
                    final String width = mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    if (width != null) {
                        return mediaMetadataRetriever;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to get metadata for file::" +
                        filePath + ", error::" + e);
            }
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    Log.d(TAG, "[getMetaForVideo]::" + e);
                }
            }
        }

        return null;
    }

    /**
     * Hex MD5 of the file's content; "" if unreadable.
     */
    public static String getFileHash(String filePath) {
        java.io.InputStream in = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            in = new java.io.FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time. read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Writes two lowercase hex digits per byte, so the 16-byte MD5 digest becomes 32
                // characters; for example, byte 0x0a prints as 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.d(TAG, "[getFileHash]::" + e);
            return "";
        } finally {
            // Runs on success and failure alike; in is still null when the file could not be
            // opened.
            closeQuietly(in);
        }
    }

    /**
     * The file's last-modified time in seconds.
     */
    public static long getFileTimestamp(Context context, String filePath) {
        // File.lastModified returns 0 for a missing file, so the result is 0 then. A value of 1500
        // ms becomes 1 by integer division.
        return new File(filePath).lastModified() / 1000;
    }
}
