/*
 * Converts the app's two kinds of media item into KuatoMediaItem by choosing a path and a numeric
 * media type: 1 for image, 2 for video, 0 otherwise. Feed items are classified by MIME type and
 * use their link as the path. Framework items are classified by class and use their filename.
 */
package com.htc.zeroediting.util.kuato;

import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.framework.MediaImageItem;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.MediaVideoItem;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.IOException;

public class KuatoUtils {
    private static final String TAG = KuatoUtils.class.getSimpleName();

    // media types: 1 = image, 2 = video, 0 = unknown
    private static int toKuatoMediaType(Item item) {
        int mediaType = 0;
        // An exception while reading or testing the MIME type is logged and leaves the type at 0.
        try {
            if (MediaItemUtils.isImageMimeType(item.getMimeType())) {
                mediaType = 1;
            } else if (MediaItemUtils.isVideoMimeType(item.getMimeType())) {
                mediaType = 2;
            }
        } catch (Exception e) {
            Log.w(TAG, "" + e, e);
        }
        return mediaType;
    }

    public static int toKuatoMediaType(MediaItem item) {
        int mediaType = 0;
        // The video check comes before the image check.
        if (item instanceof MediaVideoItem) {
            mediaType = 2;
        } else if (item instanceof MediaImageItem) {
            mediaType = 1;
        }
        return mediaType;
    }

    public static KuatoMediaItem createKuatoMediaItem(MediaItem item) throws IOException {
        // A type of 0 makes KuatoMediaItem keep its defaults of landscape and 0 ms.
        return new KuatoMediaItem(item.getFilename(), toKuatoMediaType(item));
    }

    public static KuatoMediaItem createKuatoMediaItem(Item item) throws IOException {
        return new KuatoMediaItem(item.getLink(), toKuatoMediaType(item));
    }
}
