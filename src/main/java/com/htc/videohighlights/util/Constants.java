/*
 * Holds a MediaStore selection clause that matches rows whose media type is image or video.
 */
package com.htc.videohighlights.util;

import android.provider.MediaStore;

public final class Constants {
    public static final String SQL_ALL_MEDIA = String.format("%s IN (%s, %s)", MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
}
