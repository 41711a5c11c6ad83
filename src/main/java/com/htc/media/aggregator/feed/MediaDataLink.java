package com.htc.media.aggregator.feed;

/**
 * A link to media data of an item (a thumbnail or the content), with its size in pixels.
 */
public class MediaDataLink {

    private final Item mOwner;
    private final String mUrl;
    private final int mWidth;
    private final int mHeight;

    public MediaDataLink(Item owner, String url, int width, int height) {
        mOwner = owner;
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public Item getOwner() {
        return mOwner;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
