/*
 * Tracks whether this page is in the foreground and pauses or resumes the media cache manager
 * supplied by getMediaCacheManager. Moving to the background always pauses it. Resuming also
 * requires the fragment to be resumed. The base getMediaCacheManager returns null, so at this
 * level only the flag changes.
 */
package com.htc.zero.widget;

import android.util.Log;

import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;

public class PageItemBaseFragment extends NetworkMonitorBaseFragment
        {

    private final String TAG = getClass().getSimpleName();
    private boolean mIsForeground = false;

    public void onForegroundChanged(boolean isForeground) {
        mIsForeground = isForeground;
        MediaCacheManager<CacheFeedItem> manager = getMediaCacheManager();
        if (manager != null) {
            if (!mIsForeground) {
                Log.d(TAG, "onForegroundChanged: current fragment is not in foreground");
                manager.pause();
            } else {
                if (isResumed()) {
                    Log.d(TAG, "onForegroundChanged: current fragment is resumed and in foreground");
                    manager.resume();
                }
            }
        }
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return null;
    }

}
