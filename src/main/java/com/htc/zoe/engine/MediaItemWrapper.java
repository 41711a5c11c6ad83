/*
 * Java handle for a native media item. MediaItem forwards its getters here, and nativeGetJavaImpl
 * lets MediaItem.Create reuse a Java implementation.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IMediaItem;

class MediaItemWrapper extends KuatoBaseWrapper {
    protected MediaItemWrapper(int weakId, int weakType,
            boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
    }

    native int nativeGetMediaItemType();

    native int nativeGetMediaItemFormat();

    native String nativeGetFilename();

    native int getDurationMs();

    native String nativeGetId();

    /**
     * MediaItem.Create treats a null result from this call as a sign that it must build a new
     * MediaItem proxy.
     */
    native IMediaItem nativeGetJavaImpl();

    native int getTrimmedOffsetMs();
}
