/*
 * Connects the media cache to the feed list by placing a loaded bitmap, or a default drawable
 * after release, into the cover or comment-avatar image of the matching on-screen row. Both
 * callbacks read the fragment's list view and log tag. They split the key into item position and
 * slot the same way and map the position to a child row through the header count. They do nothing
 * when the list view is missing or the row is not a ShareItemView.
 */
package com.htc.zero.widget;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.htc.zero.R;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.view.ShareItemView;

class FeedBitmapUpdateListener implements BitmapUpdateListener {
    /**
     * Owning fragment whose list view and log tag both callbacks read; set once in the
     * constructor.
     */
    final /* synthetic */ GenericFeedBaseFragment fragment;

    FeedBitmapUpdateListener(GenericFeedBaseFragment fragment) {
        this.fragment = fragment;
    }

    // Each list item owns 8 bitmap slots: key / 8 is the item position, key % 8 the slot.
    public void onBitmapUpdate(int key, GalleryBitmapDrawable bitmapDrawable, int index, int maxSize, int quality) {
        Log.w(this.fragment.TAG, "onBitmapUpdate: index: " + key);
        // A null or corrupt drawable is logged and dropped, so the row keeps whatever image it
        // already shows.
        if (bitmapDrawable == null || bitmapDrawable.isCorrupt()) {
            Log.w(this.fragment.TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
            return;
        }
        if (this.fragment.mListView != null) {
            // Example: key 43 gives item 5, slot 3.
            int vIndex = key / 8;
            int headerViewsCount = this.fragment.mListView.getHeaderViewsCount();
            // A negative header count is clamped to zero so it cannot pull the child index below
            // the visible rows.
            if (headerViewsCount < 0) {
                headerViewsCount = 0;
            }
            // With first visible position 4 and one header, item 5 maps to child 1 + (5 - 4) = 2.
            // For an off-screen item the index falls outside the children, getChildAt returns null
            // and the instanceof test skips it.
            View vItemView = this.fragment.mListView.getChildAt(headerViewsCount + (vIndex - this.fragment.mListView.getFirstVisiblePosition()));
            if (vItemView instanceof ShareItemView) {
                // Only slot 0 (cover, center-cropped) and slot 3 (comment avatar, no scale type)
                // are applied here; every other slot is ignored.
                switch (key % 8) {
                    case 0:
                        Log.d(this.fragment.TAG, String.format("onBitmapUpdate: set up feed cover %s, cover is null? %s, cover type is %s", new Object[]{Integer.valueOf(bitmapDrawable.hashCode()), Boolean.valueOf(((ShareItemView) vItemView).getCover() == null), ((ShareItemView) vItemView).getCover().getClass()}));
                        GalleryBitmapDrawableHelper.setDrawableToImageView(((ShareItemView) vItemView).getCover(), bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
                        return;
                    case 3:
                        Log.d(this.fragment.TAG, String.format("onBitmapUpdate: set up the avatar of comment %s", new Object[]{Integer.valueOf(bitmapDrawable.hashCode())}));
                        ImageView vCommentImage = ((ShareItemView) vItemView).getCommentAvatar();
                        // Rows without a comment avatar view leave the bitmap unused.
                        if (vCommentImage != null) {
                            GalleryBitmapDrawableHelper.setDrawableToImageView(vCommentImage, bitmapDrawable, null);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public void onBitmapReleased(int index, int q) {
        Log.i(this.fragment.TAG, "onBitmapReleased: index: " + index + ", quality = " + q);
        if (this.fragment.mListView != null) {
            int first = this.fragment.mListView.getFirstVisiblePosition();
            int last = this.fragment.mListView.getLastVisiblePosition();
            int vIndex = index / 8;
            // Release checks the visible range before the child lookup, so items scrolled out of
            // view are left alone.
            if (vIndex < first || vIndex > last) {
                return;
            }
            int headerViewsCount = this.fragment.mListView.getHeaderViewsCount();
            if (headerViewsCount < 0) {
                headerViewsCount = 0;
            }
            View vItemView = this.fragment.mListView.getChildAt(headerViewsCount + (vIndex - first));
            if (vItemView instanceof ShareItemView) {
                ImageView vCommentImage;
                // Slot 0 restores the default cover, and slots 3 through 7 all reset the single
                // comment avatar to its default image. Slots 1 and 2 leave the row unchanged.
                switch (index % 8) {
                    case 0:
                        GalleryBitmapDrawableHelper.setResourceToImageView(((ShareItemView) vItemView).getCover(), R.drawable.feed_default_cover, null);
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        vCommentImage = ((ShareItemView) vItemView).getCommentAvatar();
                        if (vCommentImage != null) {
                            GalleryBitmapDrawableHelper.setResourceToImageView(vCommentImage, R.drawable.feed_comment_default_image, null);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
