/*
 * Receives avatar bitmaps decoded or released by the media cache manager and applies them to the
 * matching visible list row. It is registered in onCreate through setOnBitmapRetrieverListener.
 * Cache indices are adapter positions, so each callback turns an index into a ListView child slot
 * by subtracting getFirstVisiblePosition and adding getHeaderViewsCount. A decoded bitmap goes
 * into the row's avatar view, and a released one puts the default avatar back.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.widget.ImageView;

import com.htc.zero.R;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;

class FindFriendsFragment$BitmapRetrieverListener implements com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener {
    final FindFriendsFragment fragment;

    FindFriendsFragment$BitmapRetrieverListener(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int mediaType, int direction,
            int resIndex) {
        Log.d(FindFriendsFragment.TAG, "onBitmapUpdate: index: " + index);
        // A null or corrupt drawable leaves the row showing whatever it already had.
        if (bitmapDrawable == null || bitmapDrawable.isCorrupt()) {
            Log.w(FindFriendsFragment.TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
            return;
        }
        if (fragment.mListView != null) {
            final int offset = fragment.mListView.getFirstVisiblePosition();
            // Example: index 7, first visible position 5 and one header give child slot 7 - 5 + 1
            // = 3; a negative difference means the row is above the screen.
            final int childIndex = index - offset;
            if (childIndex < 0) {
                Log.d(FindFriendsFragment.TAG, "onBitmapUpdate: childIndex < 0, firstVisibleIndex = "
                        + fragment.mListView.getFirstVisiblePosition());
                return;
            }

            final int headerViewCount = fragment.mListView.getHeaderViewsCount();

            // findPhotoView returns null when getChildAt has no child at that slot or the row has
            // no item_tile_image ImageView.
            GalleryBitmapDrawableHelper.setDrawableToImageView(
                    fragment.findPhotoView(fragment.mListView.getChildAt(childIndex
                            + (headerViewCount < 0 ? 0 : headerViewCount))), bitmapDrawable,
                    ImageView.ScaleType.CENTER_CROP);

        }

    }

    @Override
    public void onBitmapReleased(int index, int resIndex) {
        Log.i(FindFriendsFragment.TAG, "onBitmapReleased: index: " + index + ", quality = " + resIndex);
        if (fragment.mListView != null) {
            final int first = fragment.mListView.getFirstVisiblePosition();
            final int last = fragment.mListView.getLastVisiblePosition();

            // Only rows between the first and last visible positions are reset; rows off screen
            // get their avatar again from getView when they are bound.
            if (index < first || index > last) {
                return;
            }

            final int offset = first;
            final int headerViewCount = fragment.mListView.getHeaderViewsCount();

            final int childIndex = index - offset;
            GalleryBitmapDrawableHelper.setResourceToImageView(
                    fragment.findPhotoView(fragment.mListView.getChildAt(childIndex
                            + (headerViewCount < 0 ? 0 : headerViewCount))), R.drawable.default_avatar, null);
        }
    }
}
