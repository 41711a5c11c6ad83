package com.htc.zero.utils;

import com.htc.zero.library.collaborate.MediaItem;

/**
 * Receives one media item built from the media store (null when none).
 */
public interface MediaItemListener {

    void onComplete(MediaItem mediaItem);
}
