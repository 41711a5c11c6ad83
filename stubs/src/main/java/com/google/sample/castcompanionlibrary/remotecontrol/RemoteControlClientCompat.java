// Stand-in for the Cast Companion Library 1.x (not served): lock-screen controls; it keeps what it is given and shows nothing.
package com.google.sample.castcompanionlibrary.remotecontrol;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v7.media.MediaRouter;

public class RemoteControlClientCompat {
    private final PendingIntent mPendingIntent;
    private int mPlaybackState;

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

    public class MetadataEditorCompat {
        public static final int METADATA_KEY_ARTWORK = 100;

        /**
         * The key and value are dropped; the library's editor passes them to the platform
         * RemoteControlClient, and apply() commits them there.
         */
        public MetadataEditorCompat putString(int key, String value) {
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            return this;
        }

        public void apply() {
        }
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat();
    }

    public void setPlaybackState(int state) {
        mPlaybackState = state;
    }

    public void setTransportControlFlags(int flags) {
    }

    public void addToMediaRouter(MediaRouter router) {
    }

    public void removeFromMediaRouter(MediaRouter router) {
    }
}
