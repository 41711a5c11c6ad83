package com.htc.zero.modules.util;

/**
 * The cache manager's bitmap listener under the name its callers use (the same as c).
 */
public interface BitmapRetrieverListener extends MediaCacheManager.BitmapUpdateListener {
}
