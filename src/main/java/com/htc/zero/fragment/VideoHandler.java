/*
 * Handles a message by restarting the fragment's video. Unless the fragment is paused, it reads
 * the video URL from the current share feed, and the adapter releases its current player and
 * initialises a new one with that URL. The message contents are ignored, so every message triggers
 * the same restart.
 */
package com.htc.zero.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Restarts video playback for the current share feed
 */
class VideoHandler extends Handler {
    
    ShareViewerLayoutFragment fragment;
    
    VideoHandler(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Messages arriving while paused are dropped, not deferred, so this path does not restart
        // playback on resume.
        if (fragment.mIsPause) {
            Log.w(ShareViewerLayoutFragment.TAG, "[mHandler::handleMessage], fgm is in pause state, skip it...");
            return;
        }
        String uri = null;
        if (fragment.mShareFeed != null) {
            uri = fragment.mShareFeed.getVideoUrl();
        }
        if (uri != null) {
            if (fragment.mAdapter != null) {
                // The old video is released before the new one is initialised, so the previous
                // player is torn down even when the URL is unchanged.
                fragment.mAdapter.releaseVideo();
                fragment.mAdapter.initVideo(uri);
            } else {
                Log.w(ShareViewerLayoutFragment.TAG,
                        "[mHandler::handleMessage], mAdapter is null, stop starting video");
            }
        } else {
            Log.w(ShareViewerLayoutFragment.TAG,
                    "[mHandler::handleMessage], uri is null, stop starting video");
        }
    }
}
