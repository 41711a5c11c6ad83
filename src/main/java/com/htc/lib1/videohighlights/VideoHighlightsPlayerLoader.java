package com.htc.lib1.videohighlights;

import android.content.Context;

import com.htc.zeroediting.export.Constants;

/**
 * The library loader: a new player for each call, as ZeroEditingPreviewPlayerFactoryImpl makes.
 */
public class VideoHighlightsPlayerLoader {

    public static VideoHighlightsProxyPlayer getPlayerInstance(Context context, String clientPackage) {
        return new VideoHighlightsProxyPlayer();
    }

    public static boolean isSupported(Context context) {
        return getPlayerInstance(context, context.getPackageName()).isPlayerSupported();
    }

    /** The folders exported videos are written to. */
    public static String[] getVideoExportFolders() {
        return new String[] { Constants.EXPORT_FOLDER_NAME };
    }
}
