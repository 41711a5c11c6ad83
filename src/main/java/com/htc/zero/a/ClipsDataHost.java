package com.htc.zero.a;

import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;

/**
 * A clips page that the collaboration viewer feeds: its cover cache, list updates and finished
 * clip downloads.
 */
public interface ClipsDataHost {
    MediaCacheManager<CacheFeedItem> getMediaCacheManager();

    void onDataUpdateReady();

    void onDownloaded(String filePath);
}
