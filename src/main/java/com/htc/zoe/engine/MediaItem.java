/*
 * MediaItem is the binder-facing media item, and it is backed by a native MediaItemWrapper. Each
 * getter forwards to the wrapper while holding a per-instance lock, so calls on one item run one
 * at a time. Instances are obtained through Create, because the constructor is private.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IMediaItem;

public class MediaItem extends IMediaItem.Stub {

    private static String TAG = "Zoe";
    /**
     * Per-instance lock, so two different items do not block each other.
     */
    private Object mMutex = new Object();
    private MediaItemWrapper mWrapper = null;

    private MediaItem(MediaItemWrapper wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Prefers the IMediaItem that nativeGetJavaImpl reports for the native item, and a new
     * MediaItem is built only when that result is null. A null wrapper gives null.
     */
    public static IMediaItem Create(MediaItemWrapper wrapper) {
        IMediaItem mediaItem = null;
        if (wrapper != null) {
            mediaItem = wrapper.nativeGetJavaImpl();
            if (mediaItem == null)
                mediaItem = new MediaItem(wrapper);
        }
        return mediaItem;
    }

    @Override
    public int getMediaItemType() {
        synchronized (mMutex) {
            return mWrapper.nativeGetMediaItemType();
        }
    }

    @Override
    public int getMediaItemFormat() {
        synchronized (mMutex) {
            return mWrapper.nativeGetMediaItemFormat();
        }
    }

    @Override
    public String getFilename() {
        synchronized (mMutex) {
            return mWrapper.nativeGetFilename();
        }
    }

    @Override
    public int getDurationMs() {
        synchronized (mMutex) {
            return mWrapper.getDurationMs();
        }
    }

    @Override
    public String getId() {
        synchronized (mMutex) {
            return mWrapper.nativeGetId();
        }
    }

    @Override
    public int getTrimmedOffsetMs() {
        synchronized (mMutex) {
            return mWrapper.getTrimmedOffsetMs();
        }
    }

}
