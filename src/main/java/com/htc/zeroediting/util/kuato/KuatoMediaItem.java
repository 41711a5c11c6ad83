/*
 * Describes one photo or video file to the com.htc.zoe IMediaItem interface, as a Binder stub that
 * can also be parcelled. The public constructor derives an orientation-corrected format and, for
 * video, a duration, and caches them per path in a static map so later items for the same file
 * skip reading it. Photos use EXIF orientation and bounds-only bitmap decoding, and videos use
 * MediaMetadataRetriever; both reduce to landscape (1) or portrait (0) through covertMediaFormat.
 * The parcel constructor and writeToParcel move the path, type, format and duration in that order.
 */
package com.htc.zeroediting.util.kuato;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.htc.zeroediting.util.StringUtils;
import com.htc.zoe.IMediaItem;

import java.io.IOException;
import java.util.HashMap;

public class KuatoMediaItem extends IMediaItem.Stub implements Parcelable {

    public static final Parcelable.Creator<KuatoMediaItem> CREATOR = new Parcelable.Creator<KuatoMediaItem>() {
        @Override
        public KuatoMediaItem createFromParcel(Parcel in) {
            return new KuatoMediaItem(in);
        }

        @Override
        public KuatoMediaItem[] newArray(int size) {
            return new KuatoMediaItem[size];
        }
    };


    private static final String TAG = KuatoMediaItem.class.getSimpleName();
    // 1 = landscape, 0 = portrait
    private int mMediaItemFormat = 1;
    /**
     * Milliseconds; it stays 0 for photos and when the metadata cannot be read.
     */
    private int mDuration = 0;
    private final String mFilePath;
    private final int mMediaType;

    /**
     * Keyed by the exact path string and shared by all instances; entries are only ever added in
     * this class.
     */
    private static HashMap<String, Property> sPropertyCacheMap = new HashMap<String,Property>();

    /**
     * The field order must match writeToParcel: path, type, format, duration.
     */
    KuatoMediaItem(Parcel in){
        mFilePath = in.readString();
        mMediaType = in.readInt();
        mMediaItemFormat = in.readInt();
        mDuration = in.readInt();
    }

    public KuatoMediaItem(String filePath, int mediaType) throws IOException {
        mFilePath = filePath;
        mMediaType = mediaType;

        Property property = null;
        // Only non-null results are cached, so a type other than 1 or 2 is parsed to null again
        // each time and keeps the defaults of landscape and 0 ms.
        if (sPropertyCacheMap.containsKey(filePath)) {
            property = sPropertyCacheMap.get(filePath);
        } else {
            property = parseProperty(filePath, mediaType);
            if (property != null) {
                sPropertyCacheMap.put(filePath, property);
            }
        }

        if (property != null) {
            mMediaItemFormat = property.mediaItemFormat;
            mDuration = property.duration;
        } else {
            Log.w(TAG, "property is null for path: " + filePath + "  mediaType: " + mediaType);
        }
    }

    @Override
    public String getFilename() {
        return mFilePath;
    }

    @Override
    public String getId() {
        // The path also serves as the id, so two items built from the same file return equal ids.
        return mFilePath;
    }


    @Override
    public int getMediaItemFormat() {
        return mMediaItemFormat;
    }


    @Override
    public int getMediaItemType() {
        return mMediaType;
    }

    @Override
    public int getTrimmedOffsetMs() {
        // Always reports no trim offset.
        return 0;
    }

    @Override
    public int getDurationMs() {
        return mDuration;
    }

    /**
     * Dispatches on the media type; any type other than 1 or 2 yields null.
     */
    private static Property parseProperty(String filePath, int mediaType)
            throws IOException {
        Property property = null;

        // 1 = image, 2 = video
        switch (mediaType) {
        case 1:
            property = parsePhotoProperty(filePath);
            break;
        case 2:
            property = parseVideoProperty(filePath);
            break;
        default:
            break;
        }
        return property;
    }

    private static Property parsePhotoProperty(String filePath) {
        int mediaItemFormat;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        boolean rotate = false;

        try {
            // If the EXIF read fails, orientation stays normal and rotate stays false, and the
            // bounds are still decoded below.
            ExifInterface exif = new ExifInterface(filePath);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the 90 and 270 degree orientation values count as swapping width and height.
            rotate = (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270);
        } catch (IOException e) {
            Log.w(TAG, "" + e, e);
        }

        // Get image width and height
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating any pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);

        mediaItemFormat = covertMediaFormat(opt.outWidth, opt.outHeight, rotate);

        Log.d(TAG, "parsePhotoProperty - width: " + opt.outWidth + "  height: " + opt.outHeight
                + "  orientation: " + orientation
                + "  rotate: " + rotate
                + "  media format: " + MediaItemFormatStr.toString(mediaItemFormat)
                + "  path: " + filePath);

        Property property = new Property();
        property.mediaItemFormat = mediaItemFormat;
        property.duration = 0;

        return property;
    }

    private static Property parseVideoProperty(String filePath)
            throws IOException {
        int w = 0;
        int h = 0;
        int r = 0;
        int t = 0;
        boolean rotate = false;
        // Defaults to landscape and 0 ms if the retriever throws before the format is computed.
        int mediaItemFormat = 1;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(filePath);
            String width = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String degree = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Each field is parsed with 0 as the fallback passed to StringUtils.parseInt; for
            // example, a video with no rotation key gets r = 0 and no swap.
            w = StringUtils.parseInt(width, 0);
            h = StringUtils.parseInt(height, 0);
            t = StringUtils.parseInt(duration, 0);
            r = StringUtils.parseInt(degree, 0);
            rotate = (r == 90 || r == 270);

            mediaItemFormat = covertMediaFormat(w, h, rotate);
            Log.d(TAG, "parseVideoProperty - width: " + w
                    + "  height: " + h
                    + "  orientation: " + r
                    + "  rotate: " + rotate
                    + "  media format: " + MediaItemFormatStr.toString(mediaItemFormat)
                    + "  path: " + filePath);
        } catch (Exception e) {
            Log.w(TAG, "" + e, e);
        } finally {
            // Released in finally so the retriever is freed even when setDataSource or the
            // extraction throws.
            retr.release();
        }

        Property property = new Property();
        property.mediaItemFormat = mediaItemFormat;
        property.duration = t;
        return property;
    }

    // returns 1 for landscape, 0 for portrait
    private static int covertMediaFormat(int width, int height, boolean rotate) {
        int mediaItemFormat;
        // The stored aspect is flipped when rotated. For example, a 1920x1080 video with rotation
        // 90 has width > height and rotate true, giving 0 (portrait). Equal width and height count
        // as portrait unless rotated.
        if (width > height) {
            mediaItemFormat = rotate ? 0
                    : 1;
        } else {
            mediaItemFormat = rotate ? 1
                    : 0;
        }
        return mediaItemFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(mFilePath);
        dest.writeInt(mMediaType);
        dest.writeInt(mMediaItemFormat);
        dest.writeInt(mDuration);
    }

    /**
     * Result of one file parse, with its format and duration, held in the cache map.
     */
    private static class Property {
        int mediaItemFormat;
        int duration;
    }

    @Override
    public String toString() {
        return "mFilePath: " + mFilePath +
                "  mMediaType: " + mMediaType +
                "  mMediaItemFormat: " + MediaItemFormatStr.toString(mMediaItemFormat) +
                "  mDuration: " + mDuration;
    }


    /**
     * Gives a readable name for a format value in log output; any value other than 0 or 1 gets the
     * fallback string.
     */
    private static class MediaItemFormatStr {
        public static String toString(int mediaItemFormat) {
            String result;
            switch (mediaItemFormat) {
                case 1: {
                    result = "LANDSCAPE";
                    break;
                }
                case 0: {
                    result = "PORTRAIT";
                    break;
                }
                default: {
                    result = "Undefied";
                    break;
                }
            }
            return result;
        }
    }
}
