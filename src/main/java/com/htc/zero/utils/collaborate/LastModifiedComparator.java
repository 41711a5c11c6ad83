package com.htc.zero.utils.collaborate;

import com.htc.zero.library.collaborate.MediaItem;

import java.util.Comparator;

/**
 * Orders a collaborator's files oldest first by their last-modified time.
 */
class LastModifiedComparator implements Comparator<MediaItem> {

    @Override
    public int compare(MediaItem lhs, MediaItem rhs) {
        return Long.compare(lhs.getLastModifiedTime(), rhs.getLastModifiedTime());
    }
}
