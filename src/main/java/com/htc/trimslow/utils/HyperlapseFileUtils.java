/*
 * Provides helpers that add, strip or test a ".hyperlapse" suffix on file names, resolve a display
 * name from a content or file Uri, and read a whole file into a direct ByteBuffer. Each method is
 * an independent static call, and none of them keep any shared state.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class HyperlapseFileUtils {


    public static String removeSemiVideoFileNameMark(String fileName) {
        // The replace removes every occurrence of the mark, not just a trailing one, so
        // "a.hyperlapse.mp4" becomes "a.mp4".
        return fileName.replace(".hyperlapse", "");
    }

    public static String addSemiVideoFileNameMark(String fileName) {
        return fileName + ".hyperlapse";
    }

    public static boolean hasHiddenSemiVideoFileNameMark(String fileName) {
        return fileName.endsWith(".hyperlapse");
    }

    public static String getFileName(Context context, Uri uri) {
        String result = "";
        String path = "";
        // The Uri must carry a scheme, because a null scheme fails here before either branch runs.
        if (uri.getScheme().equals("content")) {
            // Only the first row is read. The "_data" path goes only into the log line, and a null
            // cursor or an empty result leaves the name as "".
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name", "_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                    path = cursor.getString(1);
                }
                cursor.close();
            }
        } else {
            // Any non-content scheme takes the last segment of the Uri path, so
            // "/sdcard/x/clip.mp4" yields "clip.mp4".
            result = new File(uri.getPath()).getName();
        }

        android.util.Log.i("Test", "getFileName : " + path + result);
        return result;
    }

    public static boolean isValidHyperlapseFile(Uri uri) {
        android.util.Log.i("Test", "isValidHyperlaspFile : " + uri.toString());
        return true;
    }

    public static ByteBuffer loadBufferedData(File file) throws IOException {
        FileInputStream in = null;
        FileChannel channel = null;
        try {
            in = new FileInputStream(file);
            channel = in.getChannel();
            // The buffer is sized to the full file length and filled by a single channel read.
            ByteBuffer buffer = ByteBuffer.allocateDirect(
                    (int) file.length());
            channel.read(buffer);
            channel.close();
            ((Buffer) buffer).rewind();
            return buffer;

        } catch (Exception e) {
            throw e;
        } finally {
            // Close failures are ignored, including the case where the stream never opened and
            // both references are still null.
            try {
                channel.close();
                in.close();
            } catch (Exception e) {
            }
        }
    }

}
