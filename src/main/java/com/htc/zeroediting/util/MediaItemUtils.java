/*
 * Helpers for media items. They classify MIME types by substring and build a cover bitmap sized to
 * the screen from an image or video item. They also find oversized videos in a list and fill the
 * native editing engine's Properties with file-type and codec codes taken from a MIME string.
 * generateCover reads the real display size, then decodes a down-sampled image (rotated per EXIF)
 * or a representative video frame. It then shrinks the result so it still covers the screen in
 * both directions.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.WindowManager;

import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.zeroediting.framework.MediaImageItem;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.MediaVideoItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MediaItemUtils {
    private static final String TAG = MediaItemUtils.class.getSimpleName();
    public static final int END_OF_FILE = -1;

    /**
     * Matches by substring after lower-casing with a fixed locale, so "VIDEO/MP4" counts; null
     * gives false. The image and audio checks below work the same way.
     */
    public static boolean isVideoMimeType(final String mimeType) {
        return (mimeType != null) ? mimeType.toLowerCase(Locale.ENGLISH).contains("video") : false;
    }

    public static boolean isImageMimeType(final String mimeType) {
        return (mimeType != null) ? mimeType.toLowerCase(Locale.ENGLISH).contains("image") : false;
    }
    public static boolean isAudioMimeType(final String mimeType) {
        return (mimeType != null) ? mimeType.toLowerCase(Locale.ENGLISH).contains("audio") : false;
    }

    /**
     * Returns null when context or item is null, when the item is neither an image nor a video
     * item, or when decoding fails; those failures are logged rather than thrown. The real display
     * size is used, so system bars count toward the target.
     */
    public static Bitmap generateCover(Context context, MediaItem item) throws IOException {
        Bitmap coverBitmap = null;
        if (context != null && item != null) {
            // TODO: a common function to get resolution?
            Point screenResolution = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRealSize(screenResolution);
            Log.d(TAG, "generateCover - screen resolution: " + screenResolution);

            // generate cover
            String filePath = item.getFilename();
            if (item instanceof MediaImageItem) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                    // allocates no pixels.
                    BitmapFactory.decodeFile(filePath, options);
                    
                    int imgWidth = options.outWidth;
                    int imgHeight = options.outHeight;
                    // Down-sampling is used only when both sides exceed the screen. Taking the
                    // larger ratio keeps the decoded image at least screen-sized on its tighter
                    // side. A 4000x3000 photo on a 1080x1920 screen gives ratios 0.27 and 0.64, so
                    // scale is 0.64, 1/scale is 1.56 and inSampleSize is 2, and about 2000x1500 is
                    // decoded.
                    if (imgWidth > screenResolution.x && imgHeight > screenResolution.y) {
                        float scale = Math.max((float)screenResolution.x  / imgWidth, (float)screenResolution.y / imgHeight);
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = Math.round(1.0f / scale);
                        Log.d(TAG, "generateCover - scale: " + scale + "  inSampleSize: " + options.inSampleSize);
                        coverBitmap = BitmapFactory.decodeFile(filePath, options);
                    } else {
                        // At least one side already fits the screen, so the file is decoded at
                        // full size.
                        coverBitmap = BitmapFactory.decodeFile(filePath);
                    }
                    
                } catch (OutOfMemoryError e) {
                    // Running out of memory while decoding leaves the cover null instead of
                    // crashing the caller.
                    Log.w(TAG, "generateCover - Can't decode bitmap: " + filePath, e);
                    coverBitmap = null;
                }
                if (coverBitmap != null) {
                    try {
                        int degrees = 0;
                        // Only the three pure rotations are applied; a missing tag defaults to
                        // normal, and mirrored orientations leave degrees at 0.
                        switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degrees = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degrees = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degrees = 270;
                                break;
                        }
                        if (degrees != 0) {
                            Log.d(TAG, "generateCover - rotate cover image with degree: " + degrees);
                            coverBitmap = MediaAggregatorUtils.rotateImage(coverBitmap, degrees);
                        }
                    } catch (IOException e) {
                        // An unreadable EXIF block keeps the decoded bitmap, unrotated, instead of
                        // dropping it.
                        Log.w(TAG, "generateCover - " + e, e);
                    }
                }
                Log.d(TAG, "generateCover - by image : " + coverBitmap);
                
            } else if (item instanceof MediaVideoItem) {
                MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
                try {
                    // Any failure in opening the file or grabbing a frame yields null; the
                    // negative time given to getFrameAtTime lets the retriever pick a
                    // representative frame.
                    metaDataRetriever.setDataSource(filePath);
                    // TODO: decode bitmap decided by video resolution
                    coverBitmap = metaDataRetriever.getFrameAtTime(-1);
                } catch (Exception e) {
                    coverBitmap = null;
                    Log.w(TAG, "generateCover - fail by " + e, e);
                } finally {
                    // Released in finally so the native retriever is freed on success and on
                    // failure.
                    metaDataRetriever.release();
                }
                Log.d(TAG, "generateCover - by video : " + coverBitmap);
            }

            // The final pass uses the same larger-ratio rule on the possibly rotated bitmap and
            // only ever shrinks. The example's 2000x1500 gives max(0.54, 1.28) = 1.28, so it is
            // left alone. A 3840x2160 frame gives max(0.28, 0.89) = 0.89 and becomes about
            // 3413x1920.
            if (coverBitmap != null) {
                Log.d(TAG, "generateCover - cover with: " + coverBitmap.getWidth() + " height: " + coverBitmap.getHeight());

                // scale bitmap
                float scale = Math.max((float)screenResolution.x  / coverBitmap.getWidth(), (float)screenResolution.y / coverBitmap.getHeight());
                Log.d(TAG, "generateCover - scale: " + scale);
                // A zero ratio, as from a zero screen size, is skipped along with ratios of 1 or
                // more.
                if (scale < 1.0f && scale > 0.0f) {
                    try {
                        coverBitmap = Bitmap.createScaledBitmap(coverBitmap, (int) (coverBitmap.getWidth() * scale), (int) (coverBitmap.getHeight() * scale), true);
                        Log.d(TAG, "generateCover - scaled cover width: " + coverBitmap.getWidth() + " height: " + coverBitmap.getHeight());
                    } catch (RuntimeException e) {
                        // If scaling throws, the unscaled bitmap is kept as the cover.
                        Log.w(TAG, "generateCover - scale fail by " + e, e);
                    }
                }
            }
        }
        return coverBitmap;
    }
    
    /**
     * Only MediaVideoItem entries are checked, and the first whose width times height passes
     * CommonUtils.isOver4k2kVideoSize returns true; a null or empty list gives false.
     */
    public static boolean has4k2kVideo(List<MediaItem> itemList) {
        if (itemList != null) {
            for (MediaItem item : itemList) {
                if (item instanceof MediaVideoItem) {
                    int resolution = (int) (item.getWidth() * item.getHeight());
                    if (CommonUtils.isOver4k2kVideoSize(resolution)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Fills the engine's file type and codecs for a video of this MIME type: 3GPP files carry
     * H.263, other videos H.264 (MP4, or M4V), both with AAC sound.
     */
    public static void queryVideoFileType(String mimeType, MediaArtistNativeHelper.Properties properties) {
        // A null MIME string becomes empty and falls through to the non-3GP, non-M4V codes: file
        // type 1 and video format 2. "m4v" is only tested when "3gp" is absent.
        final String mime = (mimeType != null) ? mimeType.toLowerCase(Locale.ENGLISH) : "";
        properties.fileType = mime.contains("3gp") ? 0 : (mime.contains("m4v") ? 10 : 1);
        properties.videoFormat = mime.contains("3gp") ? 1 : 2;
        properties.audioFormat = 2;
        properties.profileSupported = true;
        properties.levelSupported = true;
    }

    /** Fills the engine's file type of an image: JPEG 5, BMP 6, GIF 7, PNG 8. */
    public static void queryImageFileType(String mimeType, MediaArtistNativeHelper.Properties properties) {
        final String mime = (mimeType != null) ? mimeType.toLowerCase(Locale.ENGLISH) : "";
        // Tested in order PNG, GIF, BMP, so anything else, null included, takes the JPEG code.
        properties.fileType = mime.contains("png") ? 8 : mime.contains("gif") ? 7 : mime.contains("bmp") ? 6 : 5;
    }

    /** Fills the engine's file type and codec of a sound file: AMR, MP3, WAV, or AAC in MP4. */
    public static void queryAudioFileType(String mimeType, MediaArtistNativeHelper.Properties properties) {
        final String mime = (mimeType != null) ? mimeType.toLowerCase(Locale.ENGLISH) : "";
        // Checked in order AMR, MPEG/MP3, WAV; "audio/mpeg" hits the second branch, and null or
        // any other type falls to the AAC codes.
        if (mime.contains("amr")) {
            properties.fileType = 2;
            properties.audioFormat = 1;
        } else if (mime.contains("mpeg") || mime.contains("mp3")) {
            properties.fileType = 3;
            properties.audioFormat = 5;
        } else if (mime.contains("wav")) {
            properties.fileType = 11;
            properties.audioFormat = 10;
        } else {
            properties.fileType = 1;
            properties.audioFormat = 2;
        }
    }
}
