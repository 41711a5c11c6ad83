package com.htc.zero.utils;

import com.htc.zero.library.collaborate.MediaItem;

import java.util.ArrayList;

/**
 * Receives the media items of a list of URIs.
 */
public interface MediaItemsListener {

    void onComplete(ArrayList<MediaItem> mediaItems);
}
