package com.htc.zero.modules.util;

/**
 * Short name the callers use for MediaCacheManager.DataProvider.
 */
public interface d<T extends CacheFeedItem> extends MediaCacheManager.DataProvider<T> {
}
