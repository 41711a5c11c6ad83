/*
 * Keeps the fragment's cover view in step with the media cache. Each decoded bitmap is set on the
 * view with center-crop scaling. When the bitmap at index 0 is released, the view falls back to
 * the default collaboration cover drawable.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.widget.ImageView;

import com.htc.zero.R;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;

class CoverBitmapUpdateListener implements com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener {
    final CollaborationViewerFragment fragment;

    CoverBitmapUpdateListener(CollaborationViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int signiture, int rotation, int flags) {
        GalleryBitmapDrawableHelper.setDrawableToImageView(this.fragment.mCoverView, bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onBitmapReleased(int index, int sig) {
        Log.i(CollaborationViewerFragment.TAG, "onBitmapReleased: index: " + index + ", quality = " + sig);
        // Only index 0 resets the view; releases at other indexes are only logged.
        if (index == 0) {
            GalleryBitmapDrawableHelper.setResourceToImageView(this.fragment.mCoverView, R.drawable.collaboration_default_cover, null);
        }
    }
}
