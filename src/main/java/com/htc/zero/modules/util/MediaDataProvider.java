package com.htc.zero.modules.util;

/**
 * The cache manager's data provider under the name its callers use (the same as d).
 */
public interface MediaDataProvider<T extends CacheFeedItem> extends d<T> {
}
