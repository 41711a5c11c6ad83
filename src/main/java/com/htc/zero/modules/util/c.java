package com.htc.zero.modules.util;

/**
 * Short name the callers use for MediaCacheManager.BitmapUpdateListener.
 */
public interface c extends MediaCacheManager.BitmapUpdateListener {
}
