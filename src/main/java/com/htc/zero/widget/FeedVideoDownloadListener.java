/*
 * Forwards finished video downloads from the media cache to the fragment's Zoe player helper,
 * passing width, local path and index unchanged, and drops them while no helper exists.
 */
package com.htc.zero.widget;

import com.htc.zero.modules.util.MediaCacheManager.VideoDownloadListener;

class FeedVideoDownloadListener implements VideoDownloadListener {
    final /* synthetic */ GenericFeedBaseFragment fragment;

    FeedVideoDownloadListener(GenericFeedBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onVideoDownloaded(int desireWidth, String desireLocalPathOfVideo, int index) {
        if (this.fragment.mZoePlayerHelper != null) {
            this.fragment.mZoePlayerHelper.onVideoUpdate(desireWidth, desireLocalPathOfVideo, index);
        }
    }
}
