/*
 * Tracks the preview TextureView's surface for the fragment. It records in mHaveSurfaceTexture
 * whether a surface exists, runs a preview start that was waiting for one, and passes size changes
 * to the player as the display size.
 */
package com.htc.videohighlights.fragment;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    private final MainPageFragment fragment;

    PreviewSurfaceListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(MainPageFragment.LOG_TAG, "onSurfaceTextureAvailable, width=" + width + ", height=" + height);
        this.fragment.mHaveSurfaceTexture = true;
        // A start requested before the surface existed runs now, and the pending flag is cleared
        // afterwards.
        if (this.fragment.mPendingStartPreview) {
            this.fragment.tryStartPreview();
            this.fragment.mPendingStartPreview = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(MainPageFragment.LOG_TAG, "onSurfaceTextureSizeChanged, width=" + width + ", height=" + height);
        this.fragment.mPlayer.setDisplaySize(new Point(width, height));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(MainPageFragment.LOG_TAG, "onSurfaceTextureDestroyed");
        // With the flag false, a later start request cannot count on a surface.
        this.fragment.mHaveSurfaceTexture = false;
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
