package com.htc.zero.modules.util;

/**
 * Short name the callers use for MediaCacheManager.VideoDownloadListener.
 */
public interface f extends MediaCacheManager.VideoDownloadListener {
}
