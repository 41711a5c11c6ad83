/*
 * Java handle for a native music item. MusicItem reads its fields through the getters here.
 */
package com.htc.zoe.engine;

import com.htc.zoe.Beat;
import com.htc.zoe.IMusicItem;

class MusicItemWrapper extends KuatoBaseWrapper {
    protected MusicItemWrapper(int weakId, int weakType,
            boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
    }

    native String nativeGetFilename();

    native int nativeGetStartTimeMs();

    native int nativeGetEndTimeMs();

    native Beat[] nativeGetBeats();

    native String nativeGetId();

    native String nativeGetTitle();

    native int[] nativeGetGenres();

    /**
     * This static factory starts from a Java IMusicItem. That is the opposite direction to
     * MusicItem, which wraps a native item for Java callers.
     */
    static native MusicItemWrapper New(IMusicItem musicItem);
}
