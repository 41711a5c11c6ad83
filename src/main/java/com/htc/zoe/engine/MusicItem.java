/*
 * MusicItem is the binder-facing music item, and it is backed by a native MusicItemWrapper. Each
 * getter forwards to the wrapper under a per-instance lock. This covers the file, time range,
 * beats, id, title and genres. Instances come from Create, because the constructor is private.
 */
package com.htc.zoe.engine;

import com.htc.zoe.Beat;
import com.htc.zoe.IMusicItem;

public class MusicItem extends IMusicItem.Stub {

    private Object mMutex = new Object();
    private MusicItemWrapper mWrapper = null;

    private MusicItem(MusicItemWrapper wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Unlike MediaItem.Create, this never looks for an existing Java object. Each call with a
     * non-null wrapper builds a new MusicItem, so two calls give two distinct objects, and a null
     * wrapper gives null.
     */
    public static MusicItem Create(MusicItemWrapper wrapper) {
        MusicItem mediaItem = null;
        if (wrapper != null) {
            mediaItem = new MusicItem(wrapper);
        }
        return mediaItem;
    }

    @Override
    public String getFilename() {
        synchronized (mMutex) {
            return mWrapper.nativeGetFilename();
        }
    }

    @Override
    public int getStartTimeMs() {
        synchronized (mMutex) {
            return mWrapper.nativeGetStartTimeMs();
        }
    }

    @Override
    public int getEndTimeMs() {
        synchronized (mMutex) {
            return mWrapper.nativeGetEndTimeMs();
        }
    }

    @Override
    public Beat[] getBeats() {
        synchronized (mMutex) {
            // The Beat array comes straight from native code, and no copy is made here.
            return mWrapper.nativeGetBeats();
        }
    }

    @Override
    public String getId() {
        synchronized (mMutex) {
            return mWrapper.nativeGetId();
        }
    }

    @Override
    public String getTitle() {
        synchronized (mMutex) {
            return mWrapper.nativeGetTitle();
        }
    }

    @Override
    public int[] getGenres() {
        synchronized (mMutex) {
            return mWrapper.nativeGetGenres();
        }
    }

}
