/*
 * Applies bitmaps from the media cache to the fragment's mAvatar view, which it reaches through
 * the ProfileInfoShowTask that created it. Only request id 0 has an effect; all other ids are
 * ignored.
 */
package com.htc.zero.fragment;

import android.widget.ImageView;

import com.htc.zero.R;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;

class ProfileAvatarBitmapListener implements com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener {
    final ProfileInfoShowTask task;

    ProfileAvatarBitmapListener(ProfileInfoShowTask task) {
        this.task = task;
    }

    public void onBitmapReleased(int requestId, int index) {
        switch (requestId) {
            case 0:
                // When the cached bitmap is released, the view falls back to the default avatar
                // resource.
                GalleryBitmapDrawableHelper.setResourceToImageView(this.task.listener.profileFragment.mAvatar, R.drawable.profile_default_avatar, null);
            default:
                break;
        }

    }

    public void onBitmapUpdate(int requestId, GalleryBitmapDrawable drawable, int index, int total, int levelUpdate) {
        switch (requestId) {
            case 0:
                if(this.task.listener.profileFragment.mAvatar != null) {
                    // CENTER_CROP scales the bitmap to fill the view and crops whatever overflows.
                    GalleryBitmapDrawableHelper.setDrawableToImageView(this.task.listener.profileFragment.mAvatar, drawable, ImageView.ScaleType.CENTER_CROP);
                }
            default:
                break;
        }
    }
}
