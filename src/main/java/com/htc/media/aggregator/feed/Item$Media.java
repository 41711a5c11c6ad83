package com.htc.media.aggregator.feed;

import java.util.ArrayList;
import java.util.List;

/**
 * The media links of an item: its thumbnails, first the one to show.
 */
public class Item$Media {

    private final List<MediaDataLink> mThumbnails = new ArrayList<MediaDataLink>();

    public List<MediaDataLink> getThumbnails() {
        return mThumbnails;
    }
}
