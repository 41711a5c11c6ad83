/*
 * Produces image data and cover files for media: bounds-only decodes, EXIF rotation, full bitmap
 * loads, and JPEG covers taken from a video's first frame or a centred crop of a panorama. The
 * static helpers need no instance. The two cover writers are instance methods and share saveJpeg,
 * which writes at quality 90.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.htc.lib1.panoviewer.DataRetriever;
import com.htc.zero.app.AppValues;

public class Thumbnailer {
    private final static String TAG = String.format("[%s][%s]", AppValues.TAG, Thumbnailer.class.getSimpleName());
    private final Context mContext;
    private DataRetriever mDR = null;

    public Thumbnailer(final Context context) {
        mContext = context;
    }

    /**
     * Only outWidth and outHeight are filled and no pixels are loaded; if the file cannot be
     * decoded, both are -1.
     */
    public static BitmapFactory.Options decodeImageBounds(String path)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return opt;
    }

    /**
     * The EXIF rotation of a photo in degrees (0, 90, 180, 270).
     */
    public static int getImageRotation(String path) {
        try {
            int orientation = new android.media.ExifInterface(path).getAttributeInt(
                    android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall into default and give 0, as do a missing
            // tag and an unreadable file.
            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public static android.graphics.Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the video's first frame as a JPEG cover.
     */
    public void getVideoThumbs(String videoPath, String coverPath) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // A null frame makes saveJpeg return without writing, so the cover file may not exist
            // afterwards.
            saveJpeg(retriever.getFrameAtTime(0), coverPath);
        } catch (Exception e) {
            android.util.Log.w(TAG, "[getVideoThumbs] " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    /**
     * Writes a width x height cover of a panorama, cut from its middle.
     */
    public void generatePanoPlusThumbsTask(String panoramaPath, String coverPath, int width, int height,
            int ratioW, int ratioH) {
        // The whole panorama is decoded at full size before cropping, and nothing is written when
        // decoding fails or the target size is not positive.
        android.graphics.Bitmap source = BitmapFactory.decodeFile(panoramaPath);
        if (source == null || width <= 0 || height <= 0) {
            return;
        }
        // The crop keeps the full height, and its width is height x ratioW / ratioH, capped at the
        // source width; a ratioH of 0 counts as 1. Example: an 8000 x 1000 source at 16:9 gives
        // cropW 1777 starting at x 3111, which is then scaled to width x height.
        int cropW = Math.min(source.getWidth(), source.getHeight() * ratioW / Math.max(1, ratioH));
        android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(source,
                (source.getWidth() - cropW) / 2, 0, cropW, source.getHeight());
        saveJpeg(android.graphics.Bitmap.createScaledBitmap(cropped, width, height, true), coverPath);
    }

    private static void saveJpeg(android.graphics.Bitmap bitmap, String path) {
        // A null bitmap writes nothing. The stream is closed in every case through
        // FileTools.closeQuietly.
        if (bitmap == null) {
            return;
        }
        java.io.FileOutputStream out = null;
        try {
            out = new java.io.FileOutputStream(path);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            android.util.Log.w(TAG, "[saveJpeg] " + e);
        } finally {
            FileTools.closeQuietly(out);
        }
    }
}
