// Stand-in for the HTC MediaManager library: MediaManagerStore, content URIs of the media database (here the platform MediaStore's).
package com.htc.lib1.mediamanager;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaManagerStore {

    public static class Files {
        public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");
    }

    public static class Video {
        public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
