/*
 * Lets an object be handed a DiskLruCache to use.
 */
package com.htc.media.aggregator.service;

import com.jakewharton.disklrucache.DiskLruCache;

public interface DiskCacheUser {
    void setDiskCache(DiskLruCache diskLruCache);
}
