/*
 * Player is the binder-facing player, and it forwards control to a native PlayerWrapper created in
 * the constructor. Most calls run under mMutex, so a surface change, a seek and start or stop do
 * not overlap. Output goes to a given Surface through setSurface, or to an offscreen target
 * through setOffscreenSurface. Snapshots are asynchronous. getSnapshot turns the callback into a
 * blocking call by waiting on its own monitor for up to 2000 ms, without taking mMutex.
 */
package com.htc.zoe.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.htc.zoe.IPlayer;
import com.htc.zoe.IPlayerListener;
import com.htc.zoe.IScript;
import com.htc.zoe.ISnapshotCallback;

public class Player extends IPlayer.Stub {

    private static final String TAG = "Zoe";
    /**
     * Held by each forwarding method except getSnapshot and getSnapshotAsync.
     */
    private Object mMutex = new Object();
    private PlayerWrapper mWrapper = null;

    /**
     * Mutable box, because the anonymous callback can only capture final locals and still has to
     * hand the bitmap back to getSnapshot.
     */
    static class BitmapHolder {
        public Bitmap bitmap = null;

        private BitmapHolder() {}
    }

    public Player() {
        mWrapper = PlayerWrapper.New();
    }

    /*package*/void destroy() {
        mWrapper.destroy();
    }

    @Override
    public void setPlayerListener(IPlayerListener listener) {
        synchronized (mMutex) {
            mWrapper.nativeSetPlayerListener(listener);
        }
    }

    @Override
    public void setScript(IScript script) {
        synchronized (mMutex) {
            if (script instanceof Script)
                mWrapper.nativeSetScript(((Script)script).getWrapper());
        }
    }

    @Override
    public void setSurface(Surface surface, int width, int height, int format) {
        synchronized (mMutex) {
            mWrapper.nativeSetSurface(surface, width, height, format);
        }
    }

    @Override
    public void setOffscreenSurface(int width, int height, int format) {
        synchronized (mMutex) {
            mWrapper.nativeSetOffscreenSurface(width, height, format);
        }
    }

    @Override
    public void waitRendering() {
        synchronized (mMutex) {
            mWrapper.nativeWaitRendering();
        }
    }

    @Override
    public void clearSurface() {
        synchronized (mMutex) {
            mWrapper.nativeClearSurface();
        }
    }

    @Override
    public void startPlayback() {
        synchronized (mMutex) {
            mWrapper.nativeStartPlayback();
        }
    }

    @Override
    public void pausePlayback() {
        synchronized (mMutex) {
            mWrapper.nativePausePlayback();
        }
    }

    @Override
    public void seekToTimeMs(long timeMS) {
        synchronized (mMutex) {
            mWrapper.nativeSeekToTimeMs(timeMS);
        }
    }

    @Override
    public void stopPlayback() {
        synchronized (mMutex) {
            mWrapper.nativeStopPlayback();
        }
    }

    @Override
    public void mutePlayback() {
        synchronized (mMutex) {
            mWrapper.nativeMutePlayback();
        }
    }

    @Override
    public void unmutePlayback() {
        synchronized (mMutex) {
            mWrapper.nativeUnmutePlayback();
        }
    }

    @Override
    public long getCurrentPlaybackPositionMs() {
        synchronized (mMutex) {
            return mWrapper.nativeGetCurrentPlaybackPositionMs();
        }
    }

    @Override
    public long getPlaybackTimeMs() {
        synchronized (mMutex) {
            return mWrapper.nativeGetPlaybackTimeMs();
        }
    }

    /// @cond
    @Deprecated
    @Override
    public Bitmap getSnapshot() {
        Bitmap result = null;
        // Holding this monitor while requesting means a callback on another thread can only store
        // its result once wait() has released the lock, so its notify cannot arrive before the
        // wait starts. If the callback runs on the calling thread, the lock is reentrant, so the
        // bitmap is stored. In that case the notify finds no waiter and the call still waits the
        // full 2000 ms.
        final Object conditionMutex = new Object();
        final BitmapHolder bitmapHolder = new BitmapHolder();

        synchronized (conditionMutex) {
            getSnapshotAsync(new ISnapshotCallback.Stub() {
                @Override
                public void onSnapshot(Bitmap snapshot) {
                    synchronized (conditionMutex) {
                        bitmapHolder.bitmap = snapshot;
                        conditionMutex.notify();
                    }
                }
            });
            try {
                // Waits at most 2000 ms. If nothing arrives in time, the holder still has null, so
                // null is returned.
                conditionMutex.wait(2000);
            } catch (Exception e) {
                // Any exception while waiting, such as an interrupt, returns null at once.
                return result;
            }
        }

        // Read after the monitor is released. A callback arriving after the timeout still sets the
        // holder, but this method has already read it.
        result = bitmapHolder.bitmap;

        return result;
    }
    /// @endcond

    @Override
    public void getSnapshotAsync(ISnapshotCallback callback) {
        // Not under mMutex, so a snapshot request does not queue behind other player calls.
        mWrapper.nativeGetSnapshotAsync(callback);
    }

    public void setJavaContext(Context context) {
        synchronized (mMutex) {
            mWrapper.nativeSetJavaContext(context);
        }
    }

    public void setDeviceCachePath(String path) {
        synchronized (mMutex) {
            mWrapper.nativeSetDeviceCachePath(path);
        }
    }
}
