package com.htc.media.aggregator.feed;

/**
 * The content link of an item, with its MIME type.
 */
public class Item$Media$Content extends MediaDataLink {

    private final String mType;

    public Item$Media$Content(Item owner, String url, int width, int height, String type) {
        super(owner, url, width, height);
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
