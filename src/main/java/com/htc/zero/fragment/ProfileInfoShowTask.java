/*
 * Fills the profile header on the UI thread from a loaded ProfileItem: the link text, the three
 * tab counts and the avatar. When an avatar url is found, it builds a MediaItem and a new
 * MediaCacheManager for it. The manager reads the item through the fragment's shared
 * ProfileAvatarDataProvider and reports bitmaps to a ProfileAvatarBitmapListener, which sets them
 * on mAvatar. A bitmap the manager already returns is shown right away.
 */
package com.htc.zero.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;

class ProfileInfoShowTask implements Runnable {
    final ProfileInfoListener listener;
    final ProfileItem profile;

    ProfileInfoShowTask(ProfileInfoListener listener, ProfileItem profile) {
        this.listener = listener;
        this.profile = profile;
    }

    public void run() {
        String url;
        int videoCount;
        // A null or empty profile url hides the text view, but its text is still set below.
        if(TextUtils.isEmpty(this.profile.getProfileUrl())) {
            this.listener.profileFragment.mUrlText.setVisibility(View.GONE);
        } else {
            this.listener.profileFragment.mUrlText.setVisibility(View.VISIBLE);
        }

        // removeHTTPAtFrontURL strips the leading HTTP part of the url before it is displayed.
        url = this.listener.profileFragment.removeHTTPAtFrontURL(this.profile.getProfileUrl());
        this.listener.profileFragment.mUrlText.setText(url);
        this.listener.profileFragment.removeUnderlines(this.listener.profileFragment.mUrlText);
        videoCount = this.profile.getClbCount();
        int following = this.profile.getFollowingCount();
        int follower = this.profile.getFollowerCount();
        // Counts are passed as videos, following, followers in that order; the log at the end
        // reads the resulting tab fields.
        this.listener.profileFragment.setTabCount(videoCount, following, follower);
        url = this.profile.getThumbnailUrl();
        // The thumbnail url is preferred, and an empty one falls back to the profile picture.
        if(TextUtils.isEmpty(url)) {
            url = this.profile.getProfilePicture();
        }

        // updateProfile is called even when the url is empty, and before any cache work.
        this.listener.profileFragment.updateProfile(url);
        if(url != null && !url.isEmpty()) {
            // Each run replaces mCacheMediaItem; this is the item ProfileAvatarDataProvider reads
            // in getMediaAt.
            this.listener.profileFragment.mCacheMediaItem = new MediaItem();
            this.listener.profileFragment.mCacheMediaItem.setUrl(url);
            this.listener.profileFragment.mCacheMediaItem.setItemType("photo");
            // Each run creates a new manager and stores it in mCacheManager.
            this.listener.profileFragment.mCacheManager = new MediaCacheManager<>(this.listener.profileFragment.mActivity, null, null);
            this.listener.profileFragment.mCacheManager.setMaxDecodeLevel(3);
            // Set 113 is the value ProfileAvatarDataProvider.getCacheSetID returns for every
            // index.
            this.listener.profileFragment.mCacheManager.addCacheSet(113);
            this.listener.profileFragment.mCacheManager.setOnBitmapRetrieverListener(new ProfileAvatarBitmapListener(this));
            // The provider is created only on the first run, while mCacheProvider is still null,
            // and attached to each new manager.
            if(this.listener.profileFragment.mCacheProvider == null) {
                this.listener.profileFragment.mCacheProvider = new ProfileAvatarDataProvider(this);
            }
            // The listener and provider are attached before resume and startPrecacheAt, so the
            // precache of item 0 has both a data source and a receiver for bitmaps.
            this.listener.profileFragment.mCacheManager.setDataProvider(this.listener.profileFragment.mCacheProvider);

            this.listener.profileFragment.mCacheManager.setLQEnabled(1);
            this.listener.profileFragment.mCacheManager.resume();
            this.listener.profileFragment.mCacheManager.startPrecacheAt(0);
            // If getBitmap(0) returns nothing, mAvatar is left for
            // ProfileAvatarBitmapListener.onBitmapUpdate to set.
            if(this.listener.profileFragment.mCacheManager.getBitmap(0) != null) {
                GalleryBitmapDrawableHelper.setDrawableToImageView(this.listener.profileFragment.mAvatar, this.listener.profileFragment.mCacheManager.getBitmap(0), ImageView.ScaleType.CENTER_CROP);
            }
        }

        Log.d(ProfileFragment.TAG, " video: " + this.listener.profileFragment.mTabVideos + " following: " + this.listener.profileFragment.mTabFollowing + " follower: " + this.listener.profileFragment.mTabFollowers);
    }
}
