/*
 * Wraps a SurfaceTexture in a Surface that a producer can render into, and turns its
 * frame-available callbacks into a blocking wait. onFrameAvailable sets a flag under a lock and
 * wakes the waiter. awaitNewImage waits for that flag, clears it, then latches the frame with
 * updateTexImage, which must run on the thread whose GL context owns the texture.
 */
package com.htc.fusion.mode10;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

class RenderTarget implements SurfaceTexture.OnFrameAvailableListener {
    public static final String TAG = "RenderTarget";
    private SurfaceTexture mSurfaceTexture;
    private boolean mFrameAvailable;
    private Surface mSurface;
    private Object mFrameSyncObject = new Object();         // guards mFrameAvailable

    public RenderTarget (SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    public void release() {
        mSurface.release();
        mSurface = null;
        mSurfaceTexture = null;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Gives up after a single 100 ms wait.
     */
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(100);
                } catch (InterruptedException ie) {
                    // ignored, the availability check below handles it
                }
                // On timeout it returns without updateTexImage, so the texture keeps its previous
                // contents.
                if (!mFrameAvailable) {
                    Log.e(TAG, "Surface frame wait timed out");
                    return;
                }
            }
            // The flag is cleared under the lock before latching, so a frame arriving during
            // updateTexImage sets it again for the next call.
            mFrameAvailable = false;
        }

        // Latch the data.
        mSurfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameSyncObject) {
            // A flag that is still set means the previous frame was never latched, and only the
            // newest frame will be.
            if (mFrameAvailable)
                Log.e(TAG, "mFrameAvailable already set, frame could be dropped");
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }
}
