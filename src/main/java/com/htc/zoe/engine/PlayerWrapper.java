/*
 * PlayerWrapper declares the native side of Player. Player gets one through New(), and it calls
 * these methods one at a time under its lock. The exception is the snapshot request, which Player
 * makes outside its lock.
 */
package com.htc.zoe.engine;

import android.content.Context;
import android.view.Surface;

import com.htc.zoe.IPlayerListener;
import com.htc.zoe.ISnapshotCallback;

class PlayerWrapper extends KuatoBaseWrapper {

    protected PlayerWrapper(int weakId, int weakType, boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
    }

    /*package*/static native PlayerWrapper New();

    native void nativeSetPlayerListener(IPlayerListener playerListener);

    native void nativeSetScript(ScriptWrapper script);

    /**
     * Width, height and format are passed through unchanged from Player.setSurface.
     */
    native void nativeSetSurface(Surface surface, int width, int height, int format);

    native void nativeSetOffscreenSurface(int width, int height, int format);

    native void nativeWaitRendering();

    native void nativeClearSurface();

    native void nativeStartPlayback();

    native void nativePausePlayback();

    native void nativeSeekToTimeMs(long timeMs);

    native void nativeStopPlayback();

    native void nativeMutePlayback();

    native void nativeUnmutePlayback();

    native long nativeGetCurrentPlaybackPositionMs();

    native long nativeGetPlaybackTimeMs();

    /**
     * The bitmap comes back through the callback, not as a return value, which is why
     * Player.getSnapshot waits on a monitor.
     */
    native void nativeGetSnapshotAsync(ISnapshotCallback snapshotCallback);

    native void nativeCreateSession();

    native void nativeDestroySession();

    native void nativeSetJavaContext(Context context);

    native void nativeSetDeviceCachePath(String path);
}
