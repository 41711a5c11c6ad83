/*
 * Maps media-cache bitmap events onto views in the fragment's list. Cache index 0 is the video
 * cover, and cache index n above 0 is photo index n-1. A loaded bitmap is set into the matching
 * view with CENTER_CROP. A released bitmap is replaced by a default drawable, but only when its
 * row is on screen. Child views are found by offsetting past the list's header views.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.R;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;

class ShareBitmapUpdateListener implements BitmapUpdateListener
{
    ShareBitmapUpdateListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onBitmapReleased(int index, int quality)
    {
        Log.i(ShareViewerLayoutFragment.TAG, (new StringBuilder("onBitmapReleased: index: ")).append(index).append(", quality = ").append(quality).toString());
        if(fragment.mListView != null && fragment.mAdapter != null) {
            // The cover flag is taken before the shift below, because after the shift cache
            // indexes 0 and 1 both become 0.
            boolean cover = index == 0;
            if(index > 0) {
                index--;
            }
            int first = fragment.mListView.getFirstVisiblePosition();
            int last = fragment.mListView.getLastVisiblePosition();
            // Example: cache index 4 becomes photo 3, which is reset with rows 2 to 5 visible but
            // not with rows 4 to 8. The cover (index 0) passes only when the first visible
            // position is 0.
            if(index >= first && index <= last) {
                int headerCount = fragment.mListView.getHeaderViewsCount();
                // A negative header count is clamped to 0 so the child offset starts at the first
                // row.
                headerCount = headerCount >= 0 ? headerCount : 0;
                // cache index 0 is the video cover, the rest are photo rows
                if(cover) {
                    GalleryBitmapDrawableHelper.setResourceToImageView(fragment.mAdapter.findVideoCover(fragment.mListView.getChildAt(headerCount + 0)), R.drawable.share_default_video_cover, null);
                } else {
                    GalleryBitmapDrawableHelper.setResourceToImageView(fragment.mAdapter.findPhotoView(fragment.mListView.getChildAt(headerCount + index - first), index), R.drawable.default_avatar_small, null);
                }
            }
        }
    }

    public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int bmpW, int bmpH, int rotated)
    {
        Log.d(ShareViewerLayoutFragment.TAG, (new StringBuilder()).append("onBitmapUpdate: index: ").append(index).toString());
        // A null or corrupt drawable is logged and dropped, and the view keeps whatever it already
        // shows.
        if (bitmapDrawable == null || bitmapDrawable.isCorrupt()) {
            Log.w(ShareViewerLayoutFragment.TAG, (new StringBuilder("onBitmapUpdate: FAIL, bitmapDrawable = ")).append(bitmapDrawable).toString());
            return;
        }
        if(fragment.mListView != null && fragment.mAdapter != null) {
            int headerCount = fragment.mListView.getHeaderViewsCount();

            headerCount = headerCount >= 0 ? headerCount : 0;
            // As in onBitmapReleased, index 0 is tested before the shift. Cache index 0 goes to
            // the cover, and cache index 2 goes to photo index 1.
            if(index == 0) {
                GalleryBitmapDrawableHelper.setDrawableToImageView(fragment.mAdapter.findVideoCover(fragment.mListView.getChildAt(headerCount + 0)), bitmapDrawable, android.widget.ImageView.ScaleType.CENTER_CROP);
            } else {
                if(index > 0) {
                    index--;
                }
                int first = fragment.mListView.getFirstVisiblePosition();
                // Unlike the release path, there is no visible-range check here. Example: photo 3
                // with first visible 1 and one header is child 1 + 3 - 1 = 3.
                GalleryBitmapDrawableHelper.setDrawableToImageView(fragment.mAdapter.findPhotoView(fragment.mListView.getChildAt(headerCount + index - first), index), bitmapDrawable, android.widget.ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    final ShareViewerLayoutFragment fragment;
}
