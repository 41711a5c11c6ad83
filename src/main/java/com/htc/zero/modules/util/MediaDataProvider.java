package com.htc.zero.modules.util;

/**
 * The cache manager's data provider under the name its callers use (the same as
 * MediaCacheManager.DataProvider).
 */
public interface MediaDataProvider<T extends CacheFeedItem> extends MediaCacheManager.DataProvider<T> {
}
